// Stand-in for the recognition SDK's search listener (com.catchoom).
package com.catchoom;

import java.util.ArrayList;

public interface CatchoomResponseHandler {

    void searchCompleted(ArrayList<CatchoomCloudRecognitionItem> results);

    void requestFailedResponse(int requestCode, CatchoomCloudRecognitionError responseError);

    void connectCompleted();
}
