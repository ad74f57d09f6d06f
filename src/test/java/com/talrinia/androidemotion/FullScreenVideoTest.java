/*
 * Checks both video players. The API 14 player returns to the camera at the end of a video,
 * releases its MediaPlayer when destroyed and scales a narrow video horizontally, and the older
 * player returns to the camera on Back. The shared helper holds what every return must show: the
 * camera screen started, tracking off and the player finishing.
 */
package com.talrinia.androidemotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Display;

import com.talrinia.androidemotion.fragments.CameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoTest {

    private static final String URL = "https://emotions.example/videos/photo1.mp4";
    private static final Intent VIDEO = new Intent().putExtra("videoUrl", URL).putExtra("rotation", true);

    private static void assertBackToCameraWithTrackingOff(Activity player) {
        Intent camera = shadowOf(player).getNextStartedActivity();
        assertEquals(CameraFragment.class.getName(), camera.getComponent().getClassName());
        // Defaults to true, so the assertion fails when the extra is missing and not only when it
        // is true.
        assertFalse(camera.getBooleanExtra("trackingvalue", true));
        assertTrue(player.isFinishing());
    }

    @Test
    public void endOfVideoReturnsToTheCameraWithTrackingOffAndReleasesThePlayer() {
        ActivityController<FullScreenVideoActivityAPI14> controller = Robolectric.buildActivity(FullScreenVideoActivityAPI14.class, VIDEO).setup();
        FullScreenVideoActivityAPI14 player = controller.get();
        // Reads the activity's own private player so the test completes and releases the same
        // instance the activity created.
        MediaPlayer media = ReflectionHelpers.getField(player, "mMediaPlayer");
        player.onCompletion(media);

        assertBackToCameraWithTrackingOff(player);
        // Runs the rest of the lifecycle so the test can see the player reach END, the state after
        // release.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
    }

    @Test
    public void narrowerVideoKeepsTheScreenHeight() throws Exception {
        FullScreenVideoActivityAPI14 player = Robolectric.buildActivity(FullScreenVideoActivityAPI14.class,
                new Intent().putExtra("videoUrl", URL)).setup().get();
        MediaPlayer media = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 240;
            }

            @Override
            public int getVideoHeight() {
                return 480;
            }
        };
        // Registers a one-second clip with no preparation delay under the same address, so prepare
        // succeeds on the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(1000, 0));
        media.setDataSource(URL);
        media.prepare();
        player.onPrepared(media);

        Display screen = player.getWindowManager().getDefaultDisplay();
        // A 240 by 480 video has an aspect of 0.5; on a 480 by 800 screen, for example, the
        // expected horizontal scale would be 0.5 × 800 / 480 ≈ 0.83.
        assertEquals(0.5f * screen.getHeight() / screen.getWidth(), player.findViewById(R.id.surface).getScaleX(), 0.001f);
    }

    @Test
    public void backFromTheOlderPlayerReturnsToTheCamera() {
        FullScreenVideoActivity player = Robolectric.buildActivity(FullScreenVideoActivity.class, VIDEO).setup().get();
        player.onBackPressed();

        assertBackToCameraWithTrackingOff(player);
    }
}
