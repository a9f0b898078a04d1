/*
 * Shows nearby places from the catalog API as clustered markers on a map centred on the device's
 * position, and builds the side drawer menu in code. onCreate starts the asynchronous map load and
 * the location request. onMapReady then sets up the ClusterManager and either draws at once from
 * the cached gl.allList or calls loadData. loadData chains two Volley calls, categories first and
 * then the place list, and its final success handler stores gl.allList and calls showMarkers. The
 * location callback only updates gl.act_latitude and gl.act_longitude, and markers pick that
 * position up the next time showMarkers runs, which onResume does once the first draw has
 * happened.
 */
package lv.alsaren.TrisPlusKarte;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lv.alsaren.TrisPlusKarte.model.CategoryItem;
import lv.alsaren.TrisPlusKarte.model.DiscountItem;
import lv.alsaren.TrisPlusKarte.model.ListL;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnMapReadyCallback lets getMapAsync in onCreate hand the map to onMapReady, where
 * all marker work starts.
 */
public class NearestActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Assigned only in onMapReady and null before that, so showMarkers must not run earlier;
     * onResume calls it only when first is false, which is set only after the map exists.
     */
    private GoogleMap mMap;
    Typeface font;
    Typeface font_regular;
    Typeface font_medium;
    private CharSequence mTitle;
    ActionBarDrawerToggle mDrawerToggle;
    Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private RequestQueue mQueue;
    /**
     * Keys are the cleaned latitude string joined directly to the longitude string, e.g. "10.5"
     * and "20.25" give "10.520.25". showMarkers uses it to spot a second place at the same
     * coordinates. It is cleared only in onMapReady, not between showMarkers calls.
     */
    HashMap<String, String> check_loc;
    /**
     * Empty parameter set passed to gl.getQuery when each request URL is built; a new instance is
     * made per request.
     */
    ContentValues cont_vals;
    /**
     * Loading spinner created by loadData; onStop and onResume dismiss it and set it to null,
     * while the request callbacks only hide it.
     */
    SpotsDialog dialog;
    /**
     * Application object holding the shared state this screen reads and writes: current position,
     * the cached place list allList, the category maps, the filter flag without_filter and the
     * access token.
     */
    MainApplication gl;
    List<String> categories;
    ArrayAdapter<String> dataAdapter;
    HashMap<Integer, String> spinnerMap;
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Holds the place markers as cluster items; created in onMapReady, refilled in showMarkers.
     */
    private ClusterManager<StringClusterItem> mClusterManager;
    /**
     * Markers this activity adds itself; showMarkers clears it and stores only the own-location
     * marker under key 5, so its size there is always 1.
     */
    private HashMap<Integer, Marker> visibleMarkers;
    /**
     * Request code that ties the permission prompt in checkLocationPermission to the case handled
     * in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * True until the place list has been drawn once; it decides whether onMapReady loads or
     * redraws and whether onResume redraws. It stays true when loading fails.
     */
    Boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        gl = (MainApplication) getApplicationContext();
        font = Typeface.createFromAsset(getAssets(), "catal.ttf");
        font_regular = Typeface.createFromAsset(getAssets(), "FiraSans-Regular.ttf");
        font_medium = Typeface.createFromAsset(getAssets(), "FiraSans-Medium.ttf");
        // Requests from loadData go into this shared queue, and onStop cancels them there.
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        visibleMarkers = new HashMap<Integer, Marker>();
        check_loc = new HashMap<String, String>();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearest);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        categories = new ArrayList<String>();
        spinnerMap = new HashMap<Integer, String>();

        // Each list starts with one entry: "-" under key 0 in spinnerMap and the all-categories
        // label in categories.
        spinnerMap.put(0, "-");
        categories.add("Visas kategorijas");

        // The back label is a glyph from the catal.ttf icon font; leaving plays the same
        // slide-to-right animation as onBackPressed.
        Button button = (Button)findViewById(R.id.but_back);
        button.setVisibility(View.VISIBLE);
        button.setTypeface(font);
        button.setText("\uE809");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // A coordinate of exactly 0.0 is taken as no known position, and a fixed fallback point is
        // used so the first marker and distance values have a center; the location callback later
        // overwrites both values.
        if (gl.act_longitude == 0.0) gl.act_longitude = 24.1052;
        if (gl.act_latitude == 0.0) gl.act_latitude = 56.9496;

        // getMapAsync returns at once, and the map arrives later in onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        TextView tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setTypeface(font_medium);
        tv_header.setText(R.string.text_menu_2);

        // The settings screen opens without finish(), so coming back runs onResume, which redraws
        // the markers once first is false.
        Button but_settings = (Button) findViewById(R.id.but_settings);
        but_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), NearestSettingsActivity.class);
                startActivity(intent);
            }
        });

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);

        Button but_open = (Button) findViewById(R.id.but_open);
        but_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // The drawer is built in code: each row is inflated, given an icon, title, font and color,
        // and appended to ll_drawer_list in display order, with divider views between rows.
        LinearLayout ll_list = (LinearLayout) findViewById(R.id.ll_drawer_list);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The top row shows only an icon and has no click listener.
        View row_type_4 = inflater.inflate(R.layout.menu_type_3, null);
        ImageView iv_ico = (ImageView) row_type_4.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.family);
        ll_list.addView(row_type_4);

        View row_type_1 = inflater.inflate(R.layout.menu_type_1, null);
        iv_ico = (ImageView) row_type_1.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.home_3x);
        TextView tv_title = (TextView) row_type_1.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.menu_home));
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#5d0621"));
        // finish() after startActivity takes this screen off the back stack, so Back on the home
        // screen does not return here; the My list row below does the same.
        row_type_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        });
        ll_list.addView(row_type_1);

        View row_divide_1 = inflater.inflate(R.layout.menu_type_divide_1, ll_list, false);
        ll_list.addView(row_divide_1);

        View row_type_2 = inflater.inflate(R.layout.menu_type_1, null);
        iv_ico = (ImageView) row_type_2.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.save_3x);
        tv_title = (TextView) row_type_2.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.menu_my_list));
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#5d0621"));
        row_type_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MyListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });
        ll_list.addView(row_type_2);

        View row_divide_2 = inflater.inflate(R.layout.menu_type_divide_2, ll_list, false);
        ll_list.addView(row_divide_2);

        View row_type_11 = inflater.inflate(R.layout.menu_type_1g, null);
        iv_ico = (ImageView) row_type_11.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.shopping_cart_2_green);
        tv_title = (TextView) row_type_11.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.menu_discount_list));
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#5cab81"));
        final Context ctx = this;
        // Needs a connection; with an empty access token the intro screen opens with section "0"
        // instead of the catalog. Both branches finish this activity, and without a connection
        // only the shared alert appears.
        row_type_11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(InternetConnection.checkConnection(ctx)) {
                    if (gl.access_token.equals("")) {
                        Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
                        intent.putExtra("EXTRA_SECTION_I", "0");
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), DiscountCatalogActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    }
                } else {
                    gl.needInternetAlert(ctx);
                }
            }
        });
        ll_list.addView(row_type_11);

        View row_divide_3 = inflater.inflate(R.layout.menu_type_divide_1, ll_list, false);
        ll_list.addView(row_divide_3);

        View row_type_13 = inflater.inflate(R.layout.menu_type_1, null);
        iv_ico = (ImageView) row_type_13.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.megaphone_2);
        tv_title = (TextView) row_type_13.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.menu_news));
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#5d0621"));
        // Same checks as the discount row, but the intro screen gets section "3" and a signed-in
        // user goes to the news list.
        row_type_13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(InternetConnection.checkConnection(ctx)) {
                    if (gl.access_token.equals("")) {
                        Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
                        intent.putExtra("EXTRA_SECTION_I", "3");
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), NewsListActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    }
                } else {
                    gl.needInternetAlert(ctx);
                }
            }
        });
        ll_list.addView(row_type_13);

        View row_divide_33 = inflater.inflate(R.layout.menu_type_divide_1, ll_list, false);
        ll_list.addView(row_divide_33);

        View row_type_14 = inflater.inflate(R.layout.menu_type_1o, null);
        iv_ico = (ImageView) row_type_14.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.location_2_orange);
        tv_title = (TextView) row_type_14.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.menu_nearest));
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#f1592a"));
        // This row stands for the current screen, so it only closes the drawer.
        row_type_14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        ll_list.addView(row_type_14);

        View row_divide_23 = inflater.inflate(R.layout.menu_type_divide_2, ll_list, false);
        ll_list.addView(row_divide_23);

        View row_type_5 = inflater.inflate(R.layout.menu_type_1, null);
        iv_ico = (ImageView) row_type_5.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.card_2);
        tv_title = (TextView) row_type_5.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.menu_applay));
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#5d0621"));
        // Opens an external login page in a browser through ACTION_VIEW; without a connection the
        // shared alert is shown instead.
        row_type_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(InternetConnection.checkConnection(ctx)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://apply-portal.example/Portal/Login"));
                    startActivity(intent);
                } else {
                    gl.needInternetAlert(ctx);
                }
            }
        });
        ll_list.addView(row_type_5);

        View row_divide_4 = inflater.inflate(R.layout.menu_type_divide_1, ll_list, false);
        ll_list.addView(row_divide_4);

        View row_type_6 = inflater.inflate(R.layout.menu_type_1, null);
        iv_ico = (ImageView) row_type_6.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.info);
        tv_title = (TextView) row_type_6.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.menu_about));
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#5d0621"));
        // About opens without finish(), so Back returns to this map.
        row_type_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), About3PlusFamilyCardActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        ll_list.addView(row_type_6);
        View row_divide_5 = inflater.inflate(R.layout.menu_type_divide_1, ll_list, false);
        ll_list.addView(row_divide_5);

        View row_type_7 = inflater.inflate(R.layout.menu_type_1, null);
        iv_ico = (ImageView) row_type_7.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.star_half_filled);
        tv_title = (TextView) row_type_7.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.menu_vote));
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#5d0621"));
        // Opens the store page whose address is held in the play_google_url string resource.
        row_type_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getApplicationContext().getString(R.string.play_google_url)));
                startActivity(intent);
            }
        });
        ll_list.addView(row_type_7);
        View row_divide_6 = inflater.inflate(R.layout.menu_type_divide_1, ll_list, false);
        ll_list.addView(row_divide_6);

        // The version row has no click listener; it only shows text.
        View row_type_8 = inflater.inflate(R.layout.menu_type_2, null);
        iv_ico = (ImageView) row_type_8.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.star_half_filled);
        tv_title = (TextView) row_type_8.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.App_version) + ": 1.2.32");
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#5d0621"));
        ll_list.addView(row_type_8);
        View row_divide_7 = inflater.inflate(R.layout.menu_type_divide_1, ll_list, false);
        ll_list.addView(row_divide_7);

        // The toggle is bound to mDrawerLayout, so it must be created after the drawer layout is
        // looked up above.
        setupDrawerToggle();

        // Runs last, once mFusedLocationClient exists; it also builds mLocationRequest, which
        // onResume and onRequestPermissionsResult reuse.
        myLocationRequest();
    }

    /**
     * Only stores the title in mTitle and does not call super, so calls to setTitle leave the
     * window title unchanged.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs again once the activity's state has been restored, so the drawer
        // indicator matches the drawer's open or closed state.
        mDrawerToggle.syncState();
    }

    void setupToolbar(){
    }

    void setupDrawerToggle(){
        // Both the open and close descriptions use app_name; toolbar is passed as it stands at
        // this point.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.app_name,
                R.string.app_name );
        mDrawerToggle.syncState();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        System.out.println("act = map ready");
        // Clearing the duplicate keys here lets the first showMarkers after the map appears start
        // fresh, so the first place at each coordinate takes the exact-distance branch.
        check_loc.clear();
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);

        // Camera idle events let the ClusterManager recluster at the new zoom, and marker clicks
        // are routed through it.
        mClusterManager = new ClusterManager<StringClusterItem>(this, mMap);
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        // Item markers get CustomInfoViewAdapter, and the map's own adapter is the marker manager,
        // which forwards to the collection a marker belongs to.
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new CustomInfoViewAdapter(LayoutInflater.from(this)));
        mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());

        // The tag is "companyId:locationId" as built in showMarkers; e.g. "12:345" yields "12",
        // sent as EXTRA_DISCOUNT_ID, and "345", sent as EXTRA_LOCATION_ID.
        mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<StringClusterItem>(){
            @Override
            public void onClusterItemInfoWindowClick(StringClusterItem item) {
                String tag = item.tag;
                String[] arrOfStr = tag.split(":");

                String discountId = arrOfStr[0];
                String locationId = arrOfStr[1];
                System.out.println("xxx = " + discountId + " - " + locationId);
                if (InternetConnection.checkConnection(NearestActivity.this)) {
                    Intent intent = new Intent(getBaseContext(), DiscountLocationActivity.class);
                    intent.putExtra("EXTRA_DISCOUNT_ID", discountId);
                    intent.putExtra("EXTRA_LOCATION_ID", locationId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    gl.needInternetAlert(NearestActivity.this);
                }
            }
        });
        // Info window clicks must also reach the ClusterManager, or the item listener above would
        // not fire.
        mMap.setOnInfoWindowClickListener(mClusterManager);

        // showMarkers starts with mMap.clear(), which removes this blue marker, so it only stays
        // while loadData is waiting or after it fails.
        mMap.addMarker(new MarkerOptions()
                .position(new LatLng(gl.act_latitude, gl.act_longitude))
                .icon(CustomBitmapDescriptorFactory.fromColorString("#0055FF")));

        // On the first call a cached "List" array is drawn at once, otherwise it is fetched, and
        // loadData's success handler clears first. Later calls redraw from the cache.
        if (first) {
            if (gl.allList.has("List")) {
                showMarkers();
                first = false;
            } else {
                loadData();
            }
        } else {
            showMarkers();
        }
    }

    /**
     * Closes the screen with the same slide-to-right animation as the header's back button.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The spinner is dismissed so it does not outlive the screen, and queued requests carrying the
     * tag given to cancelAll are dropped, so their handlers do not run.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (mQueue != null) {
            mQueue.cancelAll("");
        }
    }

    /**
     * A spinner left from an earlier pass is dismissed. If the list has been drawn before, markers
     * are rebuilt from gl.allList so a newer position or changed filter fields in gl show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (!first) {
            showMarkers();
        }
        // Updates removed in onPause start again while the permission is granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //stop location updates when Activity is no longer active
        if (mFusedLocationClient != null) {
            // Updates are requested from myLocationRequest in onCreate and from the permission
            // result, and again when the screen resumes.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    LocationRequest mLocationRequest;

    /**
     * Builds one request with interval and fastest interval both 120000 ms at balanced power
     * accuracy. From Android M on, updates start only if fine location is already granted;
     * otherwise checkLocationPermission prompts and onRequestPermissionsResult starts them.
     * Earlier versions grant the permission at install, so updates start directly.
     */
    public void myLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(120000);        //2 min
        mLocationRequest.setFastestInterval(120000); //2 min
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            } else {
                checkLocationPermission();
            }
        } else {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        }
    }

    /**
     * Each batch only updates mLastLocation and the shared gl coordinates. Nothing is redrawn
     * here, so the own-location marker and the distances change on the next showMarkers call.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<Location> locationList = locationResult.getLocations();
            if (locationList.size() > 0) {
                //The last location in the list is the newest
                Location location = locationList.get(locationList.size() - 1);
                Log.i("MapsActivity", "Location: " + location.getLatitude() + " " + location.getLongitude());
                mLastLocation = location;
                System.out.println(location);
                gl.act_longitude = location.getLongitude();
                gl.act_latitude = location.getLatitude();
            }
        }
    };

    ArrayList<DiscountItem> list = new ArrayList<DiscountItem>();
    Location mLastLocation;

    /**
     * Rebuilds all markers from gl.allList: own location first, then places whose category is
     * shown, that are in range and within the count limit, then fits the camera. Distance is the
     * straight-line difference in degrees times 1000, rounded. From 10.0000, 20.0000 to 10.0100,
     * 20.0100 it is sqrt(0.01²+0.01²)=0.01414, giving 14. A place is kept only while that value is
     * under 2000.
     */
    private void showMarkers() {
        // Clearing the whole map also removes the marker from onMapReady and old cluster markers;
        // visibleMarkers is cleared with it so both stay in step.
        mMap.clear();
        visibleMarkers.clear();

        // The bounds always include the own position, so the camera fit keeps the user in view.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        Marker marker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(gl.act_latitude, gl.act_longitude))
                .title(getString(R.string.text_My_location))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                .zIndex(1.0f));
        visibleMarkers.put(5, marker);
        builder.include(new LatLng(gl.act_latitude, gl.act_longitude));
        System.out.println("act = showMarkers");
        System.out.println("response = " + gl.allList);
        try {
            JSONArray response_detail = gl.allList.getJSONArray("List");
            System.out.println("response = " + response_detail.length());
            ArrayList<ListL> points = new ArrayList<ListL>();
            for(int i = 0; i < response_detail.length(); i++) {
                JSONObject place = response_detail.getJSONObject(i);
                System.out.println("xxx = " + place.getInt("CategoryId"));
                // A category is shown when its categoryVisib entry is "Y", or every category is
                // shown when gl.without_filter is set. The lookup runs first, so every CategoryId
                // in the list needs an entry in categoryVisib.
                if (gl.categoryVisib.get(place.getInt("CategoryId")).equals("Y") || gl.without_filter) {
                    JSONArray details = place.getJSONArray("Locations");
                    for (int j = 0; j < details.length(); j++) {
                        JSONObject detail = details.getJSONObject(j);
                        String latitude = detail.getString("Latitude");
                        String longitude = detail.getString("Longitude");
                        // Each coordinate is trimmed and cut at its last space, then passed
                        // through removeFromEnd, and its comma becomes a dot. For example,
                        // trimming and cutting " 10,5 N" gives "10,5", and the comma swap gives
                        // "10.5".
                        String latitu = latitude.trim();
                        int index = latitu.lastIndexOf(" ");
                        if (index >= 0) {
                            latitu = latitu.substring(0, index);
                        }
                        String lon = longitude.trim();
                        index = lon.lastIndexOf(" ");
                        if (index >= 0) {
                            lon = lon.substring(0, index);
                        }
                        latitu = gl.removeFromEnd(latitu);
                        lon = gl.removeFromEnd(lon);
                        latitu = latitu.replace(",", ".");
                        lon = lon.replace(",", ".");
                        int latDots = StringUtils.countMatches(latitu, ".");
                        int lonDots = StringUtils.countMatches(lon, ".");
                        // Only values with exactly one dot go on; "10.5.1" or "10" is skipped
                        // silently.
                        if ((latDots == 1) && (lonDots == 1)) {
                            // The key is recorded after a successful parse whether or not the
                            // place is in range. Because check_loc is cleared only in onMapReady,
                            // a redraw from onResume finds every earlier coordinate here and takes
                            // the branch below.
                            if (!check_loc.containsKey(latitu + lon)) {
                                try {
                                    double latk = Double.parseDouble(latitu);
                                    double lonk = Double.parseDouble(lon);
                                    double min1 = Math.pow(Math.abs(gl.act_latitude - latk), 2);
                                    double min2 = Math.pow(Math.abs(gl.act_longitude - lonk), 2);
                                    double val = Math.sqrt(min1+min2);
                                    // The cast applies to val before the multiply, so Math.round
                                    // takes a float and returns an int.
                                    int aval = Math.round((float) val * 1000);
                                    System.out.println("aaa = " + aval);
                                    if (aval < 2000) {
                                        points.add(new ListL(place.getString("Name"), latitu, lon, detail.getString("Address"), detail.getInt("CompanyId"), detail.getInt("Id"), gl.categoryHashMap.get(place.getInt("CategoryId")).getItemColor(), aval));
                                    }
                                    check_loc.put(latitu + lon, latitu + lon);
                                } catch (NumberFormatException nf) {
                                    System.out.println("variable did not contain a valid double");
                                }
                            } else {
                                // A place whose coordinates were already seen gets its distance
                                // from a point moved by -3 to +3 steps of 0.0001 on each axis
                                // (nextInt(7) gives 0..6, minus 3). Only aval uses the moved
                                // point; the ListL keeps the original strings, so its marker sits
                                // exactly on the first one.
                                System.out.println("xxx == GEN NEW");
                                try {
                                    Random ran = new Random();
                                    int x = ran.nextInt(7);
                                    x = x-3;
                                    double dlat = Double.parseDouble(latitu);
                                    dlat = dlat + (x*0.0001);
                                    ran = new Random();
                                    x = ran.nextInt(7);
                                    x = x-3;
                                    double dlon = Double.parseDouble(lon);
                                    dlon = dlon + (x*0.0001);
                                    double min1 = Math.pow(Math.abs(gl.act_latitude - dlat), 2);
                                    double min2 = Math.pow(Math.abs(gl.act_longitude - dlon), 2);
                                    double val = Math.sqrt(min1+min2);
                                    int aval = Math.round((float) val * 1000);
                                    System.out.println("xxx == " + dlat + " - " + dlon);
                                    if (aval < 2000) {
                                        points.add(new ListL(place.getString("Name"), latitu, lon, detail.getString("Address"), detail.getInt("CompanyId"), detail.getInt("Id"), gl.categoryHashMap.get(place.getInt("CategoryId")).getItemColor(), aval));
                                    }
                                } catch (NumberFormatException nf) {
                                    System.out.println("variable did not contain a valid double");
                                }
                            }
                        }
                    }
                }
            }

            // mMap.clear() does not empty the ClusterManager's own item list, so the old items are
            // removed here before the new set is added.
            mClusterManager.clearItems();

            System.out.println("RollNum Sorting:");

            // Points are ordered by the ListL.Locdistance comparator before the limit below takes
            // entries from the front.
            Collections.sort(points, ListL.Locdistance);

            int count = 0;
            for (ListL point : points) {
                // At most the first 50 points are placed, or 30 when without_filter is set. count
                // rises for every point, including ones that fail to parse, so such a point still
                // uses up a slot.
                if ((!gl.without_filter && count < 50) || (gl.without_filter && count < 30)) {
                    try {
                        // The color is expected as "rgb(r, g, b)". For example, "rgb(92, 171,
                        // 129)" becomes "92,171,129". If a part is not a number (a category
                        // without a Color gives ""), NumberFormatException is thrown after the
                        // point is added, and only the color line is not printed.
                        String color = point.getColor().replace("rgb(","").replace(")","").replace(" ","");
                        String[] arrOfStr = color.split(",");

                        double latitude = Double.parseDouble(point.getLatitude());
                        double longitude = Double.parseDouble(point.getLongitude());
                        builder.include(new LatLng(latitude, longitude));
                        // The tag joins company id and location id with ":", and the info window
                        // click handler splits it back apart.
                        mClusterManager.addItem(new StringClusterItem(point.getcName(), point.getAddress(), point.getCompanyId() + ":" + point.getLocationId(), new LatLng(latitude, longitude)));
                        // Color.rgb sets alpha to 255. Masking with 0xFFFFFF drops it, so
                        // 92,171,129 formats as "#5CAB81". hexColor is only printed.
                        int rgb = Color.rgb(Integer.parseInt(arrOfStr[0]), Integer.parseInt(arrOfStr[1]), Integer.parseInt(arrOfStr[2]));
                        String hexColor = String.format("#%06X", (0xFFFFFF & rgb));
                        System.out.println("ccc = " + hexColor);
                    } catch (NumberFormatException nf) {
                        // points with an unparsable position are skipped
                    }
                }
                count++;
            }

            System.out.println("visibleMarkers = " + visibleMarkers.size());
            // points counts every in-range place, not only the ones placed. With none, the camera
            // zooms to level 12 on the own position; visibleMarkers always has size 1 here, so
            // that zoom always happens.
            if (points.size() < 1) {
                if  (visibleMarkers.size() == 1) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(gl.act_latitude, gl.act_longitude), 12);
                    mMap.animateCamera(cu);
                }
            } else {
                LatLngBounds bounds = builder.build();

                // Padding is 22% of the screen width, e.g. 1080 px gives (int)237.6 = 237 px, and
                // the full display size is passed as the map size. moveCamera jumps without
                // animation, unlike the zoom branch above.
                int padding;
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                padding = (int) (width * 0.22);

                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                mMap.moveCamera(cu);
                // cluster() draws the added items and runs only when at least one place is in
                // range.
                mClusterManager.cluster();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs two requests in sequence, the second started from the first's success handler: a GET of
     * the categories, then a POST for the place list. Either failure hides the spinner and, when
     * the server sent a body, shows its error_description as a toast, while first stays true.
     */
    private void loadData() {
        System.out.println("act = loadData");
        // The spinner text comes from gl.getStr for the "text_Loading" key.
        dialog = new SpotsDialog(this, gl.getStr(this, "text_Loading"));
        dialog.show();

        Map<String, String> jsonParams = new HashMap<String, String>();
        System.out.println("jsonParams = " + jsonParams);

        // The bearer token goes in the Authorization header; only the header names are printed.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + gl.access_token);
        System.out.println("headers = " + headers.keySet());

        String url_all = "";
        try {
            cont_vals = new ContentValues();
            url_all = gl.api_root + "/api/ApiCatalog/GetCategories" + gl.getQuery(cont_vals);
        } catch (Resources.NotFoundException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("URL = " + url_all);

        CustomRequestA jsonRequest = new CustomRequestA(Request.Method.GET, url_all, jsonParams,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        System.out.println("response = " + response);
                        // Each category is stored by Id, with Order defaulting to 0 and Color to
                        // "" when null; a category that throws a JSONException is skipped and the
                        // rest still load.
                        for(int i = 0; i < response.length(); i++){
                            try {
                                JSONObject category = response.getJSONObject(i);
                                gl.categoryHashMap.put(category.getInt("Id"),
                                        new CategoryItem(
                                                category.getInt("Id"),
                                                category.isNull("Order") ? 0 : category.getInt("Order") ,
                                                category.getString("Name"),
                                                category.getString("LogoUrl"),
                                                category.isNull("Color") ? "" : category.getString("Color")
                                        )
                                );
                                // Every loaded category starts as "N", so showMarkers draws its
                                // places only while gl.without_filter is set or after the entry is
                                // changed to "Y".
                                gl.categoryVisib.put(category.getInt("Id"), "N");
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The category, paging offset and search query are empty, and pageSize is
                        // 999, so the whole list is asked for in one page.
                        Map<String, String> jsonParams = new HashMap<String, String>();
                        jsonParams.put("category", "");
                        jsonParams.put("pageSize", "999");
                        jsonParams.put("pagingOffset", "");
                        jsonParams.put("searchQuery", "");

                        System.out.println("jsonParams = " + jsonParams);

                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorization", "Bearer " + gl.access_token);
                        System.out.println("headers = " + headers.keySet());

                        String url_all = "";
                        try {
                            cont_vals = new ContentValues();
                            url_all = gl.api_root + "/api/ApiCatalog/GetList" + gl.getQuery(cont_vals);
                        } catch (Resources.NotFoundException | UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        System.out.println("URL = " + url_all);

                        CustomRequestO jsonRequest = new CustomRequestO(Request.Method.POST, url_all, jsonParams,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        System.out.println("response = " + response);
                                        // showMarkers reads gl.allList, so it must run after this
                                        // assignment. first is cleared only after that draw.
                                        gl.allList = response;

                                        if (dialog != null) {
                                            dialog.hide();
                                        }
                                        showMarkers();
                                        first = false;
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                String responseErr = null;
                                if (error.networkResponse != null) {
                                    String serverCode = String.valueOf(error.networkResponse.statusCode);
                                    System.out.println("Error: = " + serverCode);
                                }
                                System.out.println("Error: = " + responseErr);

                                // Without a network response, as on a timeout or with no
                                // connection, the user sees no message; only the spinner is
                                // hidden.
                                if (error.networkResponse != null) {
                                    String responseBody = null;
                                    try {
                                        responseBody = new String(error.networkResponse.data, "UTF-8");
                                        // A body that is not JSON or has no error_description is
                                        // only logged.
                                        JSONObject jsonServerResp = new JSONObject(responseBody);
                                        String message = jsonServerResp.getString("error_description");
                                        System.out.println("Error: = " + message);
                                        gl.showToast(message);
                                    } catch (UnsupportedEncodingException e2) {
                                        e2.printStackTrace();
                                    } catch (JSONException e2) {
                                        e2.printStackTrace();
                                    }
                                }

                                if (dialog != null) {
                                    dialog.hide();
                                }
                            }
                        }, headers);

                        // Each request waits 5000 ms before timing out and uses Volley's default
                        // retry count and backoff multiplier.
                        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                                5000,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        mQueue.add(jsonRequest);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Handled the same way as the list request's errors; after this failure the list
                // request is never sent.
                String responseErr = null;
                if (error.networkResponse != null) {
                    String serverCode = String.valueOf(error.networkResponse.statusCode);
                    System.out.println("Error: = " + serverCode);
                }
                System.out.println("Error: = " + responseErr);

                if (error.networkResponse != null) {
                    String responseBody = null;
                    try {
                        responseBody = new String(error.networkResponse.data, "UTF-8");
                        JSONObject jsonServerResp = new JSONObject(responseBody);
                        String message = jsonServerResp.getString("error_description");
                        System.out.println("Error: = " + message);
                        gl.showToast(message);
                    } catch (UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }

                if (dialog != null) {
                    dialog.hide();
                }
            }
        }, headers);

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(jsonRequest);
    }

    /**
     * Only MY_PERMISSIONS_REQUEST_LOCATION is handled; any other code passes through the switch
     * without effect.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The permission is checked again right before requestLocationUpdates, which
                    // needs it granted.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                    }

                } else {
                    // On denial only a toast appears; the map keeps using the gl coordinates,
                    // which are the fallback point when no position was known.
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Does nothing when fine location is already granted. Otherwise the answer comes back
     * asynchronously in onRequestPermissionsResult, either straight away or after the OK button of
     * the explanation dialog.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                new AlertDialog.Builder(this)
                        .setTitle("Location Permission Needed")
                        .setMessage("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(NearestActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }
}
