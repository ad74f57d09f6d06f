/*
 * Drives LoginActivity end to end against the test backend. It covers the email-code dialog and
 * its error toasts, a stopped server, Facebook and Google sign-in fed by profiles placed in system
 * properties, a cancelled social sign-in, skipping, and a user already logged in. Each test waits
 * on the main thread for a toast, a started activity or a stored flag, then reads the stored
 * session through a fresh SessionManagement.
 */
package com.talrinia.androidemotion;

import static com.talrinia.androidemotion.TestSupport.backend;
import static com.talrinia.androidemotion.TestSupport.outbox;
import static com.talrinia.androidemotion.TestSupport.signUp;
import static com.talrinia.androidemotion.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.Session;
import com.google.android.gms.plus.PlusClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * JUnit creates a new test object for each test, so every test starts from its own freshly
     * set-up sign-in screen.
     */
    private final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

    @After
    public void forgetAccounts() {
        // Clears both profiles so a later test never signs in with an account it did not set.
        System.clearProperty(Session.ACCOUNT_PROPERTY);
        System.clearProperty(PlusClient.ACCOUNT_PROPERTY);
    }

    private AlertDialog openEmailDialog(String email, String code) throws Exception {
        activity.findViewById(R.id.logInEmail).performClick();
        // Waits until the email fragment's dialog is showing, because a dialog fragment is shown
        // after the click has returned.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) dialog.findViewById(R.id.editTextCode)).setText(code);
        return dialog;
    }

    private void waitForToast(int text) throws Exception {
        waitUntil(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private SessionManagement session() {
        return new SessionManagement(activity.getApplicationContext());
    }

    @Test
    public void emailCodeRequestedThenLoggedInReachesMainActivity() throws Exception {
        // An empty code with the positive button asks the backend to mail a code.
        openEmailDialog("ann@mail.example", "").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.codeSent);

        // Reopens the dialog with the code the backend mailed; once a code is present, the
        // positive button reads as login.
        AlertDialog dialog = openEmailDialog("ann@mail.example", outbox("ann@mail.example"));
        assertEquals(activity.getString(R.string.login), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A stored user id shows that the email login reached the backend and saved its answer.
        assertTrue(activity.getSharedPreferences(SessionManagement.PREF_NAME, 0).getString("userId", "").length() > 0);
    }

    @Test
    public void emailErrorsShowTheirToasts() throws Exception {
        // The neutral button with an unknown address answers that the user must register.
        openEmailDialog("nobody@mail.example", "").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitForToast(R.string.pleaseRegister);

        // Signs the address up first, so the wrong code causes the error and not a missing
        // account.
        signUp("bob@mail.example");
        openEmailDialog("bob@mail.example", "x").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.incorrectMailCode);

        // An empty address is refused with its own toast, and none of the three cases leaves the
        // screen.
        openEmailDialog("", "").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.addEmail);
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void serverDownShowsTheMessage() throws Exception {
        // Stops the backend for this test only; the finally block restarts it for later tests.
        backend("stop");
        try {
            openEmailDialog("ann@mail.example", "").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitForToast(R.string.messageDown);
        } finally {
            backend("start");
        }
    }

    @Test
    public void facebookSignInStoresTheSessionAndFlag() throws Exception {
        // The Facebook profile comes from this property, so the test sets every field that reaches
        // the backend.
        System.setProperty(Session.ACCOUNT_PROPERTY, "{\"id\":\"77\",\"first_name\":\"Carla\",\"last_name\":\"Vidal\","
                + "\"email\":\"carla@mail.example\",\"birthday\":\"01/02/1990\",\"gender\":\"female\"}");
        activity.findViewById(R.id.logInFB).performClick();

        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SessionManagement session = session();
        assertTrue(session.isLoggedIn());
        assertTrue(session.isLoggedInFacebook());
        // Only the Facebook flag is set, so the Google flag stays false.
        assertFalse(session.isLoggedInGoogle());
        assertEquals("carla@mail.example", session.getUserDetails().get(SessionManagement.KEY_EMAIL));
        assertEquals(SessionManagement.FACEBOOK, session.getUserDetails().get(SessionManagement.KEY_PLATFORM));
    }

    @Test
    public void googleSignInSetsTheGoogleFlag() throws Exception {
        System.setProperty(PlusClient.ACCOUNT_PROPERTY, "{\"id\":\"g1\",\"first_name\":\"Dan\",\"last_name\":\"Roig\","
                + "\"email\":\"dan@mail.example\",\"birthday\":\"1985-03-04\",\"gender\":\"male\"}");
        activity.findViewById(R.id.logInGoogleP).performClick();

        // Waits on the stored Google flag, which done sets after the backend answers.
        waitUntil(() -> session().isLoggedInGoogle());
        assertEquals("Dan", session().getUserDetails().get(SessionManagement.KEY_FIRSTNAME));
    }

    @Test
    public void incompleteProfileShowsTheServerErrorAndStays() throws Exception {
        // This profile has no birthday, and the backend answers with an error that doneWithError
        // shows as a toast.
        System.setProperty(Session.ACCOUNT_PROPERTY, "{\"id\":\"78\",\"first_name\":\"Eva\",\"last_name\":\"Pons\","
                + "\"email\":\"eva@mail.example\",\"gender\":\"female\"}");
        activity.findViewById(R.id.logInFB).performClick();

        waitUntil(() -> "Some field is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(session().isLoggedIn());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void cancelledSocialSignInStays() throws Exception {
        activity.findViewById(R.id.logInFB).performClick();
        activity.findViewById(R.id.logInGoogleP).performClick();
        // With no profile property set, neither sign-in produces a profile; idling the looper lets
        // any pending callback run before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(session().isLoggedIn());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void skipReachesMainActivityWhichOpensTheCamera() {
        activity.findViewById(R.id.skipLoginMain).performClick();

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Creating MainActivity from the started intent shows that it opens the camera screen and
        // finishes at once.
        MainActivity landing = Robolectric.buildActivity(MainActivity.class, main).create().get();
        assertEquals("com.talrinia.androidemotion.fragments.CameraFragment",
                shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void loggedInUserSkipsTheScreen() {
        session().createLoginSession("f@mail.example", "F", "G", "", "male", SessionManagement.GOOGLE);
        // A second sign-in screen built after the session exists goes straight to MainActivity and
        // finishes.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
