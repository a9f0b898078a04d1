/*
 * Shows every location of one discount category as clustered pins on a map, with a side drawer
 * menu for moving to the app's other screens. onCreate reads the category id and name from the
 * launching intent, builds the header, back button and drawer, then asks the map fragment for its
 * map. onMapReady wires a ClusterManager into the map, adds a "my location" marker, and posts one
 * catalog request whose response fills the cluster manager and fits the camera to the points. The
 * loading dialog and the request queue are shared between onMapReady and onStop, which tears both
 * down when the screen is hidden.
 */
package lv.alsaren.TrisPlusKarte;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import lv.alsaren.TrisPlusKarte.adapter.MenuAdapter;
import lv.alsaren.TrisPlusKarte.model.MenuItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be started with the EXTRA_CATEGORY_ID and EXTRA_CATEGORY_NAME string extras; without them
 * the request filters on an empty category and the header is blank.
 */
public class DiscountCategoryMapActivity extends FragmentActivity implements OnMapReadyCallback {

    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    Typeface font, font_regular, font_medium;
    MainApplication gl;
    Toolbar toolbar;
    ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mTitle;

    SpotsDialog dialog;

    /**
     * Default to empty strings so that a missing extra still leaves a non-null value for the
     * request parameters and the header text.
     */
    String EXTRA_CATEGORY_ID = "", EXTRA_LIST_ID = "", EXTRA_CATEGORY_NAME = "";
    private GoogleMap mMap;

    /**
     * Keyed by integer; the shown code only fills key 5, with the current-location marker.
     */
    private HashMap<Integer, Marker> visibleMarkers;
    private ClusterManager<StringClusterItem> mClusterManager;

    ContentValues cont_vals;
    /**
     * Remembers each coordinate pair already placed, keyed by the cleaned latitude string joined
     * to the cleaned longitude string, so later locations at the same spot can be nudged apart.
     */
    HashMap<String, String> check_loc;

