/*
 * Runs the camera screen against the stub recognition SDK. A system property chooses the JPEG that
 * the stub camera hands over, and nextFrame advances the main looper's clock so the camera's
 * delayed frame runs. waitUntil then lets the search, which the stub runs on its own thread, post
 * its answer back to the main looper. Each test then checks which activity the screen starts, what
 * it logs or what state it keeps.
 */
package com.talrinia.androidemotion.fragments;

import static com.talrinia.androidemotion.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.catchoom.CatchoomCamera;
import com.talrinia.androidemotion.FullScreenVideoActivityAPI14;
import com.talrinia.androidemotion.PhotoAdminActivity;
import com.talrinia.androidemotion.R;
import com.talrinia.androidemotion.TutorialActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    /**
     * Holds the most recently opened activity, so a second openCamera in one test replaces it and
     * later lifecycle calls act on the newer screen.
     */
    private ActivityController<CameraFragment> controller;

    @After
    public void takePictureAway() {
        // System properties outlive a test; without this, a later test opened with no picture
        // would still be shown the last one.
        System.clearProperty(CatchoomCamera.PICTURE_PROPERTY);
    }

    private CameraFragment openCamera(Intent intent, String picture) {
        if (picture != null) {
            // The path is relative to the working directory; the stub camera reads this property
            // afresh at each frame, and with none set the frame ends in requestImageError.
            System.setProperty(CatchoomCamera.PICTURE_PROPERTY, "src/test/resources/camera/" + picture);
        }
        controller = Robolectric.buildActivity(CameraFragment.class, intent).setup();
        return controller.get();
    }

    private static void nextFrame() {
        // The stub camera waits 1000 / framerate milliseconds before each frame, which is 1000 ms
        // at the stub recognition's default framerate of 1.0, so one second of looper time lets
        // the next frame run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Intent trackingOff() {
        // Without this extra the screen is expected to start with tracking on, as in the tests
        // that pass a bare Intent.
        return new Intent().putExtra("trackingvalue", false);
    }

    @Test
    public void recognisedPhotoWithTrackingOffPlaysFullScreen() throws Exception {
        CameraFragment camera = openCamera(trackingOff(), "photo2.jpg");
        nextFrame();

        // The frame only starts a search; the answer arrives later from another thread as a post
        // to the main looper, which waitUntil keeps draining until the condition holds.
        waitUntil(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent video = shadowOf(camera).getNextStartedActivity();
        assertEquals(FullScreenVideoActivityAPI14.class.getName(), video.getComponent().getClassName());
        assertEquals("https://emotions.example/videos/photo2.mp4", video.getStringExtra("videoUrl"));
        // The false default makes this fail if the extra is absent, so it proves the extra is sent
        // and is true.
        assertTrue(video.getBooleanExtra("rotation", false));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void recognisedPhotoWithTrackingOnIsTrackedOnce() throws Exception {
        CameraFragment camera = openCamera(new Intent(), "photo1.jpg");
        ImageView cameraButton = (ImageView) camera.findViewById(R.id.cameraButton);
        nextFrame();
        // The button's drawable switching to the camera-on image is taken as the sign that the
        // first recognition has been handled.
        waitUntil(() -> shadowOf(cameraButton.getDrawable()).getCreatedFromResId() == R.drawable.camera_button_camera_on);

        // A new scan of the same photo does not add it to tracking again
        cameraButton.performClick();
        nextFrame();
        // Two "StartTracking called" entries mean both scans reached tracking; only after that are
        // the tracked list and the started activities checked.
        waitUntil(() -> ShadowLog.getLogsForTag("MainActivity").stream().filter(l -> l.msg.equals("StartTracking called")).count() == 2);
        // Reads the screen's private field by name, so renaming "emotions" breaks this test; the
        // repeated scan must leave a single entry.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(camera, "emotions")).size());
        assertNull(shadowOf(camera).peekNextStartedActivity());
    }

    @Test
    public void trackingToggleSwitchesToFullScreen() throws Exception {
        CameraFragment camera = openCamera(new Intent(), "photo1.jpg");
        // Clicked before the first frame, so the first recognition already happens with tracking
        // switched off.
        camera.findViewById(R.id.trackingButton).performClick();
        nextFrame();

        waitUntil(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent video = shadowOf(camera).getNextStartedActivity();
        assertEquals("https://emotions.example/videos/photo1.mp4", video.getStringExtra("videoUrl"));
        // A true default means a missing extra would fail here, so this checks that the extra is
        // sent as false for this photo.
        assertFalse(video.getBooleanExtra("rotation", true));
    }

    @Test
    public void unrecognisedPictureKeepsScanning() throws Exception {
        CameraFragment camera = openCamera(trackingOff(), "nomatch.jpg");
        nextFrame();
        // Real time for the background search to answer, then one idle to deliver that answer; a
        // fixed wait is used because a no-match answer leaves nothing to poll for.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(camera).peekNextStartedActivity());
        assertFalse(camera.isFinishing());
        // The camera's next frame is still to come
        assertFalse(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    @Test
    public void serverErrorReachesRequestFailedResponse() throws Exception {
        // The path climbs out of the camera folder to a file that is not a photo. The stub
        // recognition turns a non-200 answer into an error carrying its status and the body's
        // "message", and the screen is expected to log both in the shown form.
        openCamera(trackingOff(), "../robolectric.properties");
        nextFrame();

        waitUntil(() -> ShadowLog.getLogsForTag("CameraFragment").stream()
                .anyMatch(l -> l.msg.equals("Error(400):No image to recognise")));
    }

    @Test
    public void cameraButtonCancelsAndScansAgain() {
        CameraFragment camera = openCamera(trackingOff(), null);
        // The version label is checked right after setup, before any frame has run.
        assertEquals("v1.0", ((TextView) camera.findViewById(R.id.textVersion)).getText().toString());
        nextFrame();
        // With no picture property the stub camera fails each frame, so one frame gives one entry
        // under this tag.
        assertEquals(1, ShadowLog.getLogsForTag("Request Image Error").size());

        // The first click is expected to stop scanning: another second passes with no new entry,
        // since the stub camera reposts its frame only while capturing.
        camera.findViewById(R.id.cameraButton).performClick();
        nextFrame();
        assertEquals(1, ShadowLog.getLogsForTag("Request Image Error").size());

        // A second click starts scanning again, and the next frame adds the second entry.
        camera.findViewById(R.id.cameraButton).performClick();
        nextFrame();
        assertEquals(2, ShadowLog.getLogsForTag("Request Image Error").size());
    }

    @Test
    public void menuAndInfoButtonsLeaveTheCamera() {
        CameraFragment camera = openCamera(trackingOff(), null);
        camera.findViewById(R.id.button_tomenuscreen).performClick();
        // Only the info button's case also checks that the camera finishes.
        assertEquals(PhotoAdminActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

        CameraFragment again = openCamera(trackingOff(), null);
        again.findViewById(R.id.button_totutorial).performClick();
        assertEquals(TutorialActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());

        // Acts on the second screen, since openCamera replaced the controller.
        controller.pause().stop();
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.equals("Session ended: CameraFragment")));
    }
}
