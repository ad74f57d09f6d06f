// Stand-in for the recognition SDK's connection to its search service (com.catchoom). A subclass
// sends the search in searchSync and passes the answer on to the cloud recognition through
// mCrsConnectHandler.
package com.catchoom;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class CRSConnect {

    public interface CRSConnectHandler {

        void requestCompletedResponse(int requestCode, int responseCode, JSONObject body);

        void requestFailedResponse(int requestCode, Exception exception);
    }

    protected CRSConnectHandler mCrsConnectHandler;

    protected boolean hasReceivedPreviousResponse = true;

    /** The stand-in has no search service of its own: without a subclass every search fails. */
    protected void searchSync(String collectionToken, ByteArrayOutputStream picture) {
        mCrsConnectHandler.requestFailedResponse(1, new UnsupportedOperationException("No search service is set"));
    }

    /** A subclass hands each answer on to mCrsConnectHandler here. */
    protected void onPostExecuteSync(int requestCode, Object result) {
    }
}
