/*
 * Shows a login form prefilled from default shared preferences and, when both fields are filled,
 * posts the trimmed username and password plus the device's Android ID to the verify endpoint
 * through a lazily created Volley queue. The reply goes to parseData: four fixed quoted strings
 * each produce a toast, and anything else is read as a JSON user record. From that record the days
 * value and user id are saved, along with the username, before MainActivity starts. The progress
 * bar shown on submit is hidden by whichever listener fires, and the queue is stopped in
 * onDestroy.
 */
package com.renlavo.plus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private EditText UserNameTxt;
    private EditText PwdTxt;
    private ProgressBar progressBar;
    TelephonyManager telephonyManager;
    /**
     * Read once in onCreate from Settings.Secure.ANDROID_ID and sent with every login request as
     * the deviceid parameter.
     */
    private String deviceId = "";
    /**
     * Null until the first login attempt, then reused for later attempts; onDestroy checks for
     * null before stopping it.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        UserNameTxt = findViewById(R.id.loginKey);
        PwdTxt = findViewById(R.id.pwd);
        Button login = findViewById(R.id.Login);

        // Missing keys yield empty text, so a first launch shows blank fields.
        UserNameTxt.setText(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("username",""));
        PwdTxt.setText(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password",""));
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This check uses the untrimmed text while loginUser trims, so a field of only
                // spaces passes here and is sent as an empty string.
                if(UserNameTxt.getText().toString().isEmpty() || PwdTxt.getText().toString().isEmpty())
                {
                    showToast("Fill in the blanks!");

                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    attemptLogin();
                }
            }
        });
    }
    private void attemptLogin()
    {
        loginUser();
    }
    /**
     * Posting through runOnUiThread lets this be called from any thread.
     */
    private void showToast(final  String message)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }

    private void loginUser()
    {
        // Captured as final locals so getParams can read them later, when Volley builds the
        // request body.
        final String username = UserNameTxt.getText().toString().trim();
        final String password = PwdTxt.getText().toString().trim();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.verifyURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseData(response);
                        progressBar.setVisibility(View.GONE);

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley's default delivery runs listeners on the main thread, so the toast and
                // progress bar are touched directly here.
                Toast.makeText(LoginActivity.this, error.toString(), Toast.LENGTH_LONG)
                        .show();
                progressBar.setVisibility(View.GONE);
            }
        }) {
            // Volley calls this when building the POST body and sends the three entries as
            // form-encoded fields.
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("deviceid", deviceId);

                return params;
            }
        };

        // The queue is created once and shared by every later login attempt from this activity.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);

        requestQueue.add(stringRequest);
    }
    // The server answers either with a quoted error string or with the user's JSON record.
    public void parseData(String data)
    {
        String USER_ID = "";
        // Each check compares the trimmed reply including its surrounding double quotes; a reply
        // matching none of the four falls through to JSON parsing.
        if(data.trim().equals("\"no user\"")) {
            showToast("Don't exist user OR Invalid UserName Password.");
        }
        else if(data.trim().equals("\"user is expired\"")) {
            showToast("User is Expired!. Please Contact Our Aget.");
        }
        else if(data.trim().equals("\"user already login\"")) {
            showToast("Your account is loginned!.Please use the another account!");
        }
        else if(data.trim().equals("\"yes user\"")) {
            showToast("This User Alrady Use Anather Devices! Please Contact Administrator!");
        }else {
            try {
                // getString throws JSONException if any of the five keys is missing, which skips
                // saving and navigation and shows the exception text in a toast.
                JSONObject jsonObject = new JSONObject(data);
                String status = jsonObject.getString("status");
                String online = jsonObject.getString("online");
                String days = jsonObject.getString("days");
                String expired_on = jsonObject.getString("expired_on");
                USER_ID = jsonObject.getString("id");
                Date currentTime = Calendar.getInstance().getTime();
                System.out.println("Current time => " + currentTime);
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDate = df.format(currentTime);
                // When the server sends an empty expiry, today's date is used, so the difference
                // computed below is zero.
                if(expired_on.isEmpty()) expired_on = formattedDate;
                SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date1 = dates.parse(formattedDate);
                    Date date2 = dates.parse(expired_on);
                    // Both strings parse to midnight in the default time zone; an expiry three
                    // days after today gives 3 × 86,400,000 ms, which convert truncates to 3.
                    long difference = date2.getTime() - date1.getTime();
                    long diffDays  = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);

                    final Intent intent =  new Intent(LoginActivity.this, MainActivity.class);
                    // If MainActivity is already in the task, CLEAR_TOP removes the activities
                    // above it instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    // The days field must be a whole number; a non-numeric value makes
                    // Integer.parseInt throw NumberFormatException, which neither catch block here
                    // handles.
                    editor.putString("expired_on", String.valueOf(Integer.parseInt(days)));
                    editor.putString("userId", USER_ID);
                    editor.putString("username", UserNameTxt.getText().toString());
                    // Only the username is kept for prefilling the form; any stored password is
                    // dropped on a successful login.
                    editor.remove("password");
                    // commit writes synchronously, so these values are stored before startActivity
                    // runs.
                    editor.commit();
                    startActivity(intent);
                } catch (ParseException e) {
                    // A date parse failure only prints the trace; the user stays on this screen
                    // with the progress bar already hidden.
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(e.toString());
            }
        }

    }
}
