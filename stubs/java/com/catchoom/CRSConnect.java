// Stand-in for the recognition SDK's connection to its search service (com.catchoom). A subclass
// sends the search in searchSync and hands the answer to onPostExecuteSync, which passes it on to
// the cloud recognition through mCrsConnectHandler.
package com.catchoom;

import android.util.Pair;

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
        onPostExecuteSync(1, new UnsupportedOperationException("No search service is set"));
    }

    @SuppressWarnings("unchecked")
    protected void onPostExecuteSync(int requestCode, Object result) {
        hasReceivedPreviousResponse = true;
        if (result instanceof Pair<?, ?>) {
            Pair<Integer, JSONObject> pair = (Pair<Integer, JSONObject>) result;
            mCrsConnectHandler.requestCompletedResponse(requestCode, pair.first, pair.second);
        } else {
            mCrsConnectHandler.requestFailedResponse(requestCode, (Exception) result);
        }
    }
}
