package com.talrinia.androidemotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import com.talrinia.androidemotion.fragments.CameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoTest {

    private static final Intent VIDEO = new Intent().putExtra("videoUrl", "https://emotions.example/videos/photo1.mp4")
            .putExtra("rotation", true);

    private static void assertBackToCameraWithTrackingOff(Activity player) {
        Intent camera = shadowOf(player).getNextStartedActivity();
        assertEquals(CameraFragment.class.getName(), camera.getComponent().getClassName());
        assertFalse(camera.getBooleanExtra("trackingvalue", true));
        assertTrue(player.isFinishing());
    }

    @Test
    public void endOfVideoReturnsToTheCameraWithTrackingOff() {
        FullScreenVideoActivityAPI14 player = Robolectric.buildActivity(FullScreenVideoActivityAPI14.class, VIDEO).setup().get();
        player.onCompletion(new MediaPlayer());

        assertBackToCameraWithTrackingOff(player);
    }

    @Test
    public void backFromTheOlderPlayerReturnsToTheCamera() {
        FullScreenVideoActivity player = Robolectric.buildActivity(FullScreenVideoActivity.class, VIDEO).setup().get();
        player.onBackPressed();

        assertBackToCameraWithTrackingOff(player);
    }
}
