/*
 * Loads one discount catalog entry from the server and shows its locations on a map, clustered,
 * next to the user's own position, with a side drawer for moving to the app's other screens.
 * onCreate reads the intent extras, sets up fonts, the back button and the drawer menu, and asks
 * the map fragment for its map. onMapReady then connects a ClusterManager to the map's camera,
 * marker and info-window callbacks and sends an authorized GET built from EXTRA_LIST_ID. The
 * response listener turns each location's coordinate strings into cluster items and fits the
 * camera to them and the user's marker. Tapping an item's info window opens the location screen
 * using the "CompanyId:Id" tag built during parsing.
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

import lv.alsaren.TrisPlusKarte.adapter.MenuAdapter;
import lv.alsaren.TrisPlusKarte.model.MenuItem;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountMapActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Set only in onMapReady. The request whose listener uses it is also sent from there, so it is
     * already set when that listener runs.
     */
    private GoogleMap mMap;
    /**
     * Each EXTRA_ field starts as "" and keeps that value when the intent lacks the key; of these,
     * only EXTRA_LIST_ID is read later, as the id in the request query.
     */
    String EXTRA_MAP_TYPE = "";
    String EXTRA_LIST_ID = "";
    String EXTRA_LOC_LAT = "";
    String EXTRA_LOC_LNG = "";
    String EXTRA_LOC_ADDR = "";
    ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private CharSequence mTitle;
    Toolbar toolbar;

    /**
     * Created in onMapReady and filled by the response listener; cluster() must be called after
     * items are added for them to be drawn.
     */
    private ClusterManager<StringClusterItem> mClusterManager;
    /**
     * Markers placed directly on the map, outside the cluster manager, whose positions are added
     * to the camera bounds; the shown code only ever stores the user's marker, under key 5.
     */
    private HashMap<Integer, Marker> visibleMarkers;

    /**
     * Shown when the request starts and hidden by either listener; onStop dismisses it and sets it
     * to null, which is why the listeners check for null first.
     */
    SpotsDialog dialog;
    /**
     * Application object that supplies the access token, API root, current coordinates, query
     * building and shared alerts and toasts.
     */
    MainApplication gl;
    Typeface font, font_regular, font_medium;
    /**
     * Holds the query parameters for the catalog request and is rebuilt each time onMapReady runs.
     */
    ContentValues cont_vals;

    /**
     * Shared queue from VolleySingleton, used to send the request and cancelled in onStop.
     */
    private RequestQueue mQueue;

    /**
     * Extras, fonts and the queue are loaded before super.onCreate; the layout is then inflated
     * and the back button, map fragment and drawer are wired. Loading the map finishes later, in
     * onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        visibleMarkers = new HashMap<>();

        // getExtras returns null when the intent carries no extras, and every EXTRA_ field then
        // keeps "".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("EXTRA_MAP_TYPE")) {
                EXTRA_MAP_TYPE = extras.getString("EXTRA_MAP_TYPE");
            }
            if (extras.containsKey("EXTRA_LIST_ID")) {
                EXTRA_LIST_ID = extras.getString("EXTRA_LIST_ID");
            }
            if (extras.containsKey("EXTRA_LOC_LAT")){
                EXTRA_LOC_LAT = extras.getString("EXTRA_LOC_LAT");
            }
            if (extras.containsKey("EXTRA_LOC_LNG")){
                EXTRA_LOC_LNG = extras.getString("EXTRA_LOC_LNG");
            }
            if (extras.containsKey("EXTRA_LOC_ADDR")){
                EXTRA_LOC_ADDR = extras.getString("EXTRA_LOC_ADDR");
            }
        }
        System.out.println("EXTRA_LIST_ID = " + EXTRA_LIST_ID);

        gl = (MainApplication) getApplicationContext();
        // The back button's text is drawn with this font, so that font must be set before the
        // text.
        font = Typeface.createFromAsset(getAssets(), "catal.ttf");
        font_regular = Typeface.createFromAsset(getAssets(), "FiraSans-Regular.ttf");
        font_medium = Typeface.createFromAsset(getAssets(), "FiraSans-Medium.ttf");

        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discount_map);

        Button btn_back = (Button) findViewById(R.id.but_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setTypeface(font);
        btn_back.setText("\uE809");
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While offline, the activity stays open and the app's shared alert is shown
                // instead. The system back key goes through onBackPressed and has no such check.
                if (InternetConnection.checkConnection(DiscountMapActivity.this)) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    gl.needInternetAlert(DiscountMapActivity.this);
                }
            }
        });

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Work that needs mMap, including the network request, cannot start until the fragment
        // calls onMapReady.
        mapFragment.getMapAsync(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);

        Button btn_open = (Button) findViewById(R.id.but_open);
        btn_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer opens from the left edge; its rows come from the ListView set up
                // below.
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // Left nav bar
        final ArrayList<MenuItem> menu_list = new ArrayList<>();
        // The second argument is the id the click handler switches on. Rows with id 0 (the header,
        // the separators and the version line) match no case, so tapping them does nothing.
        menu_list.add(new MenuItem(3, 0, "", R.mipmap.family, ""));
        menu_list.add(new MenuItem(1, 1, this.getString(R.string.menu_home), R.mipmap.home_3x, "5d0621"));
        menu_list.add(new MenuItem(1, 2, this.getString(R.string.menu_my_list), R.mipmap.save_3x, "5d0621"));
        // --
        menu_list.add(new MenuItem(0, 0, "", "", ""));
        // --
        menu_list.add(new MenuItem(11, 3, this.getString(R.string.menu_discount_list), R.mipmap.shopping_cart_2_green, "5cab81"));
        menu_list.add(new MenuItem(1, 4, this.getString(R.string.menu_news), R.mipmap.megaphone_2, "5d0621"));
        menu_list.add(new MenuItem(12, 5, this.getString(R.string.menu_nearest), R.mipmap.location_2_orange, "f1592a"));
        // --
        menu_list.add(new MenuItem(0, 0, "", "", ""));
        // --
        menu_list.add(new MenuItem(1, 6, this.getString(R.string.menu_applay), R.mipmap.card_2, "5d0621"));
        menu_list.add(new MenuItem(1, 7, this.getString(R.string.menu_about), R.mipmap.info, "5d0621"));
        menu_list.add(new MenuItem(1, 8, this.getString(R.string.menu_vote), R.mipmap.star_half_filled, "5d0621"));
        // --
        menu_list.add(new MenuItem(2, 0, this.getString(R.string.App_version) + ": 1.2.32", "", "5d0621"));

        MenuAdapter menuAdapter = new MenuAdapter(this, menu_list);
        ListView lvDrawerList = (ListView) findViewById(R.id.lv_drawer_list);
        lvDrawerList.setAdapter(menuAdapter);
        lvDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("xxx = " + menu_list.get(position).getId());

                final DiscountMapActivity activity = DiscountMapActivity.this;

                // Ids 1, 2 and 7 open local screens directly. Ids 3, 4 and 5 need a connection and
                // an access token, and without a token they open IntroActivity with section "0",
                // "3" or "1". Ids 6 and 8 open outside pages through ACTION_VIEW, and only 6 needs
                // a connection.
                switch (menu_list.get(position).getId()) {
                    case 1:
                        Intent menu_home = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(menu_home);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    case 2:
                        Intent menu_my_list = new Intent(getApplicationContext(), MyListActivity.class);
                        startActivity(menu_my_list);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    case 3:
                        if (InternetConnection.checkConnection(activity)) {
                            // With an empty access token the intro screen is opened with the
                            // section index, and this activity finishes so the back key does not
                            // return here.
                            if (gl.access_token.equals("")) {
                                Intent start_screen = new Intent(getApplicationContext(), IntroActivity.class);
                                start_screen.putExtra("EXTRA_SECTION_I", "0");
                                startActivity(start_screen);
                                finish();
                            } else {
                                Intent menu_discount_list = new Intent(getApplicationContext(), DiscountCatalogActivity.class);
                                startActivity(menu_discount_list);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        } else {
                            gl.needInternetAlert(activity);
                        }
                        break;
                    case 4:
                        if (InternetConnection.checkConnection(activity)) {
                            if (gl.access_token.equals("")) {
                                Intent start_screen = new Intent(getApplicationContext(), IntroActivity.class);
                                start_screen.putExtra("EXTRA_SECTION_I", "3");
                                startActivity(start_screen);
                                finish();
                            } else {
                                Intent menu_news = new Intent(getApplicationContext(), NewsListActivity.class);
                                startActivity(menu_news);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        } else {
                            gl.needInternetAlert(activity);
                        }
                        break;
                    case 5:
                        if (InternetConnection.checkConnection(activity)) {
                            if (gl.access_token.equals("")) {
                                Intent start_screen = new Intent(getApplicationContext(), IntroActivity.class);
                                start_screen.putExtra("EXTRA_SECTION_I", "1");
                                startActivity(start_screen);
                                finish();
                            } else {
                                Intent menu_nearest = new Intent(getApplicationContext(), NearestActivity.class);
                                startActivity(menu_nearest);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        } else {
                            gl.needInternetAlert(activity);
                        }
                        break;
                    case 6:
                        if (InternetConnection.checkConnection(activity)) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("https://portal.example/Portal/Login"));
                            startActivity(i);
                        } else {
                            gl.needInternetAlert(activity);
                        }
                        break;
                    case 7:
                        Intent menu_about = new Intent(getApplicationContext(), About3PlusFamilyCardActivity.class);
                        startActivity(menu_about);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    case 8:
                        Intent menu_vote = new Intent(Intent.ACTION_VIEW);
                        // The store page address comes from a string resource.
                        menu_vote.setData(Uri.parse(getApplicationContext().getString(R.string.play_google_url)));
                        startActivity(menu_vote);
                        break;
                }
            }
        });

        // The toggle must exist before onPostCreate, which calls syncState on it.
        setupDrawerToggle();
    }

    @Override
    public void onBackPressed() {
        // Back closes with the same slide animation as the back button, but skips its connection
        // check.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onStop() {
        // Stopping dismisses the loading dialog and cancels pending requests tagged "" on the
        // shared queue. With dialog set to null, a callback that arrives later skips hiding it.
        super.onStop();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (mQueue != null) {
            mQueue.cancelAll("");
        }
    }

    void setupToolbar(){
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only stores the title; super is not called, so the framework title is left unchanged.
        mTitle = title;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Aligns the drawer indicator with the drawer's restored open or closed state.
        mDrawerToggle.syncState();
    }

    void setupDrawerToggle(){
        // Links the drawer layout to its indicator; both accessibility descriptions use the app
        // name.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        //This is necessary to change the icon of the Drawer Toggle upon state change.
        mDrawerToggle.syncState();
    }

    /**
     * Runs once the map is ready. Clustering is wired into the map first, so the items added by
     * the response listener are handled by the manager.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mClusterManager = new ClusterManager<>(this, mMap);
        // The cluster manager needs camera-idle events to re-cluster when the zoom changes, and
        // marker clicks so that taps on clusters and items reach it.
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        // Cluster items use CustomInfoViewAdapter for their info windows. The map hands
        // info-window requests to the cluster manager's MarkerManager, which picks the adapter of
        // the collection that owns each marker.
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new CustomInfoViewAdapter(LayoutInflater.from(this)));
        mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());

        mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<StringClusterItem>() {
            @Override
            public void onClusterItemInfoWindowClick(StringClusterItem stringClusterItem) {

                // The tag is built as "CompanyId:Id" in the response listener, so it contains a
                // colon. For example, "12:345" opens company 12 at location 345.
                String[] parts = stringClusterItem.tag.split(":");
                String company_id = parts[0] ;
                String location_id = parts[1] ;

                System.out.println("xxx = " + company_id + " - " + location_id);

                Intent intent = new Intent(getBaseContext(), DiscountLocationActivity.class);
                intent.putExtra("EXTRA_DISCOUNT_ID", company_id);
                intent.putExtra("EXTRA_LOCATION_ID", location_id);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

        // Info-window taps must also be sent to the cluster manager for the item listener above to
        // fire.
        mMap.setOnInfoWindowClickListener(mClusterManager);

        // The loading label is looked up by key through the app object.
        dialog = new SpotsDialog(this, gl.getStr(this, "text_Loading"));
        dialog.show();

        // Request parameters
        Map<String, String> jsonParams = new HashMap<>();
        // No parameters are added, so CustomRequestO gets an empty map; the catalog id is sent in
        // the URL query instead.
        System.out.println("jsonParams = " + jsonParams);

        Map<String, String> headers = new HashMap<>();
        // The bearer token comes from the app object; an empty token gives the header "Bearer "
        // alone.
        headers.put("Authorization", "Bearer " + gl.access_token);
        System.out.println("headers = " + headers);

        // If building the query throws, url stays "" and the request is still queued with that
        // value.
        String url = "";
        try {
            cont_vals = new ContentValues();
            cont_vals.put("id", EXTRA_LIST_ID);
            // gl.getQuery turns cont_vals, holding id = EXTRA_LIST_ID, into the query part
            // appended to the GetById endpoint.
            url = gl.api_root + "/api/ApiCatalog/GetById" + gl.getQuery(cont_vals);
        } catch (Resources.NotFoundException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        System.out.println("URL = " + url);

        // Gathers every point the camera must show, across all loop iterations.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        CustomRequestO jsonRequest = new CustomRequestO(Request.Method.GET, url, jsonParams, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response = " + response);
                try {

                    TextView tv_header = (TextView)findViewById(R.id.tv_header);
                    // The header shows the entry's Name, which is also used as the title of every
                    // cluster item.
                    tv_header.setText(response.getString("Name"));

                    // The user's position from the app object gets an azure marker drawn above the
                    // others (zIndex 1). Because it is added directly to the map, it never merges
                    // into a cluster.
                    Marker m = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(gl.act_latitude, gl.act_longitude))
                            .title(DiscountMapActivity.this.getString(R.string.text_My_location))
                            .icon(BitmapDescriptorFactory
                                    .defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                            .zIndex(1.0f)
                    );
                    visibleMarkers.put(5, m);

                    // Each location needs Latitude, Longitude, Address, CompanyId and Id. A
                    // missing key throws JSONException, which ends the loop for all the remaining
                    // locations.
                    JSONArray data = response.getJSONArray("Locations");

                    for (int i = 0; i < data.length(); i++) {

                        JSONObject loc_data = (JSONObject) data.get(i);

                        String lt = loc_data.getString("Latitude");
                        String ln = loc_data.getString("Longitude");

                        // Everything from the last space onward is cut. For example, " 56.95 N "
                        // trims to "56.95 N", whose last space is at index 5, leaving "56.95"; a
                        // value with several spaces loses only its final word.
                        lt = lt.trim();
                        int index = lt.lastIndexOf(" ");
                        if (index >= 0){
                            lt = lt.substring(0, index);
                        }

                        ln = ln.trim();
                        index = ln.lastIndexOf(" ");
                        if (index >= 0){
                            ln = ln.substring(0, index);
                        }

                        // Each string is then passed through gl.removeFromEnd before the
                        // separators are handled.
                        lt = gl.removeFromEnd(lt);
                        ln = gl.removeFromEnd(ln);

                        // Decimal commas become points so that Double.parseDouble accepts them;
                        // "24,10" becomes "24.10".
                        lt = lt.replace(",", ".");
                        ln = ln.replace(",", ".");

                        // Only pairs where each value has exactly one point are used. "56" and
                        // "56.9.1" are both skipped without a marker, even though "56" would
                        // parse.
                        int count_lt = StringUtils.countMatches(lt, ".");
                        int count_ln = StringUtils.countMatches(ln, ".");

                        if ((count_lt == 1) && (count_ln == 1)) {
                            try {
                                // Both values are parsed before anything is added, so a pair that
                                // throws NumberFormatException adds neither a bound nor an item.
                                builder.include(new LatLng(Double.parseDouble(lt), Double.parseDouble(ln)));
                                // The snippet is the Address, and the tag "CompanyId:Id" is what
                                // the info-window click handler splits.
                                StringClusterItem item = new StringClusterItem(response.getString("Name"), loc_data.getString("Address"), loc_data.getString("CompanyId") + ":" + loc_data.getString("Id"), new LatLng(Double.parseDouble(lt), Double.parseDouble(ln)));
                                mClusterManager.addItem(item);
                            } catch (NumberFormatException nfe) {
                                System.out.println("variable did not contain a valid double");
                            }
                        }

                        // The user's marker is included in the bounds, so the view covers the
                        // user's position as well as the locations.
                        for(Map.Entry<Integer, Marker> entry : visibleMarkers.entrySet()){
                            Marker marker = entry.getValue();
                            builder.include(marker.getPosition());
                        }

                        // Fits the bounds with 150 px padding. This runs on each iteration, so
                        // after the last one the view covers every accepted location plus the
                        // user. build() has at least one point here because the user marker is
                        // always included.
                        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), 150);
                        mMap.moveCamera(update);

                        // Re-clustering makes the newly added items appear on the map.
                        mClusterManager.cluster();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after the loop finishes or after a JSONException, and hides the loading
                // dialog in both cases.
                if (dialog != null) dialog.hide();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                //Here if the response code != 200, ok, ...
                if (error.networkResponse != null){
                    String dataError= String.valueOf(error.networkResponse.statusCode);
                    System.out.println("Error: = " + dataError);
                }

                String dataError= null;
                System.out.println("Error: = " + dataError);

                //Here the data could be null if there is a network problem, or the status code was 401, or ...
                if (error.networkResponse != null) {
                    try {
                        // The error body is decoded as UTF-8 JSON and its error_description is
                        // shown as a toast. A body that is not JSON, or lacks that key, is only
                        // logged.
                        dataError = new String(error.networkResponse.data, "UTF-8");
                        JSONObject jError = new JSONObject(dataError);
                        dataError = jError.getString("error_description");
                        System.out.println("Error: = " + dataError);
                        gl.showToast(dataError);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The loading dialog is hidden for every error, whether or not a body was parsed.
                if (dialog != null) dialog.hide();

            }
        }, headers);

        // Each attempt times out after 5000 ms, with Volley's default retry count and backoff
        // multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(jsonRequest);

    }
}
