/*
 * Robolectric tests for the sign-in screen that run against the stub Backend, which is restarted
 * for every test. signIn builds LoginActivity, fills both fields, clicks Login, then idles the
 * main looper until the progress bar hides, so checks run only after the request finishes. The
 * tests then assert on the latest toast, the saved preferences and the started activity. The prefs
 * field reads the same default store the activities use.
 */
package com.renlavo.plus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import stubs.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Integer.getInteger gives null when http.proxyPort is unset, and unboxing it for the int
        // parameter then throws before any test runs.
        backend = new Backend(Integer.getInteger("http.proxyPort"));
        // A fixed ANDROID_ID lets goodSignInSavesAccountAndOpensMain check which deviceid the stub
        // bound to the account.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private LoginActivity signIn(String username, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginKey)).setText(username);
        ((EditText) activity.findViewById(R.id.pwd)).setText(password);
        activity.findViewById(R.id.Login).performClick();
        View progressBar = activity.findViewById(R.id.progressBar);
        // Polls for up to 100 rounds of 100 ms, about ten seconds; each round idles the main
        // looper so callbacks posted there run and can hide the progress bar.
        for (int i = 0; i < 100 && progressBar.getVisibility() != View.GONE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if the bar is still showing after the loop, so later assertions never read
        // state from an unfinished request.
        assertEquals(View.GONE, progressBar.getVisibility());
        return activity;
    }

    @Test
    public void opensWithSavedAccount() {
        // commit writes synchronously, so the values are stored before the activity is built and
        // prefills the fields from them.
        prefs.edit().putString("username", "alice").putString("password", "secret").commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("alice", ((EditText) activity.findViewById(R.id.loginKey)).getText().toString());
        assertEquals("secret", ((EditText) activity.findViewById(R.id.pwd)).getText().toString());
    }

    @Test
    public void emptyFieldAsksToFillIn() throws Exception {
        signIn("alice", "");
        assertEquals("Fill in the blanks!", ShadowToast.getTextOfLatestToast());
        signIn("", "secret");
        assertEquals("Fill in the blanks!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodSignInSavesAccountAndOpensMain() throws Exception {
        LoginActivity activity = signIn("alice", "secret");
        // Index 6 is the deviceid column of the stub's account array; a good sign-in stores the
        // sent id there.
        assertEquals("device-1", backend.accounts.get("alice")[6]);
        // Computed the same way the stub derives days for alice's expiry, so expired_on in
        // preferences holds a day count rather than the expiry date.
        String days = String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2099, 12, 31)));
        assertEquals("1", prefs.getString("userId", null));
        assertEquals(days, prefs.getString("expired_on", null));
        assertEquals("alice", prefs.getString("username", null));
        // A good sign-in must leave no password in preferences.
        assertEquals(null, prefs.getString("password", null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Equality means the intent must carry exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        // Feeding the started intent to MainActivity checks that it renders the username and day
        // count saved above.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("alice: " + days + " days left", ((TextView) main.findViewById(R.id.account)).getText().toString());
    }

    @Test
    public void refusedSignInsShowTheirToasts() throws Exception {
        // Each row holds a username, a password and the exact toast text expected; the texts are
        // compared character for character, so they must stay exactly as written.
        String[][] cases = {
                {"alice", "wrong", "Don't exist user OR Invalid UserName Password."},
                {"bob", "secret", "User is Expired!. Please Contact Our Aget."},
                {"carol", "secret", "Your account is loginned!.Please use the another account!"},
                {"dave", "secret", "This User Alrady Use Anather Devices! Please Contact Administrator!"}};
        for (String[] c : cases) {
            signIn(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void unreachableBackendShowsError() throws Exception {
        // With the server stopped the request cannot connect, and signIn still waits for the bar
        // to hide, so the error path must hide it too.
        backend.stop();
        signIn("alice", "secret");
        // Only the prefix is checked because the toast carries Volley's exception text, and what
        // follows the class name can vary.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.android.volley.NoConnectionError"));
    }
}
