package com.renlavo.plus;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private LoginActivity signIn(String username, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginKey)).setText(username);
        ((EditText) activity.findViewById(R.id.pwd)).setText(password);
        activity.findViewById(R.id.Login).performClick();
        View progressBar = activity.findViewById(R.id.progressBar);
        for (int i = 0; i < 100 && progressBar.getVisibility() != View.GONE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, progressBar.getVisibility());
        return activity;
    }

    @Test
    public void opensWithSavedAccount() {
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
}
