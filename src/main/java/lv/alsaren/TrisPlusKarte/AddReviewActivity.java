/*
 * Lets the user write a review and posts it to the catalog API through Volley. onCreate takes the
 * discount and location ids from the intent extras and wires two buttons: Cancel, which just
 * finishes, and Post, which copies the text, clears the field, calls post() and finishes at once
 * without waiting for the reply. post() shows a progress dialog and sends the ids and text as
 * request parameters with a bearer-token header. On success it sets review_sent on the shared
 * MainApplication; on failure it toasts the server's error_description when there is one. onStop
 * dismisses the dialog and cancels queued requests tagged with the empty string.
 */
package lv.alsaren.TrisPlusKarte;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddReviewActivity extends AppCompatActivity

{
    EditText et_review;
    /**
     * Filled from the text field when Post is pressed, and read by post() as the review parameter.
     */
    String review_msg = "";
    /**
     * Both stay empty strings when the intent has no extras or lacks the key, and are then sent as
     * an empty companyId or locationId.
     */
    String EXTRA_DISCOUNT_ID = "", EXTRA_LOCATION_ID = "";
    MainApplication gl;
    private RequestQueue mQueue;
    ContentValues cont_vals;
    /**
     * Progress dialog created by post(); it is set to null after dismissal so that the success
     * handler and onStop skip it.
     */
    SpotsDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            if (extras.containsKey("EXTRA_DISCOUNT_ID"))
            {
                EXTRA_DISCOUNT_ID = extras.getString("EXTRA_DISCOUNT_ID");
            }

            if (extras.containsKey("EXTRA_LOCATION_ID"))
            {
                EXTRA_LOCATION_ID = extras.getString("EXTRA_LOCATION_ID");
            }
        }

        gl = (MainApplication) this.getApplicationContext();
        // Requests go to the app-wide queue from VolleySingleton rather than to a queue owned by
        // this activity.
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_review);

        et_review = (EditText) findViewById(R.id.et_review);

        Button but_cancel = (Button) findViewById(R.id.but_cancel);
        but_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();

            }
        });
        Button but_post = (Button) findViewById(R.id.but_post);
        but_post.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty field makes Post do nothing; text made only of spaces is not empty, so
                // it is posted.
                if (!et_review.getText().toString().equals(""))
                {
                    try
                    {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // getCurrentFocus can return null when no view has focus; the empty catch
                        // swallows the resulting exception so posting still goes ahead.
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception ex)
                    {
                    }

                    review_msg = et_review.getText().toString();
                    et_review.setText("");
                    // post() only queues the request, so finish() runs before any reply arrives.
                    post();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
        if (mQueue != null)
        {
            // Volley's cancelAll(tag) cancels only the requests whose tag equals the given object,
            // which here is the empty string.
            mQueue.cancelAll("");
        }
    }

    private void post()
    {

        // The progress text comes from gl.getStr with the key text_Sending.
        dialog = new SpotsDialog(this, gl.getStr(this, "text_Sending"));
        dialog.show();

        String url = "";


        Map<String, String> jsonParams = new HashMap<String, String>();

        jsonParams.put("companyId", EXTRA_DISCOUNT_ID);
        jsonParams.put("locationId", EXTRA_LOCATION_ID);
        jsonParams.put("review", review_msg);

        System.out.println("jsonParams = " + jsonParams);

        Map<String, String> headers = new HashMap<String, String>();
        // The token goes in the Authorization header as a bearer credential; an empty token still
        // produces the header "Bearer ".
        headers.put("Authorization", "Bearer " + gl.access_token);
        System.out.println("headers = " + headers.keySet());
        try
        {
            cont_vals = new ContentValues();
            // If either exception is caught, its stack trace is printed and url keeps its initial
            // empty value.
            url = gl.api_root + "/api/ApiCatalog/AddReview" + gl.getQuery(cont_vals);
        } catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        System.out.println("URL = " + url);

        CustomRequestS customRequestS = new CustomRequestS(com.android.volley.Request.Method.POST, url, jsonParams,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        System.out.println("response = " + response);

                        if (dialog != null)
                        {
                            dialog.dismiss();
                            dialog = null;
                        }

                        // Flag on the shared application object recording that the review went
                        // through; it is set even after this activity has finished.
                        gl.review_sent = true;
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        String json;
                        String RespHeaders = null;
                        String StatusCode;

                        if (error.networkResponse != null)
                        {
                            StatusCode = String.valueOf(error.networkResponse.statusCode);

                            System.out.println("Error: = " + StatusCode);
                        }

                        System.out.println("Error: = " + RespHeaders);

                        json = null;
                        if (error.networkResponse != null)
                        {
                            try
                            {
                                // The error body is decoded as UTF-8 and parsed as JSON; a body
                                // that is not JSON, or that lacks error_description, lands in the
                                // JSONException catch and no toast appears.
                                json = new String(error.networkResponse.data, "UTF-8");

                                JSONObject jsonStr = new JSONObject(json);
                                String err_desc = jsonStr.getString("error_description");
                                System.out.println("Error: = " + err_desc);

                                gl.showToast(err_desc);

                            } catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // hide() leaves the dialog referenced, unlike the success path, so a later
                        // onStop still finds it non-null and dismisses it.
                        if (dialog != null) dialog.hide();
                    }
                }, headers);

        // Each attempt times out after 5000 ms; the retry count and the backoff multiplier use
        // Volley's defaults.
        customRequestS.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mQueue.add(customRequestS);
    }


}
