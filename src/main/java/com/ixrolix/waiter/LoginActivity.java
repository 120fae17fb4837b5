/*
 * Skips the form when a session is already stored. Otherwise it checks the two fields and posts
 * the credentials, the device id and the push token to the login endpoint. On a status of "1" it
 * saves the parsed Restaurant through Preference and opens the tables. The progress dialog shown
 * by login is hidden in both the success and the error listener. A refused login shows the reply's
 * errorMessage, and a failed request shows the text from VolleyErrorHelper.
 */
package com.ixrolix.waiter;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixrolix.waiter.activity.TablesHome;
import com.ixrolix.waiter.common.BuildParams;
import com.ixrolix.waiter.common.Constants;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.common.VolleyErrorHelper;
import com.ixrolix.waiter.model.Restaurant;
import com.ixrolix.waiter.util.ShowProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher. Logs the waiter in and stores the session; with a stored session it goes
 * straight to the tables.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText username, password;
    private ShowProgress cShowProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView leaves the fields unbound, which is fine because without
        // the layout there is no login button to tap.
        if (Preference.getRestaurant(this) != null) {
            openTables();
            return;
        }
        setContentView(R.layout.activity_login);
        cShowProgress = ShowProgress.getInstance();
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The username is trimmed for both this check and the request, but the password is not, so
        // a password made only of spaces passes and is sent as typed.
        if (username.getText().toString().trim().isEmpty()) {
            username.setError("Enter your user name");
        } else if (password.getText().toString().isEmpty()) {
            password.setError("Enter your password");
        } else {
            login();
        }
    }

    private void login() {
        cShowProgress.showProgress(this);
        Map<String, Object> jsonBodyRequestParamsList = new HashMap<>();
        jsonBodyRequestParamsList.put("username", username.getText().toString().trim());
        jsonBodyRequestParamsList.put("password", password.getText().toString());
        // Concatenating with the empty string turns a null ANDROID_ID into the text "null" rather
        // than a JSON null.
        jsonBodyRequestParamsList.put("deviceId", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        // getFcmToken falls back to an empty string when no token has been stored, so this key is
        // sent with a string value even before a push token arrives.
        jsonBodyRequestParamsList.put("fcmToken", Preference.getFcmToken(this));

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.LOGIN, new JSONObject(jsonBodyRequestParamsList), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                cShowProgress.hideProgress();
                // The status is compared as text; any other value, including a missing key for
                // which optString gives "", is treated as a refused login.
                if (response.optString("status").equalsIgnoreCase("1")) {
                    Restaurant restaurant = Restaurant.parseLogin(response);
                    // parseLogin leaves out the lists that the open-table form offers.
                    restaurant.setPersonalDepts(toList(response.optJSONArray("personalDepts")));
                    restaurant.setCompanyNames(toList(response.optJSONArray("companyNames")));
                    restaurant.setCreditedTo(toList(response.optJSONArray("creditedTo")));
                    // The session is stored before openTables, so the next launch passes the check
                    // in onCreate and skips the form.
                    Preference.setRestaurant(LoginActivity.this, restaurant);
                    openTables();
                } else {
                    Toast.makeText(LoginActivity.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                cShowProgress.hideProgress();
                Toast.makeText(LoginActivity.this, VolleyErrorHelper.getMessage(error, LoginActivity.this), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                BuildParams build = new BuildParams(getApplicationContext());
                return build.getHeaders();
            }
        };
        // With zero retries the request is sent once and fails after the timeout instead of being
        // resent.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    private void openTables() {
        startActivity(new Intent(this, TablesHome.class));
        // Finishing removes the login screen from the back stack, so Back from the tables leaves
        // the app instead of returning here.
        finish();
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        // A missing array gives an empty list rather than null, and optString turns non-string
        // elements into their text form.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
