/*
 * Exercises the app's recognition models on their own, using JSON shaped like search results. It
 * covers the item and content factories, Emotion's parsing, equality and listener, and the tracked
 * video's notifications. The factory test goes through the stub SDK's CatchoomARItem, which builds
 * its contents through a static factory.
 */
package com.talrinia.androidemotion.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.catchoom.CatchoomARItem;
import com.catchoom.CatchoomSDKException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecognitionModelsTest {

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void itemFactoryBuildsByType() throws Exception {
        MyItemFactory factory = new MyItemFactory();
        // CatchoomARItem keeps this factory in a static field and builds each "contents" entry
        // through it, so it is set before the ar item with a video entry is made; it stays set for
        // any later item built in the same class loader.
        CatchoomARItem.setContentFactory(new MyContentFactory());

        assertTrue(factory.itemFromJSONObject(json("{\"type\":\"ar\",\"product_data\":{\"eMotionId\":\"1\"},"
                + "\"contents\":[{\"type\":\"video\",\"video_url\":\"https://v.example/1.mp4\"}]}")) instanceof Emotion);
        assertFalse(factory.itemFromJSONObject(json("{\"type\":\"ir\"}")) instanceof Emotion);
        // An unknown type gives null rather than an exception; the stub cloud recognition drops
        // null items from a result list.
        assertNull(factory.itemFromJSONObject(json("{\"type\":\"3d\"}")));
    }

    @Test
    public void contentFactoryMakesFilledVideosOnly() throws Exception {
        JSONObject video = json("{\"type\":\"video\",\"video_url\":\"https://v.example/1.mp4\"}");
        assertTrue(new MyContentFactory().contentFromJSONObject(video) instanceof MagicFotoTrackingContentVideo);
        // The factory writes "wrap_mode" into the JSON object it was given, so the check reads the
        // caller's own object.
        assertEquals("scale_fill", video.getString("wrap_mode"));

        try {
            new MyContentFactory().contentFromJSONObject(json("{\"type\":\"image\"}"));
            // fail() throws an AssertionError, which the catch below does not take, so the test
            // fails if no exception comes.
            fail();
        } catch (CatchoomSDKException e) {
            assertEquals("Unknown content type", e.getMessage());
        }
    }

    @Test
    public void emotionParsesProductDataAndComparesById() throws Exception {
        Emotion emotion = new Emotion(json("{\"type\":\"ar\",\"product_data\":{\"eMotionId\":\"7\",\"name\":null,"
                + "\"video\":\"https://v.example/7.mp4\",\"rotation\":\"TRUE\"}}"));
        assertEquals("7", emotion.getmEmotionId());
        // A JSON null name and an absent image URL are both expected to read as an empty string.
        assertEquals("", emotion.getmName());
        assertEquals("", emotion.getmImageUrl());
        assertEquals("https://v.example/7.mp4", emotion.getmVideoUrl());
        // The rotation flag is given in upper case here and still reads as true.
        assertTrue(emotion.isRotate());

        Emotion sameId = new Emotion(json("{\"product_data\":{\"eMotionId\":\"7\",\"name\":\"Other\"}}"));
        // Equality and hash code follow eMotionId alone, so a different name and a missing video
        // still compare equal.
        assertEquals(emotion, sameId);
        assertEquals(emotion.hashCode(), sameId.hashCode());
        assertNotEquals(emotion, new Emotion(json("{\"product_data\":{\"eMotionId\":\"8\"}}")));

        Emotion bare = new Emotion(json("{\"type\":\"ar\"}"));
        // Without product_data the id stays null and rotation defaults to false.
        assertNull(bare.getmEmotionId());
        assertFalse(bare.isRotate());
    }

    @Test
    public void emotionTellsItsListenerAboutTracking() throws Exception {
        final List<Boolean> states = new ArrayList<Boolean>();
        Emotion emotion = new Emotion(json("{\"product_data\":{\"eMotionId\":\"1\"}}"));
        // Called before any listener is registered: it must not throw, and it is not reported
        // later.
        emotion.trackingStarted();
        emotion.registerListener(new Emotion.Listener() {
            @Override
            public void onStateChange(boolean hasTracking) {
                states.add(hasTracking);
            }
        });
        emotion.trackingStarted();
        emotion.trackingLost();

        // Only the two calls made after registration show up, in order.
        assertEquals(List.of(true, false), states);
    }

    @Test
    public void trackedVideoNotifiesARepeatedLossOnce() throws Exception {
        final List<String> events = new ArrayList<String>();
        MagicFotoTrackingContentVideo video = new MagicFotoTrackingContentVideo(
                json("{\"type\":\"video\",\"video_url\":\"https://v.example/1.mp4\"}"));
        video.setOnVideoChangeState(new MagicFotoTrackingContentVideo.OnVideoChangeState() {
            @Override
            public void trackingLost() {
                events.add("lost");
            }

            @Override
            public void playbackFinished() {
                events.add("finished");
            }
        });
        assertEquals("https://v.example/1.mp4", video.getVideoUri());

        video.trackingStarted();
        assertTrue(video.isPlay());
        video.trackingLost();
        // The second loss in a row must not notify again.
        video.trackingLost();
        assertFalse(video.isPlay());
        video.trackingStarted();
        // A new start re-arms the notice, so this loss is heard; playbackFinished is never
        // expected.
        video.trackingLost();

        assertEquals(List.of("lost", "lost"), events);
    }
}
