/*
 * Feeds answers straight into MyCRSConnect.onPostExecuteSync and records what the cloud
 * recognition's response handler hears. joinToCloudRecognition wires the connection, item factory
 * and handler into the SDK's cloud recognition. In the stub, that recognition posts each callback
 * to the main looper, so the tests idle it before checking.
 */
package com.talrinia.androidemotion.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.catchoom.CatchoomCloudRecognition;
import com.catchoom.CatchoomCloudRecognitionError;
import com.catchoom.CatchoomCloudRecognitionItem;
import com.catchoom.CatchoomResponseHandler;
import com.catchoom.CatchoomSDK;
import com.talrinia.androidemotion.models.MyItemFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyCRSConnectTest {

    /**
     * JUnit makes a new test object for each test, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<String>();
    private final MyCRSConnect connect = new MyCRSConnect(RuntimeEnvironment.getApplication());

    private void joinToCloudRecognition() {
        CatchoomSDK.init(RuntimeEnvironment.getApplication(), null);
        CatchoomCloudRecognition recognition = CatchoomSDK.getCloudRecognition();
        // In the stub this also makes the recognition the connection's handler, which is what lets
        // onPostExecuteSync reach the callbacks below.
        recognition.setCRSConnect(connect);
        recognition.setItemsFactory(new MyItemFactory());
        recognition.setResponseHandler(new CatchoomResponseHandler() {
            @Override
            public void searchCompleted(ArrayList<CatchoomCloudRecognitionItem> results) {
                heard.add("results " + results.size());
            }

            @Override
            public void requestFailedResponse(int requestCode, CatchoomCloudRecognitionError error) {
                heard.add("failed " + error.getErrorCode() + " " + error.getErrorMessage());
            }

            @Override
            public void connectCompleted() {
            }
        });
    }

    @Test
    public void busyWarningOnlyLogs() {
        joinToCloudRecognition();
        // A plain string answer is expected to be logged only and passed to no callback.
        connect.onPostExecuteSync(1, "Unable to search the given image: Catchoom is busy");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(heard.isEmpty());
        assertEquals("Unable to search the given image: Catchoom is busy", ShadowLog.getLogsForTag("myCRSConnect").get(0).msg);
    }

    @Test
    public void pairsAndExceptionsReachTheirCallbacks() throws Exception {
        joinToCloudRecognition();
        connect.onPostExecuteSync(1, new Pair<Integer, JSONObject>(200, new JSONObject(
                "{\"results\":[{\"type\":\"ir\"},{\"type\":\"unknown\"}]}")));
        // A non-200 status goes to requestFailedResponse with that status and the body's
        // "message".
        connect.onPostExecuteSync(1, new Pair<Integer, JSONObject>(401, new JSONObject("{\"message\":\"Bad token\"}")));
        // An exception is reported with code 0 and its message; the three posts run in call order.
        connect.onPostExecuteSync(1, new IllegalStateException("No network"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("results 1", "failed 401 Bad token", "failed 0 No network"), heard);
    }

    @Test
    public void withoutAHandlerNothingIsHeard() {
        // No handler was wired and the looper is not idled; the call must simply not throw.
        connect.onPostExecuteSync(1, new IllegalStateException("No network"));
        assertTrue(heard.isEmpty());
    }
}
