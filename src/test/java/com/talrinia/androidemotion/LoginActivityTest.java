/*
 * Opens the launcher screen for a logged-out user and checks that each of the four sign-in buttons
 * is visible and carries some label text.
 */
package com.talrinia.androidemotion;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsItsFourSignInButtons() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        for (int id : new int[] { R.id.logInFB, R.id.logInGoogleP, R.id.logInEmail, R.id.skipLoginMain }) {
            Button button = (Button) activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            // Only a non-empty label is required, so the test holds for whatever text the
            // resources give.
            assertEquals(true, button.getText().length() > 0);
        }
    }
}
