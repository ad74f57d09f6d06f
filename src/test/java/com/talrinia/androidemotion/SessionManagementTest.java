/*
 * Checks SessionManagement directly on the test application. It covers the photo address list and
 * its duplicate guard, logout clearing every stored key and opening the sign-in screen, and
 * checkLogin starting that screen only for a logged-out user.
 */
package com.talrinia.androidemotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Pair;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SessionManagementTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionManagement session = new SessionManagement(app);

    @Test
    public void urlListStartsWithTheDefaultAndRefusesDuplicates() {
        session.addToUrlList("https://emotions.example/images/photo1.png", "20260101000000");
        // The same address with a later date is refused, so the list keeps the first date and
        // shows the already-saved toast.
        session.addToUrlList("https://emotions.example/images/photo1.png", "20270101000000");

        List<Pair<String, String>> list = session.getUrlList();
        // Two entries: the list's default first entry plus the one photo, whose address is stored
        // once.
        assertEquals(2, list.size());
        assertEquals("drawable://2130837504", list.get(0).first);
        assertEquals("20260101000000", list.get(1).second);
        assertEquals("This photo is already saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsEveryKeyAndOpensLogin() {
        session.createLoginSession("a@mail.example", "A", "B", "", "male", SessionManagement.FACEBOOK);
        session.setLoggedInFacebook();
        session.setTrackingStarted();
        session.addToUrlList("u", "d");
        assertTrue(session.isLoggedIn() && session.isTracking());

        session.logoutUser();

        assertFalse(session.isLoggedIn());
        assertFalse(session.isLoggedInFacebook());
        assertFalse(session.isTracking());
        assertNull(session.getUserDetails().get(SessionManagement.KEY_EMAIL));
        // After logout only the default entry remains, so the list restarts rather than emptying.
        assertEquals(1, session.getUrlList().size());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkLoginOpensLoginOnlyWhenLoggedOut() {
        session.createLoginSession("a@mail.example", "A", "B", "", "male", SessionManagement.GOOGLE);
        session.checkLogin();
        // A logged-in session makes checkLogin start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        session.logoutUser();
        // Takes the intent started by logoutUser off the queue, so the next check sees only the
        // one from checkLogin.
        shadowOf(app).getNextStartedActivity();
        session.checkLogin();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
