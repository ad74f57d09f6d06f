/*
 * Drives the tutorial screen under Robolectric. One test checks its pager and the font of the
 * first step's text. The other presses back and reads which screen the tutorial then starts, with
 * and without the "fromAdmin" extra.
 */
package com.talrinia.androidemotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.talrinia.androidemotion.fragments.CameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    /**
     * Builds the tutorial with the given intent through the full create, start and resume setup,
     * presses back, and returns the class name of the activity the tutorial asked to start; if
     * back starts nothing, the chained call fails with a NullPointerException.
     */
    private static String backFrom(Intent intent) {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        tutorial.onBackPressed();
        return shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void fivePagesAndTheFirstInTheCustomFont() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();

        assertEquals(5, ((ViewPager) tutorial.findViewById(R.id.pager)).getAdapter().getCount());
        Typeface font = ((TextView) tutorial.findViewById(R.id.textStep1)).getTypeface();
        assertNotEquals(null, font);
        // A fresh TextView carries the default typeface, so a differing value shows that the step
        // text had another font applied.
        assertNotEquals(new TextView(tutorial).getTypeface(), font);
    }

    @Test
    public void backReturnsToTheScreenThatOpenedIt() {
        // Only a true "fromAdmin" extra is expected to lead back to PhotoAdminActivity; an intent
        // with no extras is expected to lead to CameraFragment.
        assertEquals(PhotoAdminActivity.class.getName(), backFrom(new Intent().putExtra("fromAdmin", true)));
        assertEquals(CameraFragment.class.getName(), backFrom(new Intent()));
    }
}
