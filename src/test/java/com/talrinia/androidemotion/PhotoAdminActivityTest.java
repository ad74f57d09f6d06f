/*
 * Exercises the my-photos screen against the test backend. Each test signs up a fresh user, saves
 * catalogue photos through the backend, stores the user id in the session preferences and opens
 * PhotoAdminActivity, then waits for the gallery to fill. The tests cover the list with its
 * days-left label, deleting with the backend up and down, paid and unpaid extension, Facebook
 * sharing and navigation. BillingProcessor's paid flag is a static switch, so it is reset after
 * every test.
 */
package com.talrinia.androidemotion;

import static com.talrinia.androidemotion.TestSupport.backend;
import static com.talrinia.androidemotion.TestSupport.post;
import static com.talrinia.androidemotion.TestSupport.signUp;
import static com.talrinia.androidemotion.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.talrinia.androidemotion.fragments.CameraFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoAdminActivityTest {

    @After
    public void unpaid() {
        // Resets the static paid flag so a paid test cannot make a later purchase succeed.
        BillingProcessor.setPaidForTest(false);
    }

    /** Opens my photos for a new user who saved the given catalogue photos. */
    private PhotoAdminActivity openMyPhotos(String email, String... eMotionIds) throws Exception {
        // A distinct email per test keeps each user's saved photos apart on the shared backend.
        String userId = signUp(email);
        for (String eMotionId : eMotionIds) {
            post("addEmotion", "userId", userId, "eMotionId", eMotionId);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences(SessionManagement.PREF_NAME, 0)
                .edit().putString("userId", userId).commit();
        PhotoAdminActivity activity = Robolectric.buildActivity(PhotoAdminActivity.class).setup().get();
        Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
        // The gallery holds one entry more than the saved photos, so two ids wait for a count of
        // 3; when photos were saved, it also waits for the days-left label to be filled.
        waitUntil(() -> gallery.getCount() == eMotionIds.length + 1 && (eMotionIds.length == 0 || daysLeft(activity).length() > 0));
        return activity;
    }

    private static String daysLeft(PhotoAdminActivity activity) {
        return ((TextView) activity.findViewById(R.id.textRemainingDays)).getText().toString();
    }

    private static void tap(View view) {
        // Sends both halves of a tap as touch events, so views that respond to touches see a
        // complete press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void listShowsSavedPhotosWithTheirDaysLeft() throws Exception {
        PhotoAdminActivity activity = openMyPhotos("list@mail.example", "1", "2");

        // A newly saved photo shows 30 days left, and the date label must look like dd/MM/yyyy
        // HH:mm.
        assertEquals("30", daysLeft(activity));
        assertTrue(((TextView) activity.findViewById(R.id.textSenseImatge)).getText().toString()
                .matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));

        View popup = activity.findViewById(R.id.timebucketPopup);
        // Tapping the timebucket button twice shows and then hides the popup.
        tap(activity.findViewById(R.id.imageButtonTimebucket));
        assertEquals(View.VISIBLE, popup.getVisibility());
        tap(activity.findViewById(R.id.imageButtonTimebucket));
        assertEquals(View.INVISIBLE, popup.getVisibility());
    }

    @Test
    public void deleteAfterConfirmingRemovesThePhoto() throws Exception {
        PhotoAdminActivity activity = openMyPhotos("delete@mail.example", "1", "2");
        tap(activity.findViewById(R.id.imageButtonDelete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
        // Two saved photos gave a count of 3; after one delete the gallery shows 2, and the
        // backend lists 1 photo.
        waitUntil(() -> gallery.getCount() == 2);
        String userId = activity.getSharedPreferences(SessionManagement.PREF_NAME, 0).getString("userId", "");
        assertEquals(1, post("getEmotions", "userId", userId).getJSONArray("emotions").length());
    }

    @Test
    public void deleteWithTheServerDownKeepsThePhotoAndSaysSo() throws Exception {
        PhotoAdminActivity activity = openMyPhotos("offline@mail.example", "1");
        // Stops the backend for this test only; the finally block restarts it so later tests can
        // reach it.
        backend("stop");
        try {
            tap(activity.findViewById(R.id.imageButtonDelete));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            waitUntil(() -> activity.getString(R.string.messageDown).equals(ShadowToast.getTextOfLatestToast()));
            // One saved photo plus the extra entry gives 2, so nothing was removed.
            assertEquals(2, ((Gallery) activity.findViewById(R.id.gallery)).getCount());
        } finally {
            backend("start");
        }
    }

    @Test
    public void paidPurchaseExtendsThePhotoAYear() throws Exception {
        PhotoAdminActivity activity = openMyPhotos("extend@mail.example", "1");
        BillingProcessor.setPaidForTest(true);
        activity.findViewById(R.id.buttonExtendTime).performClick();

        // A paid extension must push the days left above a year, well past the starting 30.
        waitUntil(() -> Integer.parseInt(daysLeft(activity)) > 365);
    }

    @Test
    public void unpaidPurchaseExtendsNothing() throws Exception {
        PhotoAdminActivity activity = openMyPhotos("unpaid@mail.example", "1");
        activity.findViewById(R.id.buttonExtendTime).performClick();

        // The unpaid purchase is refused at once with a toast.
        assertEquals("The purchase of magicfotoextendtime was not paid", ShadowToast.getTextOfLatestToast());
        // Waits and then runs pending main-thread work, so any late update would show before the
        // days-left check.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("30", daysLeft(activity));
    }

    @Test
    public void shareNeedsTheFacebookApp() throws Exception {
        PhotoAdminActivity activity = openMyPhotos("share@mail.example", "2");
        tap(activity.findViewById(R.id.imageButtonShare));
        // Without the Facebook app installed, sharing only asks the user to update it.
        assertEquals(activity.getString(R.string.updateFacebookApp), ShadowToast.getTextOfLatestToast());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once a package with the Facebook app's name is installed, the next share starts an
        // intent aimed at that package, with the photo's address as its text.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        tap(activity.findViewById(R.id.imageButtonShare));
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", shared.getPackage());
        assertEquals("https://emotions.example/images/photo2.png", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void buttonsLeadToCameraTutorialAndAddNew() throws Exception {
        // No saved photos, so only the extra gallery entry is waited for.
        PhotoAdminActivity activity = openMyPhotos("nav@mail.example");
        activity.findViewById(R.id.imageShown).performClick();
        assertEquals(AddNewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.button_totutorial_fromadmin).performClick();
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // The tutorial is told it came from here, so Back there leads to my photos rather than the
        // camera.
        assertTrue(tutorial.getBooleanExtra("fromAdmin", false));

        activity.findViewById(R.id.button_tocamerascreen).performClick();
        assertEquals(CameraFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Going to the camera also finishes this screen.
        assertTrue(activity.isFinishing());
    }
}
