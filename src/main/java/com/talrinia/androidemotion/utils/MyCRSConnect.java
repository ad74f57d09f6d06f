/*
 * Extends the CRSConnect recognition client so image searches go to this app's own endpoint as
 * multipart HTTP posts. searchSync reads the stored userId from the "EmotionAndroid" shared
 * preferences, posts it together with the collection token, a security token and the image bytes,
 * and parses the reply as JSON. Both results and exceptions pass through onPostExecuteSync, which
 * forwards them to the inherited mCrsConnectHandler, while a String is only logged as a warning.
 * The inherited hasReceivedPreviousResponse flag is cleared before each request and set again once
 * a reply or exception is handled.
 */
package com.talrinia.androidemotion.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.catchoom.CRSConnect;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MyCRSConnect extends CRSConnect {

    /**
     * Created once in the constructor and reused for every search.
     */
    private HttpClient httpClient;
    private static final String TAG="myCRSConnect";
    private String mySearchURL="https://api.example/apiMobile/v0/recognizeImage";
    Context mContext;

    /**
     * The context is kept so that searchSync can read shared preferences on each call.
     */
    public MyCRSConnect(Context applicationContext){
        super();
        this.mContext = applicationContext;
        try {
			this.httpClient = new DefaultHttpClient();

        } catch (Exception connectException) {}
    }
    
    @Override
    protected void searchSync(String collectionToken, ByteArrayOutputStream picture){
    	SharedPreferences settings;
    	settings = this.mContext.getSharedPreferences("EmotionAndroid", Context.MODE_PRIVATE);
    	// When no userId has been stored, this falls back to an empty string, and that empty value
    	// is still sent.
    	String userId = settings.getString("userId", "");
        try {
            MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            mpEntity.addPart("collectionToken",new StringBody(collectionToken));
            mpEntity.addPart("securityToken",new StringBody("YOUR_SECURITY_TOKEN"));
            mpEntity.addPart("userId",new StringBody(userId));
            // imageGroupId is sent as the fixed value "0" on every request.
            mpEntity.addPart("imageGroupId",new StringBody("0"));

            // The bytes are sent exactly as given, labelled query_img.jpg, with no re-encoding.
            mpEntity.addPart("image", new ByteArrayBody(picture.toByteArray(), "query_img.jpg"));

            HttpPost httpPost = new HttpPost(mySearchURL);
            httpPost.setEntity(mpEntity);

            // If the previous request has not been answered yet, a warning is logged through
            // onPostExecuteSync, but the new request is still sent.
            if (!this.hasReceivedPreviousResponse) {
                onPostExecuteSync(1, "Unable to search the given image: Catchoom is busy");
            }
            // The flag is cleared before the blocking execute, so the request counts as pending
            // until onPostExecuteSync receives a Pair or an exception.
            this.hasReceivedPreviousResponse = false;
            HttpResponse httpResponse = this.httpClient.execute(httpPost);
            if (httpResponse != null) {
                StatusLine statusLine = httpResponse.getStatusLine();
                HttpEntity httpEntity = httpResponse.getEntity();
                // The whole body is read as a string. A body that is not JSON makes the JSONObject
                // constructor throw, and the catch reports that exception. Non-2xx codes still go
                // through, so a 404 with a JSON body arrives as requestCompletedResponse(1, 404,
                // body).
                String jsonStringResponse = EntityUtils.toString(httpEntity);
                JSONObject jsonObjectResponse = new JSONObject(jsonStringResponse);
                onPostExecuteSync(1, new Pair<Integer, JSONObject>(statusLine.getStatusCode(), jsonObjectResponse));
            }
        }catch (Exception e) {
            // Any failure, from the network or from parsing, reaches the handler as
            // requestFailedResponse with request code 1.
            onPostExecuteSync(1, e);
        }
    }
    
    @Override
    protected void onPostExecuteSync(int requestCode, Object pair) {
        // A String is only a warning: it neither marks the previous response as received nor
        // reaches the handler.
        if (pair instanceof String) {
            Log.w(TAG, (String) pair);
        } else {
            this.hasReceivedPreviousResponse = true;

            // With no handler set, the response is dropped, but the flag above is still set.
            if (mCrsConnectHandler != null) {
                if (pair instanceof Pair<?,?>) {
                    // Trigger on the delegate the callback with the response code and the body
                    int responseCode = ((Pair<Integer, JSONObject>) pair).first;
                    JSONObject jsonObject = ((Pair<Integer, JSONObject>) pair).second;
                    mCrsConnectHandler.requestCompletedResponse(requestCode, responseCode, jsonObject);
                } else {
                    // Trigger on the delegate the callback with the exception
                    Exception e = (Exception) pair;
                    mCrsConnectHandler.requestFailedResponse(requestCode, e);
                }
            }
        }
    }
}