    /**
     * The intent extras and the request queue are read before super.onCreate, so they are already
     * set by the time the layout and the map callback use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        visibleMarkers = new HashMap<>();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("EXTRA_CATEGORY_ID")) {
                EXTRA_CATEGORY_ID = extras.getString("EXTRA_CATEGORY_ID");
            }
            if (extras.containsKey("EXTRA_CATEGORY_NAME")) {
                EXTRA_CATEGORY_NAME = extras.getString("EXTRA_CATEGORY_NAME");
            }

        }

        System.out.println("EXTRA_CATEGORY_NAME = " + EXTRA_CATEGORY_NAME);

        gl = (MainApplication) getApplicationContext();

        font = Typeface.createFromAsset(getAssets(), "catal.ttf");
        font_regular = Typeface.createFromAsset(getAssets(), "FiraSans-Regular.ttf");
        font_medium = Typeface.createFromAsset(getAssets(), "FiraSans-Medium.ttf");

        // The same queue is later used by onMapReady to send the request and by onStop to cancel
        // requests tagged "".
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        check_loc = new HashMap<>();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_category_map);

        TextView tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText(EXTRA_CATEGORY_NAME);

        Button but_back = (Button) findViewById(R.id.but_back);
        but_back.setVisibility(View.VISIBLE);
        but_back.setTypeface(font);
        // The back button shows a glyph from the icon font set just above, so the text only
        // renders correctly with that typeface.
        but_back.setText("\uE809");
        but_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously; everything that needs the GoogleMap, including the data
        // request, waits for onMapReady.
        mapFragment.getMapAsync(DiscountCategoryMapActivity.this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);

        Button but_open = (Button) findViewById(R.id.but_open);
        but_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // The second constructor argument is the id the click switch below tests; rows with id 0
        // match no case, so clicking them does nothing.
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

        MenuAdapter adapter = new MenuAdapter(DiscountCategoryMapActivity.this, menu_list);
        // This local ListView hides the LinearLayout field of the same name; the drawer's rows
        // live in this list inside that layout.
        ListView mDrawerList = (ListView) findViewById(R.id.lv_drawer_list);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("xxx = " + menu_list.get(position).getId());
                final DiscountCategoryMapActivity activity = DiscountCategoryMapActivity.this;

                switch (menu_list.get(position).getId()) {
                    case 1:
                        Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent1);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    case 2:
                        Intent intent2 = new Intent(getApplicationContext(), MyListActivity.class);
                        startActivity(intent2);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    case 3:
                        // Catalog, news and nearest screens need both a connection and a login:
                        // with an empty access token the user is sent to IntroActivity with a
                        // section index ("0", "3" or "1") and this screen is finished.
                        if (InternetConnection.checkConnection(activity)) {
                            if (gl.access_token.equals("")) {
                                Intent intent3 = new Intent(getApplicationContext(), IntroActivity.class);
                                intent3.putExtra("EXTRA_SECTION_I", "0");
                                startActivity(intent3);
                                finish();
                            } else {
                                Intent intent3 = new Intent(getApplicationContext(), DiscountCatalogActivity.class);
                                startActivity(intent3);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        } else {
                            gl.needInternetAlert(activity);
                        }
                        break;
                    case 4:
                        if (InternetConnection.checkConnection(activity)) {
                            if (gl.access_token.equals("")) {
                                Intent intent4 = new Intent(getApplicationContext(), IntroActivity.class);
                                intent4.putExtra("EXTRA_SECTION_I", "3");
                                startActivity(intent4);
                                finish();
                            } else {
                                Intent intent4 = new Intent(getApplicationContext(), NewsListActivity.class);
                                startActivity(intent4);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        } else {
                            gl.needInternetAlert(activity);
                        }
                        break;
                    case 5:
                        if (InternetConnection.checkConnection(activity)) {
                            if (gl.access_token.equals("")) {
                                Intent intent5 = new Intent(getApplicationContext(), IntroActivity.class);
                                intent5.putExtra("EXTRA_SECTION_I", "1");
                                startActivity(intent5);
                                finish();
                            } else {
                                Intent intent5 = new Intent(getApplicationContext(), NearestActivity.class);
                                startActivity(intent5);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        } else {
                            gl.needInternetAlert(activity);
                        }
                        break;
                    case 6:
                        if (InternetConnection.checkConnection(activity)) {
                            // Opens the application form in an external viewer, only when a
                            // connection is present.
                            Intent intent6 = new Intent(Intent.ACTION_VIEW);
                            intent6.setData(Uri.parse("https://application-form.example/Portal/Login"));
                            startActivity(intent6);
                        } else {
                            gl.needInternetAlert(activity);
                        }
                        break;
                    case 7:
                        Intent intent7 = new Intent(getApplicationContext(), About3PlusFamilyCardActivity.class);
                        startActivity(intent7);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    case 8:
                        // Opens the store page without a connection check.
                        Intent intent8 = new Intent(Intent.ACTION_VIEW);
                        intent8.setData(Uri.parse("https://play.google.com/store"));
                        startActivity(intent8);
                        break;
                }
            }
        });

        setupDrawerToggle();
    }

    /**
     * Uses the same slide-back animation as the header back button.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Hides the loading dialog so it does not outlive the window, and cancels pending requests
     * tagged ""; a response arriving afterwards finds dialog null and skips hiding it.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }

        if (mQueue != null) {
            mQueue.cancelAll("");
        }
    }

    /**
     * Only stores the title; nothing is shown on screen.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    /**
     * Relies on setupDrawerToggle having run in onCreate, since mDrawerToggle is created there.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    void setupToolbar() {
    }

    /**
     * Builds the toggle that links the drawer layout with the toolbar field and both open and
     * close descriptions set to the app name, then syncs its indicator state.
     */
    void setupDrawerToggle() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.app_name, R.string.app_name);
        mDrawerToggle.syncState();
    }

    private RequestQueue mQueue;

    /**
     * Runs once the map is ready and does all map setup and the data load, in an order that
     * matters: the cluster manager must receive camera-idle, marker-click and info-window-click
     * events from the map before any items are added.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);

        // Cleared so that duplicate detection only counts locations from this request.
        check_loc.clear();

        mClusterManager = new ClusterManager<>(DiscountCategoryMapActivity.this, mMap);
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);

        LayoutInflater inflater = LayoutInflater.from(DiscountCategoryMapActivity.this);

        // The custom info window layout is attached to the cluster manager's marker collection,
        // and the map is then given the MarkerManager, which hands each info window request to the
        // collection that owns the marker.
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new CustomInfoViewAdapter(inflater));

        mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());

        // Item tags have the form "CompanyId:Id", built when items are added; for a tag "12:345"
        // this opens DiscountLocationActivity with discount id "12" and location id "345".
        mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<StringClusterItem>() {
            @Override
            public void onClusterItemInfoWindowClick(StringClusterItem item) {
                String mapTag = item.tag;
                String[] tagArray = mapTag.split(":");
                String discId = tagArray[0];
                String locId = tagArray[1];
                System.out.println("xxx = " + discId + " - " + locId);

                Intent intent = new Intent(getBaseContext(), DiscountLocationActivity.class);
                intent.putExtra("EXTRA_DISCOUNT_ID", discId);
                intent.putExtra("EXTRA_LOCATION_ID", locId);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        mMap.setOnInfoWindowClickListener(mClusterManager);

        // Shown here and hidden by both the success and the error listener.
        dialog = new SpotsDialog(DiscountCategoryMapActivity.this, gl.getStr(DiscountCategoryMapActivity.this, "text_Loading"));
        dialog.show();
        // Asks for the first 9999 entries of the category at offset 0 with an empty search, which
        // in practice fetches the whole category in one page.
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("category", EXTRA_CATEGORY_ID);
        jsonParams.put("pageSize", "9999");
        jsonParams.put("pagingOffset", "0");
        jsonParams.put("searchQuery", "");

        System.out.println("jsonParams = " + jsonParams);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + gl.access_token);

        System.out.println("headers = " + headers.keySet());

        // If building the query fails, the exception is only printed and the request goes to an
        // empty URL.
        String URL = "";
        try {
            cont_vals = new ContentValues();
            // An empty ContentValues is passed, so any query string comes only from what getQuery
            // adds for no values.
            URL = gl.api_root + "/api/ApiCatalog/GetList" + gl.getQuery(cont_vals);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        System.out.println("URL = " + URL);

        // Collects every placed pin so the camera can be fitted to them after the loop; the
        // current-location marker is not included.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Added straight to the map rather than to the cluster manager, so it is never merged into
        // a cluster, and its z-index of 1 draws it above the default-level cluster markers.
        Marker mark_now = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(gl.act_latitude, gl.act_longitude))
                .title(getString(R.string.text_My_location))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                .zIndex(1f)
        );
        visibleMarkers.put(5, mark_now);

        CustomRequestO sr = new CustomRequestO(Request.Method.POST, URL, jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("response = " + response);
                        try {
                            // Each discount in "List" carries its own "Locations" array; one
                            // cluster item is added per location, titled with the discount name
                            // and described by the location address.
                            JSONArray jAr_discounts = response.getJSONArray("List");

                            System.out.println("response = " + jAr_discounts.length());

                            for (int i = 0; i < jAr_discounts.length(); i++) {
                                JSONObject rec = jAr_discounts.getJSONObject(i);
                                System.out.println("response = " + rec);
                                JSONArray jsarr = rec.getJSONArray("Locations");

                                for (int j = 0; j < jsarr.length(); j++) {
                                    JSONObject rec_loc = (JSONObject) jsarr.get(j);
                                    System.out.println("xxx === " + rec_loc);

                                    double x;
                                    double y;
                                    String latitude = rec_loc.getString("Latitude");
                                    String longitude = rec_loc.getString("Longitude");

                                    // Cleans a coordinate string: after removeFromEnd and
                                    // trimming, anything from the last space on is dropped and a
                                    // decimal comma becomes a dot, so "56,95 N" becomes "56.95".
                                    latitude = gl.removeFromEnd(latitude).trim();
                                    int lastSpace = latitude.lastIndexOf(" ");
                                    if (lastSpace >= 0) {
                                        latitude = latitude.substring(0, lastSpace);
                                    }

                                    longitude = gl.removeFromEnd(longitude).trim();
                                    lastSpace = longitude.lastIndexOf(" ");
                                    if (lastSpace >= 0) {
                                        longitude = longitude.substring(0, lastSpace);
                                    }

                                    latitude = latitude.replace(",", ".");
                                    longitude = longitude.replace(",", ".");

                                    System.out.println(latitude + " = " + longitude);

                                    // Skips a location unless both cleaned values are non-empty
                                    // and contain a dot; a whole-number value such as "57" is
                                    // therefore left off the map.
                                    if (!latitude.equals("") && latitude.contains(".") && !longitude.equals("") && longitude.contains(".")) {

                                        // The key is checked against the unshifted strings, and
                                        // shifted copies are not stored, so every later duplicate
                                        // of a spot is compared with the first pin placed there.
                                        if (check_loc.containsKey(latitude + longitude)) {
                                            // Same coordinates already used: shift slightly so markers don't overlap
                                            System.out.println("xxx == GEN NEW");
                                            Random rn = new Random();
                                            // nextInt(7) gives 0 to 6 and subtracting 3 gives -3
                                            // to 3, so the offset is at most 0.0003 degrees; a
                                            // shift of 5 turns latitude 56.95 into 56.9502.
                                            int latShift = rn.nextInt(7);
                                            latShift -= 3;
                                            x = Double.parseDouble(latitude) + (latShift * 0.0001);

                                            Random rn2 = new Random();
                                            int lngShift = rn2.nextInt(7);
                                            lngShift -= 3;
                                            y = Double.parseDouble(longitude) + (lngShift * 0.0001);

                                            try {
                                                builder.include(new LatLng(x, y));
                                                // The item tag joins CompanyId and Id with a colon,
                                                // the format the info window click handler splits.
                                                mClusterManager.addItem(new StringClusterItem(rec.getString("Name"), rec_loc.getString("Address"), rec_loc.getString("CompanyId") + ":" + rec_loc.getString("Id"), new LatLng(x, y)));
                                            } catch (NumberFormatException ignored) {

                                            }


                                        } else {
                                            try {
                                                x = Double.parseDouble(latitude);
                                                y = Double.parseDouble(longitude);

                                                builder.include(new LatLng(x, y));
                                                mClusterManager.addItem(new StringClusterItem(rec.getString("Name"), rec_loc.getString("Address"), rec_loc.getString("CompanyId") + ":" + rec_loc.getString("Id"), new LatLng(x, y)));
                                                // Only a pin placed at its unshifted position
                                                // records its coordinates here.
                                                check_loc.put(latitude + longitude, latitude + longitude);
                                            } catch (NumberFormatException ignored) {

                                            }
                                        }

                                    }
                                }

                            }
                            // build() throws when no points were included, for example when the
                            // category has no usable locations; that case is swallowed and the
                            // camera stays where it was.
                            try {
                                LatLngBounds bounds = builder.build();
                                // The 150 px padding keeps pins at the edge of the bounds clear of
                                // the map border.
                                int padding = 150;
                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                                mMap.moveCamera(cu);
                            } catch (Exception ignored) {
                            }
                            // Triggers clustering for all items added above; without it the items
                            // would not be drawn until the next camera-idle event.
                            mClusterManager.cluster();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The dialog is hidden even when JSON parsing failed part way, so pins
                        // added before the failure stay on the map.
                        if (dialog != null) dialog.hide();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                            String statusCode = String.valueOf(error.networkResponse.statusCode);
                            System.out.println("Error: = " + statusCode);
                        }
                        String json = null;
                        System.out.println("Error: = " + json);

                        // Reads the error body as UTF-8 JSON and shows its error_description as a
                        // toast; a body that is not JSON or lacks that key only prints a stack
                        // trace and shows nothing.
                        if (error.networkResponse != null) {
                            String responseBody = null;
                            try {
                                responseBody = new String(error.networkResponse.data, "UTF-8");
                                JSONObject jError = new JSONObject(responseBody);
                                String error_desc = jError.getString("error_description");
                                System.out.println("Error: = " + error_desc);

                                gl.showToast(error_desc);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Hides rather than dismisses; onStop dismisses it and clears the field.
                        if (dialog != null) dialog.hide();
                    }
                }, headers);
        // Each attempt waits up to 5000 ms, with Volley's default retry count and backoff
        // multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(sr);
    }
}
