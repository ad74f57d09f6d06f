/*
 * Shows the user's photos in a horizontal gallery, with slot 0 reserved for adding a new one, and
 * lets the user share, delete or buy more time for the selected photo. onResume starts a
 * background request that rebuilds magicFotos and the gallery adapter from the backend's JSON. The
 * gallery's selection listener sets currentUrl and itemSelected, and the touch handlers, delete
 * dialog and billing callback all read that shared state. Delete and extend requests run as their
 * own background tasks; a successful extend reloads the list. Social-sharing and analytics helpers
 * are kept in step by forwarding the activity lifecycle calls to them.
 */
package com.talrinia.androidemotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.IBillingHandler;
import com.talrinia.androidemotion.fragments.CameraFragment;
import com.talrinia.androidemotion.models.MagicFoto;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoAdminActivity extends Activity implements View.OnClickListener, View.OnTouchListener, IBillingHandler {

    /**
     * Receives the activity lifecycle calls so the share dialog and login session can track their
     * state across pauses, results and restarts.
     */
    private UiLifecycleHelper uiHelper;
    private ImageButton delete;
    private enum PendingAction {
        NONE, POST_PHOTO, POST_STATUS_UPDATE
    }

    /**
     * When this is not NONE, a cancelled or refused login shows a permission dialog and resets it
     * to NONE.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * Backing list for the gallery, shared with the listeners and tasks. Index 0 holds an empty
     * placeholder for the add-new slot, so a gallery position is used directly as a list index.
     */
    private ArrayList<MagicFoto> magicFotos = new ArrayList<MagicFoto>();
    private Gallery gallery;
    /**
     * Null while the add-new slot is selected; that keeps the three action buttons inert and lets
     * a tap on the large image open AddNewActivity.
     */
    private String currentUrl = null;
    private ImageView imgFlip, imgTutorial;
    private TextView daysLeft;
    private Button extendTimeButton;
    private ImageView selectedImage;
    private ImageButton share, timebucket;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One client shared by all three background tasks; it is created at the end of onCreate.
     */
    private HttpClient mHttpClient;
    private DisplayImageOptions options;
    /**
     * Last gallery position selected; the delete confirmation and the purchase callback look up
     * the photo with it.
     */
    private int itemSelected;
    private BillingProcessor processor;

    /**
     * Endpoints posted to by ListEmotionsTask, DeleteEmotionTask and ExtendEmotionTimeTask
     * respectively.
     */
    private String listEmotions = "https://backend.example/apiMobile/v0/getEmotions";
    private String removeEmotion = "https://backend.example/apiMobile/v0/deleteEmotion";
    private String extendEmotion = "https://backend.example/apiMobile/v0/extendTime";
    private TextView textUrlDate;

    /**
     * Passed to UiLifecycleHelper so session changes reach onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_photo_admin, null);
        overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
        setContentView(view);


        daysLeft = (TextView) view.findViewById(R.id.textRemainingDays);
        textUrlDate = (TextView) view.findViewById(R.id.textSenseImatge);
        extendTimeButton = (Button)view.findViewById(R.id.buttonExtendTime);

        // Starts an in-app purchase of the time extension; the outcome arrives in
        // onProductPurchased or onBillingError.
        extendTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processor.purchase("magicfotoextendtime");
            }
        });

        // Assigned before onCreate returns, so it exists before the button above can be clicked.
        processor = new BillingProcessor(this);
        processor.setBillingHandler(this);

        imgFlip = (ImageView) view.findViewById(R.id.button_tocamerascreen);
        imgFlip.setOnClickListener(this);
        imgTutorial = (ImageView) view.findViewById(R.id.button_totutorial_fromadmin);
        imgTutorial.setOnClickListener(this);
        timebucket = (ImageButton) view.findViewById(R.id.imageButtonTimebucket);
        timebucket.setOnTouchListener(this);
        share = (ImageButton) view.findViewById(R.id.imageButtonShare);
        share.setOnTouchListener(this);
        delete = (ImageButton) view.findViewById(R.id.imageButtonDelete);
        delete.setOnTouchListener(this);

        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        // RGB_565 stores 2 bytes per pixel instead of 4, so a 1000x1000 photo takes about 2 MB in
        // memory rather than 4 MB.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub) // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
                .showImageOnFail(R.drawable.ic_error) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The singleton must be initialised before any displayImage call; the imageLoader field
        // refers to this same instance.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
        ImageLoader.getInstance().init(config);
        gallery = (Gallery) view.findViewById(R.id.gallery);
        gallery.setSpacing(1);
        // At this point the list is still empty; the adapter is replaced once the placeholder has
        // been added below.
        gallery.setAdapter(new ImageGalleryAdapter());

        selectedImage = (ImageView) findViewById(R.id.imageShown);
        selectedImage.setOnClickListener(this);

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Position 0 is the add-new slot: grey icons, placeholder image, and no
                // photo-specific actions.
                if (position == 0) {
                    // The first three colours are immediately overwritten, so the buttons end up
                    // with a transparent background.
                    timebucket.setBackgroundColor(0x1A888888);
                    share.setBackgroundColor(0x1A888888);
                    delete.setBackgroundColor(0x1A888888);
                    timebucket.setBackgroundColor(0x00ffffff);
                    share.setBackgroundColor(0x00ffffff);
                    delete.setBackgroundColor(0x00ffffff);

                    timebucket.setImageResource(R.drawable.timebucket_icon_gris);
                    share.setImageResource(R.drawable.shared_icon_gris);
                    delete.setImageResource(R.drawable.cancel_icon_gris);

                    selectedImage.setImageDrawable(getResources().getDrawable(R.drawable.bolita_addnew));
                    imageLoader.displayImage("drawable://" + R.drawable.bolita_addnew, selectedImage);
                    textUrlDate.setText(R.string.add_new);
                    // Clearing the URL disables onTouch actions and marks that the icons must be
                    // restored when a real photo is selected next.
                    currentUrl = null;

                    // Hides the time popup so it does not stay open over the add-new slot.
                    if (findViewById(R.id.timebucketPopup).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.timebucketPopup).setVisibility(View.INVISIBLE);
                    }

                } else if (position > 0) {
                    // Positions above 0 map straight to list entries because of the placeholder at
                    // index 0.
                    MagicFoto magicFoto = magicFotos.get(position);

                    imageLoader.displayImage(magicFoto.getmImageUrl(), selectedImage);
                    textUrlDate.setText(magicFoto.getmExpirationDate());
                    daysLeft.setText(magicFoto.getLeftDays());

                    if (currentUrl == null) { //significa que ha vingut la imatge de buit, i cal restaurar els botons
                        timebucket.setBackgroundColor(0x66ffffff);
                        share.setBackgroundColor(0x66ffffff);
                        delete.setBackgroundColor(0x66ffffff);
                        timebucket.setImageResource(R.drawable.timebucket_icon);
                        share.setImageResource(R.drawable.shared_icon);
                        delete.setImageResource(R.drawable.cancel_icon);
                    }

                    // Set after the null check above, so that check still sees the previous
                    // selection's state.
                    currentUrl = magicFotos.get(position).getmImageUrl();
                }

                // Recorded for every position, including 0.
                itemSelected = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Only a click on slot 0 does anything; clicks on photos rely on the selection listener.
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                if (position == 0) {
                    Intent i = new Intent(PhotoAdminActivity.this, AddNewActivity.class);
                    startActivity(i);
                }
            }
        });


        // Adds the placeholder so position 0 exists before the first server load; ListEmotionsTask
        // rebuilds the list the same way.
        magicFotos.add(new MagicFoto());
        gallery.setAdapter(new ImageGalleryAdapter());

        // If the client cannot be created the activity closes, because every task depends on it.
        try {
            mHttpClient = new DefaultHttpClient();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Reacts only to a cancelled or refused authorisation while an action is pending; other
     * session changes are ignored.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (pendingAction != PendingAction.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                        exception instanceof FacebookAuthorizationException)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.cancel)
                    .setMessage(R.string.permission_not_granted)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            pendingAction = PendingAction.NONE;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Applies the flip animation when leaving as well as when entering.
        overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
        uiHelper.onPause();
    }

    @Override
    public void onClick(View v) {
        // The camera and tutorial buttons leave this screen by finishing it; the large image only
        // leads to AddNewActivity when nothing is selected.
        switch (v.getId()) {
            case R.id.button_tocamerascreen:
                imgFlip.setImageDrawable(getResources().getDrawable(R.drawable.camera_icon_pressed));
                // CameraFragment is launched here as an activity.
                Intent i2 = new Intent(this, CameraFragment.class);
                startActivity(i2);
                finish();
                break;
            case R.id.button_totutorial_fromadmin:
                Intent i3 = new Intent(this, TutorialActivity.class);
                // Extra that tells the tutorial it was opened from this screen.
                i3.putExtra("fromAdmin", true);
                startActivity(i3);
                finish();
                break;

            case R.id.imageShown:
                if (currentUrl == null) {
                    //només cal entrar a la addnewactivity si no hi ha dades, si no tindrem problemes
                    Intent i = new Intent(PhotoAdminActivity.this, AddNewActivity.class);
                    startActivity(i);
                }
                break;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int eventaction = event.getAction();

        // Touches are ignored while the add-new slot is selected, but they are still consumed
        // because the method returns true.
        if (currentUrl != null) {
            switch (v.getId()) {
                case R.id.imageButtonTimebucket:
                    switch (eventaction) {
                        case MotionEvent.ACTION_DOWN: {
                            timebucket.setImageResource(R.drawable.timebucket_icon_gris);
                            // The popup toggles on each press: a press opens it when hidden and
                            // hides it when shown.
                            if (findViewById(R.id.timebucketPopup).getVisibility() != View.VISIBLE) {
                                findViewById(R.id.timebucketPopup).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.timebucketPopup).setVisibility(View.INVISIBLE);
                            }
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            timebucket.setImageResource(R.drawable.timebucket_icon);
                            break;
                        }
                    }
                    break;
                case R.id.imageButtonShare:
                    switch (eventaction) {
                        case MotionEvent.ACTION_DOWN: {
                            share.setImageResource(R.drawable.shared_icon_gris);
                            break;
                        }

                        case MotionEvent.ACTION_UP: {
                            share.setImageResource(R.drawable.shared_icon);
                            // Falls back to a toast asking the user to update the app when the
                            // native share dialog is not available.
                            if(FacebookDialog.canPresentShareDialog(getApplicationContext(),
                                    FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                                FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
                                        .setLink(currentUrl)
                                        .setDescription("Make your photos alive with Magic Foto")
                                        .setApplicationName("Magic Foto")
                                        .setPicture(currentUrl)
                                        .setName("Magic Foto")
                                        .build();
                                // Tracking the pending call lets onActivityResult route the
                                // dialog's result back through uiHelper.
                                uiHelper.trackPendingDialogCall(shareDialog.present());
                            }else{
                                Toast.makeText(this,R.string.updateFacebookApp,Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                    }
                    break;
                case R.id.imageButtonDelete:
                    switch (eventaction) {
                        case MotionEvent.ACTION_DOWN: {
                            delete.setImageResource(R.drawable.cancel_icon_gris);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            delete.setImageResource(R.drawable.cancel_icon);
                            new AlertDialog.Builder(this)
                                    .setIcon(R.drawable.cancel_icon)
                                    .setTitle(R.string.warning)
                                    .setMessage(R.string.deleteMagicFoto)
                                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener(){

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The index is read when the user confirms, so the
                                            // photo deleted is the one selected at that moment.
                                            MagicFoto magicFoto = magicFotos.get(itemSelected);
                                            new DeleteEmotionTask().execute(magicFoto);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .show();
                            break;
                        }

                    }
                    break;

            }
        }
        // Always consuming the event means the buttons get no further click handling.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the share dialog's result to uiHelper, which calls back onError or onComplete;
        // both only log.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Activity", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("Activity", "Success!");

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Reloads the list on first display and whenever the user comes back, for example from
        // AddNewActivity.
        new ListEmotionsTask().execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection and the share helper; the null checks cover an onCreate
        // that stopped early.
        if (processor != null) {
            processor.release();
        }
        if (uiHelper != null) {
            uiHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and the camera screen is then opened in its place.
        super.onBackPressed();
        Intent i = new Intent(this, CameraFragment.class);
        startActivity(i);
    }

    @Override
    public void onProductPurchased(String productId) {
        // The product id is not checked; any completed purchase extends the photo at itemSelected.
        MagicFoto magicFoto = magicFotos.get(itemSelected);
        new ExtendEmotionTimeTask().execute(magicFoto);
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Fetches the user's photos from the backend and rebuilds the gallery on the UI thread.
     */
    private class ListEmotionsTask extends AsyncTask<Void,Void,JSONObject>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject responseJSON;
            try {
                // The user id comes from private preferences and is an empty string when none has
                // been stored.
                SharedPreferences prefs = getSharedPreferences("EmotionAndroid",MODE_PRIVATE);
                HttpPost post = new HttpPost(listEmotions);
                // The capacity of 2 is only an initial size; the list grows as more pairs are
                // added.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("userId",prefs.getString("userId","")));
                nameValuePairs.add(new BasicNameValuePair("securityToken","YOUR_SECURITY_TOKEN"));
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse httpResponse = mHttpClient.execute(post);
                String strResponse = EntityUtils.toString(httpResponse.getEntity());
                // Any failure, whether network, HTTP body or JSON parsing, ends in the catch block
                // and returns null.
                responseJSON = new JSONObject(strResponse);
            } catch (Exception e) {
                e.printStackTrace();
                responseJSON = null;
            }
            return responseJSON;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            try {
                // Null means the request or parse failed, so a generic failure message is shown.
                if(result == null){
                    Toast.makeText(getApplicationContext(),R.string.messageDown,Toast.LENGTH_LONG).show();
                }else if(result.isNull("error")){
                    // Clearing and then re-adding the placeholder keeps gallery positions equal to
                    // list indexes.
                    magicFotos.clear();
                    magicFotos.add(new MagicFoto());
                    JSONArray emotionsJSON = result.getJSONArray("emotions");
                    for(int i=0;i<emotionsJSON.length(); i++){
                        MagicFoto magicFoto = new MagicFoto(emotionsJSON.getJSONObject(i));
                        magicFotos.add(magicFoto);
                    }
                    gallery.setAdapter(new ImageGalleryAdapter());
                    // With at least one photo, the first real photo (index 1) is selected; with
                    // none, itemSelected keeps its previous value.
                    if(magicFotos.size()>1)
                        itemSelected = 1;
                    // Moves the gallery to that position; the selection listener then updates the
                    // preview, date and buttons.
                    gallery.setSelection(itemSelected,true);
                }else{
                    Toast.makeText(getApplicationContext(),result.getString("error"),Toast.LENGTH_LONG).show();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Tells the backend to extend the selected photo's time after a purchase, showing a progress
     * dialog while it runs.
     */
    private class ExtendEmotionTimeTask extends AsyncTask<MagicFoto,Void,JSONObject>{
        private MagicFoto magicFoto;
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the UI thread before the request starts and dismissed in onPostExecute on
            // every outcome, since dismiss follows the try/catch.
            pd = new ProgressDialog(PhotoAdminActivity.this);
            pd.setMessage("Processing...");
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(MagicFoto... params) {
            JSONObject responseJSON;
            try {
                magicFoto = params[0];
                SharedPreferences prefs = getSharedPreferences("EmotionAndroid",MODE_PRIVATE);
                HttpPost post = new HttpPost(extendEmotion);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("userId",prefs.getString("userId","")));
                // Identifies which photo to extend; the same three fields are sent by
                // DeleteEmotionTask.
                nameValuePairs.add(new BasicNameValuePair("eMotionId",magicFoto.getmEmotionId()));
                nameValuePairs.add(new BasicNameValuePair("securityToken","YOUR_SECURITY_TOKEN"));
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse httpResponse = mHttpClient.execute(post);
                String strResponse = EntityUtils.toString(httpResponse.getEntity());
                responseJSON = new JSONObject(strResponse);
            } catch (Exception e) {
                e.printStackTrace();
                responseJSON = null;
            }
            return responseJSON;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            try {
                if(result == null){
                    Toast.makeText(getApplicationContext(),R.string.messageDown,Toast.LENGTH_LONG).show();
                }else if(result.isNull("error")){
                    // On success the whole list is fetched again so the new expiry date and
                    // remaining days are shown.
                    new ListEmotionsTask().execute();
                }else{
                    Toast.makeText(getApplicationContext(),result.getString("error"),Toast.LENGTH_LONG).show();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            pd.dismiss();
        }
    }

    /**
     * Deletes a photo on the backend and, on success, removes it from the local list.
     */
    private class DeleteEmotionTask extends AsyncTask<MagicFoto,Void,JSONObject>{
        private MagicFoto magicFoto;
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(PhotoAdminActivity.this);
            pd.setMessage("Deleting...");
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(MagicFoto... params) {
            JSONObject responseJSON;
            try {
                // Kept in a field so onPostExecute removes the same photo that was sent.
                magicFoto = params[0];
                SharedPreferences prefs = getSharedPreferences("EmotionAndroid",MODE_PRIVATE);
                HttpPost post = new HttpPost(removeEmotion);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("userId",prefs.getString("userId","")));
                nameValuePairs.add(new BasicNameValuePair("eMotionId",magicFoto.getmEmotionId()));
                nameValuePairs.add(new BasicNameValuePair("securityToken","YOUR_SECURITY_TOKEN"));
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse httpResponse = mHttpClient.execute(post);
                String strResponse = EntityUtils.toString(httpResponse.getEntity());
                responseJSON = new JSONObject(strResponse);
            } catch (Exception e) {
                e.printStackTrace();
                responseJSON = null;
            }
            return responseJSON;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            try {
                if(result == null){
                    Toast.makeText(getApplicationContext(),R.string.messageDown,Toast.LENGTH_LONG).show();
                }else if(result.isNull("error")){
                    // Removes by object rather than by position, so a change of selection during
                    // the request does not affect which entry goes.
                    magicFotos.remove(magicFoto);
                    // A new adapter makes the gallery redraw without the removed entry.
                    gallery.setAdapter(new ImageGalleryAdapter());
                }else{
                    Toast.makeText(getApplicationContext(),result.getString("error"),Toast.LENGTH_LONG).show();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            pd.dismiss();
        }
    }

    /**
     * Reads magicFotos on each call, so the gallery reflects the list as it is when the adapter is
     * created or refreshed.
     */
    private class ImageGalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return magicFotos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; nothing in the shown code uses the item object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled view when the gallery supplies one and inflates a new view only
            // when convertView is null.
            ImageView imageView = (ImageView) convertView;

            if (imageView == null) {
                imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
            }


            // Photos load asynchronously with the stub, empty and error images set in options;
            // slot 0 just gets the add-new background.
            if (position > 0) {
                imageLoader.displayImage(magicFotos.get(position).getmImageUrl(), imageView, options);
            } else {
                imageView.setBackgroundResource(R.drawable.addnew_button);
            }

            return imageView;
        }

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Opens an analytics session that is closed in onStop, so every visible period is counted
        // once.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
