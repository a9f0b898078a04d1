/*
 * Shows the list of places tied to one discount, whose id arrives in the EXTRA_DISCOUNT_ID intent
 * extra, and a side drawer of navigation links. onCreate loads fonts and wires the back button,
 * the place list and the drawer, then calls loadList. loadList sends one authenticated GET through
 * the shared Volley queue while a progress dialog is shown. The response callback parses each
 * location's coordinates, measures the distance from the position stored on the application
 * object, sorts the results and fills the list that backs the adapter. The dialog field is shared
 * by the callbacks and the lifecycle methods, so each of them checks it for null before use.
 */
package lv.alsaren.TrisPlusKarte;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lv.alsaren.TrisPlusKarte.adapter.LocationListAdapter;
import lv.alsaren.TrisPlusKarte.adapter.MenuAdapter;
import lv.alsaren.TrisPlusKarte.model.DiscountItem;
import lv.alsaren.TrisPlusKarte.model.ListL;
import lv.alsaren.TrisPlusKarte.model.MenuItem;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationsActivity  extends AppCompatActivity {
    /**
     * Request queue taken from VolleySingleton; loadList adds to it and onStop cancels from it.
     */
    private RequestQueue mQueue;
    /**
     * Backing list handed to the LocationListAdapter; only the response callback appends to it,
     * and the item click listener reads it by position.
     */
    ArrayList<DiscountItem> list = new ArrayList<>();
    LocationListAdapter adapter;
    MainApplication gl;
    ListView lv_list;
    /**
     * Progress dialog created on each loadList call; it is set to null by onStop, or by onResume
     * once it has been hidden.
     */
    SpotsDialog dialog;
    /**
     * Holds the query parameters that loadList turns into the request URL.
     */
    ContentValues cont_vals;
    /**
     * Fonts read from assets in onCreate; font draws the back button glyph and font_medium draws
     * the header.
     */
    Typeface font, font_regular, font_medium;

    /* Navigation drawer */
    private CharSequence mTitle;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    ActionBarDrawerToggle mDrawerToggle;
    Toolbar toolbar;

    /**
     * Stays null when the starting intent carries no extras.
     */
    String discount_id;

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        if (getIntent().getExtras() != null) {
            discount_id = getIntent().getStringExtra("EXTRA_DISCOUNT_ID");
        }

        // Application object holding the access token, API root, current coordinates and the
        // review flag used below.
        gl = ((MainApplication) getApplicationContext());

        font = Typeface.createFromAsset(getAssets(), "catal.ttf");
        font_regular = Typeface.createFromAsset(getAssets(), "FiraSans-Regular.ttf");
        font_medium = Typeface.createFromAsset(getAssets(), "FiraSans-Medium.ttf");

        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        //Fix screen orientation
        if (!gl.isTablet(this)) {
            // Phones are locked to portrait, while devices that gl.isTablet reports as tablets
            // keep free rotation; the request is made before super.onCreate and before the layout
            // is set.
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locations);

        Button but_back = (Button) findViewById(R.id.but_back);
        but_back .setVisibility(View.VISIBLE);
        but_back.setTypeface(font, Typeface.BOLD);
        but_back.setText("\uE809");
        but_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // The adapter keeps a reference to list, so rows added later appear after
        // notifyDataSetChanged without building a new adapter.
        adapter = new LocationListAdapter(this, list);
        lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

                // Navigation is attempted only with a connection; otherwise gl shows its alert and
                // no activity starts.
                if (InternetConnection.checkConnection(LocationsActivity.this)) {
                    System.out.println(list.get(pos).getCategoryId());

                    Intent i = new Intent(getBaseContext(), DiscountLocationActivity.class);
                    // Appending "" makes both extras strings, so a null discount_id is passed on
                    // as the text "null".
                    i.putExtra("EXTRA_DISCOUNT_ID", discount_id + "");
                    i.putExtra("EXTRA_LOCATION_ID", list.get(pos).getCategoryId() + "");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                } else {
                    gl.needInternetAlert(LocationsActivity.this);
                }
            }
        });


        TextView tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setTypeface(font_medium);
        // Placeholder header that the response replaces with the catalog's Name.
        tv_header.setText(R.string.text_menu_1);

        // Navigation drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);

        // Menu open button
        Button but_open = (Button) findViewById(R.id.but_open);
        but_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // Drawer entries; the click listener switches on each entry's getId(), and an entry whose
        // id is outside 1 to 8 does nothing when tapped.
        final ArrayList<MenuItem> menu_list = new ArrayList<>();
        menu_list.add(new MenuItem(3, 0, "", R.mipmap.family, ""));
        menu_list.add(new MenuItem(1, 1, getString(R.string.menu_home), R.mipmap.home_3x, "5d0621"));
        menu_list.add(new MenuItem(1, 2, getString(R.string.menu_my_list), R.mipmap.save_3x, "5d0621"));
        menu_list.add(new MenuItem(0, 0, "", "", ""));
        menu_list.add(new MenuItem(11, 3, getString(R.string.menu_discount_list), R.mipmap.shopping_cart_2_green, "5cab81"));
        menu_list.add(new MenuItem(1, 4, getString(R.string.menu_news), R.mipmap.megaphone_2, "5d0621"));
        menu_list.add(new MenuItem(12, 5, getString(R.string.menu_nearest), R.mipmap.location_2_orange, "f1592a"));
        menu_list.add(new MenuItem(0, 0, "", "", ""));
        menu_list.add(new MenuItem(1, 6, getString(R.string.menu_applay), R.mipmap.card_2, "5d0621"));
        menu_list.add(new MenuItem(1, 7, getString(R.string.menu_about), R.mipmap.info, "5d0621"));
        menu_list.add(new MenuItem(1, 8, getString(R.string.menu_vote), R.mipmap.star_half_filled, "5d0621"));
        menu_list.add(new MenuItem(2, 0, getString(R.string.App_version) + ": 1.2.32", "", "5d0621"));

        final MenuAdapter m_adapter = new MenuAdapter(this, menu_list);
        // This local ListView hides the mDrawerList field, which keeps the LinearLayout drawer
        // container.
        ListView mDrawerList = (ListView) findViewById(R.id.lv_drawer_list);
        mDrawerList.setAdapter(m_adapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("xxx = " + menu_list.get(position).getId());
                switch (menu_list.get(position).getId()) {

                    // Opens MainActivity without finishing this activity, using the backward slide
                    // animation.
                    case 1:
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;

                    case 2:
                        Intent i2 = new Intent(getApplicationContext(), MyListActivity.class);
                        startActivity(i2);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;

                    // Cases 3, 4 and 5 share one pattern: with a connection but an empty access
                    // token, IntroActivity opens with a section index ("0", "3" or "1") and this
                    // activity finishes; with a token, the section's own activity opens on top.
                    case 3:
                        if (InternetConnection.checkConnection(LocationsActivity.this)) {
                            if (gl.access_token.equals("")) {
                                Intent i3 = new Intent(getApplicationContext(), IntroActivity.class);
                                i3.putExtra("EXTRA_SECTION_I", "0");
                                startActivity(i3);
                                finish();
                            }
                            else {
                                Intent i3 = new Intent(getApplicationContext(), DiscountCatalogActivity.class);
                                startActivity(i3);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                        else {
                            gl.needInternetAlert(LocationsActivity.this);
                        }
                        break;

                    case 4:
                        if (InternetConnection.checkConnection(LocationsActivity.this)) {
                            if (gl.access_token.equals("")) {
                                Intent i3 = new Intent(getApplicationContext(), IntroActivity.class);
                                i3.putExtra("EXTRA_SECTION_I", "3");
                                startActivity(i3);
                                finish();
                            }
                            else {
                                Intent i3 = new Intent(getApplicationContext(), NewsListActivity.class);
                                startActivity(i3);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                        else {
                            gl.needInternetAlert(LocationsActivity.this);
                        }
                        break;

                    case 5:
                        if (InternetConnection.checkConnection(LocationsActivity.this)) {
                            if (gl.access_token.equals("")) {
                                Intent i3 = new Intent(getApplicationContext(), IntroActivity.class);
                                i3.putExtra("EXTRA_SECTION_I", "1");
                                startActivity(i3);
                                finish();
                            }
                            else {
                                Intent i3 = new Intent(getApplicationContext(), NearestActivity.class);
                                startActivity(i3);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                        else {
                            gl.needInternetAlert(LocationsActivity.this);
                        }
                        break;

                    // Opens the sign-up web page in whatever app handles ACTION_VIEW, only when a
                    // connection exists.
                    case 6:
                        if (InternetConnection.checkConnection(LocationsActivity.this)) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse("https://signup-portal.example/Portal/Login"));
                            startActivity(browserIntent);
                        }
                        else {
                            gl.needInternetAlert(LocationsActivity.this);
                        }

                        break;

                    case 7:
                        Intent i7 = new Intent(getApplicationContext(), About3PlusFamilyCardActivity.class);
                        startActivity(i7);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;

                    // Opens the URL from the play_google_url string resource; unlike case 6, no
                    // connection check is made.
                    case 8:
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(getApplicationContext().getString(R.string.play_google_url)));
                        startActivity(browserIntent);
                        break;
                }
            }
        });

        // Needs mDrawerLayout assigned above, and mDrawerToggle must exist before onPostCreate
        // calls syncState on it.
        setupDrawerToggle();

        // Runs last, after the adapter is attached, so the response fills a list already bound to
        // the ListView.
        loadList();
    }

    /**
     * Requests {api_root}/api/ApiCatalog/GetById plus the query from gl.getQuery with id set to
     * discount_id, sending a Bearer token header. Success fills list, and an error toasts the
     * server's error_description. Both paths only hide the dialog, leaving onResume or onStop to
     * release it.
     */
    private void loadList() {
        dialog = new SpotsDialog (this, gl.getStr(this, "text_Loading"));
        dialog.show();

        // Stays empty; it is only passed to CustomRequestO along with the GET.
        Map<String, String> jsonParams = new HashMap<>();
        System.out.println("jsonParams = " + jsonParams);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + gl.access_token);
        System.out.println("headers = " + headers.keySet());

        // If building the query throws, url stays empty and the request is still queued with that
        // value.
        String url = "";

        try {
            cont_vals = new ContentValues();

            cont_vals.put("id", discount_id);
            url = gl.api_root + "/api/ApiCatalog/GetById" + gl.getQuery(cont_vals);
        } catch (Resources.NotFoundException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        System.out.println("URL = " + url);

        final CustomRequestO request = new CustomRequestO (Request.Method.GET, url, jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse (JSONObject response) {
                        System.out.println("response = " + response);

                        try {
                            TextView tv_header = (TextView) findViewById(R.id.tv_header);
                            tv_header.setTypeface(font_medium);
                            // The catalog Name becomes the header and also the name stored on
                            // every row below.
                            tv_header.setText(response.getString("Name"));

                            // LogoUrl is appended to api_root, and the same logo is given to every
                            // row.
                            String logo = gl.api_root + response.getString("LogoUrl");

                            System.out.println(gl.act_latitude + " = " + gl.act_longitude);

                            ArrayList<ListL> loc_list = new ArrayList<>();

                            JSONArray loc = response.getJSONArray("Locations");
                            for (int i = 0; i < loc.length(); i++) {
                                JSONObject lloc = loc.getJSONObject(i);
                                System.out.println("loc = " + lloc);

                                String loc_latitude = lloc.getString("Latitude");
                                String loc_longitude = lloc.getString("Longitude");

                                // Example after removeFromEnd: "56,9496 N" becomes "56.9496 N",
                                // its last space sits at index 7, and the result "56.9496" has one
                                // dot and passes the check below; a value with no space is kept
                                // whole.
                                String latitude = gl.removeFromEnd(loc_latitude);
                                String longitude = gl.removeFromEnd(loc_longitude);

                                // Use "." as decimal separator and drop anything after the last space
                                latitude = latitude.replace(",", ".");
                                longitude = longitude.replace(",", ".");
                                latitude = latitude.trim();
                                int idx = latitude.lastIndexOf(" ");
                                if (idx >= 0) {
                                    latitude = latitude.substring(0, idx);
                                }
                                longitude = longitude.trim();
                                idx = longitude.lastIndexOf(" ");
                                if (idx >= 0) {
                                    longitude = longitude.substring(0, idx);
                                }

                                // Only locations with exactly one dot in both strings get a
                                // distance; for example "56.94.96" (two dots) or "57" (none) drops
                                // the location without a message.
                                int lat_np = StringUtils.countMatches(latitude, ".");
                                int lon_np = StringUtils.countMatches(longitude, ".");

                                // Only when both coordinates are JSON null is the place kept
                                // without measurement, with empty distance text and 0 as its
                                // number; if just one is null, the dot check below decides.
                                if (lloc.isNull("Latitude") && lloc.isNull("Longitude")) {
                                    loc_list.add(new ListL(response.getString("Name"),
                                            latitude, longitude, lloc.getString("Address"),
                                            lloc.getInt("CompanyId"), lloc.getInt("Id"), "", 0));

                                } else {
                                    if (lat_np == 1 && lon_np == 1) {
                                        // Double.parseDouble can still reject a one-dot string
                                        // such as "5a.1"; the NumberFormatException is caught
                                        // below and only that location is dropped.
                                        try {
                                            Location locationA = new Location("");
                                            locationA.setLatitude(Double.parseDouble(latitude));
                                            locationA.setLongitude(Double.parseDouble(longitude));

                                            Location locationB = new Location("");
                                            locationB.setLatitude(gl.act_latitude);
                                            locationB.setLongitude(gl.act_longitude);

                                            float distance = locationA.distanceTo(locationB);
                                            // distanceTo gives metres. Example: 1234.6 m rounds to
                                            // d_res 1235, and the text is "%.2f" of 1.2346 km,
                                            // which gives "1.23"; String.format uses the default
                                            // locale, so the separator may be a comma.
                                            int d_res = Math.round(distance);

                                            loc_list.add(new ListL(
                                                    response.getString("Name"),
                                                    latitude, longitude, lloc.getString("Address"),
                                                    lloc.getInt("CompanyId"), lloc.getInt("Id"),
                                                    String.format("%.2f", distance / 1000), d_res));
                                        } catch (NumberFormatException ex) {
                                            System.out.println("variable did not contain a valid double");
                                        }
                                    }
                                }
                            }

                            System.out.println("RollNum Sorting:");

                            // The order comes from the ListL.Locdistance comparator, and places
                            // kept without coordinates take part with a distance of 0.
                            Collections.sort(loc_list, ListL.Locdistance);

                            // Only the first 10 entries in sorted order reach list; the loop still
                            // walks the rest without adding them.
                            int idx = 0;
                            for (ListL rn : loc_list) {
                                if (idx < 10) {
                                    System.out.println("aaa = " + rn.getColor() + " = " + rn.getDistance());
                                    list.add(new DiscountItem(rn.getLocationId(), rn.getcName(),
                                            rn.getColor(), rn.getCompanyId(), rn.getAddress(),
                                            logo, 0, rn.getDistance(), 0));
                                    idx++;
                                }
                            }

                            System.out.println(list);

                            // Volley delivers this callback on the main thread, so the adapter can
                            // be notified here directly.
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            // A missing key throws out of the parse before any row reaches list,
                            // so the screen stays empty; the dialog is still hidden below.
                            e.printStackTrace();
                        }

                        // onStop dismisses the dialog and sets it to null (onResume too, once it
                        // is hidden), so a late response must not assume the dialog still exists.
                        if (dialog != null) {
                            dialog.hide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // networkResponse is null when no HTTP response arrived, for example on a timeout,
                // so only a server reply is logged and parsed.
                if (error.networkResponse != null) {
                    String statusCode = String.valueOf(error.networkResponse.statusCode);
                    System.out.println("Error: = " + statusCode);
                }

                String someRes = null;
                System.out.println("Error: = " + someRes);

                if (error.networkResponse != null) {
                    try {
                        String body = null;
                        //get response body and parse with appropriate encoding
                        body = new String(error.networkResponse.data, "UTF-8");

                        // The body is decoded as UTF-8 and must be JSON with an error_description
                        // field; otherwise only a stack trace is printed and no toast is shown.
                        JSONObject responsObj = new JSONObject(body);
                        String error_description = responsObj.getString("error_description");

                        System.out.println("Error: = " + error_description);

                        gl.showToast(error_description);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // As on the success path, the dialog is only hidden here and released later by
                // onResume or onStop.
                if (dialog != null) {
                    dialog.hide();
                }
            }
        }, headers);

        // Each attempt waits up to 5000 ms, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mQueue.add(request);
    }


    /**
     * Back behaves like the back button: finish with the reverse slide animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onStop(){
        // Dismissing the dialog and setting it to null makes late callbacks skip it; cancelAll("")
        // cancels queued requests whose tag equals "".
        super.onStop();
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }

        if(mQueue != null){
            mQueue.cancelAll("");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // A hidden dialog means the response has already arrived, so it is released here; a dialog
        // still showing is left for the pending request.
        if(dialog != null && !dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;

        }

        // The flag is cleared after gl.reviewSent runs, so the notice is shown once and not again
        // on the next resume.
        if (gl.review_sent) {
            gl.reviewSent(LocationsActivity.this);
            gl.review_sent = false;
        }
    }

    /* Navigation drawer */
    @Override
    public void setTitle(CharSequence title) {
        // Stores the title and shows it on the support action bar.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate (Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the state restore makes the drawer indicator match whether the drawer is
        // open.
        mDrawerToggle.syncState();
    }

    void setupToolbar () {
    }

    void setupDrawerToggle () {
        // Builds the toggle from mDrawerLayout and the toolbar field, with app_name used for both
        // the open and close descriptions.
        mDrawerToggle = new ActionBarDrawerToggle (this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerToggle.syncState();
    }
}
