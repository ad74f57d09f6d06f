/*
 * Drives AddNewActivity against the test backend, with a camera that reads its picture from a file
 * named in a system property. One test signs up a user and scans the same photo twice: the first
 * scan saves it and closes the screen, and the second is refused and stays open. The other test
 * checks the back button.
 */
package com.talrinia.androidemotion;

import static com.talrinia.androidemotion.TestSupport.signUp;
import static com.talrinia.androidemotion.TestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.catchoom.CatchoomCamera;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddNewActivityTest {

    @After
    public void takePictureAway() {
        // Clears the picture after each test so a later test never scans a photo it did not
        // choose.
        System.clearProperty(CatchoomCamera.PICTURE_PROPERTY);
    }

    private static AddNewActivity scan() {
        AddNewActivity activity = Robolectric.buildActivity(AddNewActivity.class).setup().get();
        // Advances the main looper by one second so the scan started during setup gets time to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void recognisedPhotoIsAddedOnceThenRefused() throws Exception {
        // Puts the signed-up user's id into the session preferences before the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(SessionManagement.PREF_NAME, 0)
                .edit().putString("userId", signUp("add@mail.example")).commit();
        System.setProperty(CatchoomCamera.PICTURE_PROPERTY, "src/test/resources/camera/photo1.jpg");

        AddNewActivity first = scan();
        waitUntil(() -> first.isFinishing());
        assertTrue(first.getString(R.string.addNewSuccess).equals(ShadowToast.getTextOfLatestToast()));

        AddNewActivity second = scan();
        waitUntil(() -> "This photo is already saved".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
    }

    @Test
    public void backButtonCloses() {
        AddNewActivity activity = Robolectric.buildActivity(AddNewActivity.class).setup().get();
        activity.findViewById(R.id.button_tophotoadmin)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        assertTrue(activity.isFinishing());
    }
}
