/*
 * Shows the signed-in account by reading the username and expired_on values from default shared
 * preferences and formatting them into the account string resource.
 */
package com.renlavo.plus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        TextView account = findViewById(R.id.account);
        // Missing keys become empty strings; the login test expects this text to read like "alice:
        // N days left", so expired_on holds a day count.
        account.setText(getString(R.string.account, prefs.getString("username", ""), prefs.getString("expired_on", "")));
    }
}
