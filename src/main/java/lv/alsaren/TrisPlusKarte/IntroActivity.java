/*
 * Splash screen that subscribes the device to a messaging topic and reads section extras from the
 * launching intent. After a three-second delay it either requests an OAuth2 password-grant token
 * or, when there is no connection, opens MainActivity directly. A successful token is stored on
 * the shared MainApplication object before MainActivity starts with the extras. On failure the
 * user sees a connection error and the server's description, and the screen stays open. onStop and
 * onDestroy dismiss any dialog, cancel empty-tagged requests and drop the pending delayed start.
 */
package lv.alsaren.TrisPlusKarte;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends AppCompatActivity {
    // Volley
    private RequestQueue mQueue;

    // GLOBAL CLASS
    MainApplication gl;

    // dialogs
    SpotsDialog dialog;
    /**
     * Kept as a field so onDestroy can remove the delayed Runnable posted in onCreate.
     */
    Handler handler = new Handler();

    // activity start variables
    String EXTRA_SECTION_I = "";
    /**
     * An empty value means no section id; goToMain forwards this extra only when it is non-empty.
     */
    String EXTRA_SECTION_ID = "";

    /**
     * Rebuilt empty on each token request and passed to getQuery when the token URL is built.
     */
    ContentValues cont_vals;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subscribe to updates
        Task<InstanceIdResult> instance_id = FirebaseInstanceId.getInstance().getInstanceId();
        System.out.println("aaa instance_id = "+instance_id);
        // The subscription result is only logged, so a failed subscription never blocks startup.
        FirebaseMessaging.getInstance().subscribeToTopic("ggnews")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = getString(R.string.msg_subscribed);
                        if (!task.isSuccessful()) {
                            msg = getString(R.string.msg_subscribe_failed);
                        }
                        System.out.println(msg);
                    }
                });

        System.out.println("aaa instance_id = "+Build.VERSION.SDK_INT);

        // The cast only succeeds if the manifest declares MainApplication as the application
        // class; otherwise it throws ClassCastException.
        gl = (MainApplication) getApplicationContext();

        // Instantiate Volley Request Queue
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        // get extra values
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("EXTRA_SECTION_I")) EXTRA_SECTION_I = bundle.getString("EXTRA_SECTION_I");
            if (bundle.containsKey("EXTRA_SECTION_ID")) EXTRA_SECTION_ID = bundle.getString("EXTRA_SECTION_ID");
            // Checked after the other two keys, so news_id overrides both. For example, news_id
            // "5" yields EXTRA_SECTION_I "33" and EXTRA_SECTION_ID "5".
            if (bundle.containsKey("news_id")) {
                EXTRA_SECTION_ID = bundle.getString("news_id");
                EXTRA_SECTION_I = "33";
            }

            System.out.println("EXTRA_SECTION_I = "+EXTRA_SECTION_I);
            System.out.println("EXTRA_SECTION_ID = "+EXTRA_SECTION_ID);
        }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Without a connection MainActivity opens with no token. Otherwise it opens only after the
        // token request succeeds. The delay is dropped when the screen is destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (InternetConnection.checkConnection(IntroActivity.this)) {
                    System.out.println("Its Available...");
                    getToken();
                } else {
                    System.out.println(" Not Available...");
                    goToMain();
                }

            }
        }, 3000);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The dialog is dismissed and cleared here and again in onDestroy, so whichever runs
        // second finds it null.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // volley
        if (mQueue != null) {
            // Volley cancels only requests whose tag equals the empty string; untagged requests
            // keep running.
            mQueue.cancelAll("");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

    }

    // API
    private void getToken() {
        // parameters
        Map<String, String> jsonParams = new HashMap<>();
        // Resource-owner password grant: the API credentials held on the application object are
        // sent as request parameters.
        jsonParams.put("grant_type", "password");
        jsonParams.put("username", gl.api_username);
        jsonParams.put("password", gl.api_password);

        // headers
        Map<String, String> headers = new HashMap<>();
        // Headers stay empty, but the map is still passed to the request.
        System.out.println("headers = "+headers);

       // URI
        String url = "";
        // If building the query throws, the exception is only printed and url keeps its empty
        // value.
        try {
            cont_vals = new ContentValues();
            url = gl.api_root + "/api/oauth2/token" + gl.getQuery(cont_vals);
        } catch (Resources.NotFoundException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("URL = " + url);

        CustomRequestO customRequestO = new CustomRequestO(Request.Method.POST, url, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // If the response lacks access_token, a JSONException is printed and no
                    // navigation happens, so the splash stays open.
                    gl.access_token = response.getString("access_token");

                    goToMain();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Skipped while the activity is finishing, so no error UI is shown for a screen
                // that is closing.
                if (!isFinishing()) gl.serverConnectionError(IntroActivity.this);

                // The HTTP status is only logged. It stays null when Volley has no network
                // response, for example on a timeout.
                String statusCode = null;
                if (error.networkResponse != null) {
                    // access the actual error code
                    statusCode = String.valueOf(error.networkResponse.statusCode);
                    System.out.println("Error: = " + statusCode);
                }

                JSONObject errObj = null;
                System.out.println("Error: = " + errObj);

                // Show the error description from the response body
                if (error.networkResponse != null) {
                    try {
                        // The error body is decoded as UTF-8 and parsed as JSON. A toast appears
                        // only when it contains error_description; otherwise the exception is
                        // printed.
                        String responseBody = new String(error.networkResponse.data, "UTF-8");

                        JSONObject data = new JSONObject(responseBody);
                        String error_description = data.getString("error_description");
                        System.out.println("Error: = " + error_description);
                        gl.showToast(error_description);

                    } catch (UnsupportedEncodingException | JSONException errr) {
                        errr.printStackTrace();
                    }
                }
            }
        }, headers);

        // Each attempt waits 5000 ms, with Volley's default single retry and 1.0 backoff
        // multiplier. The retry timeout becomes 5000 + 5000 × 1.0 = 10000 ms.
        customRequestO.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        mQueue.add(customRequestO);
    }

    private void goToMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity instead of stacking
        // another one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_SECTION_I", EXTRA_SECTION_I);
        // EXTRA_SECTION_I is always sent, even when empty, but EXTRA_SECTION_ID is sent only when
        // set.
        if (!EXTRA_SECTION_ID.equals("")) intent.putExtra("EXTRA_SECTION_ID", EXTRA_SECTION_ID);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Finishing here means the back button from MainActivity does not return to this splash
        // screen.
        finish();
    }

}
