/*
 * Shows one discount category as a paged list, loading 20 entries per request from a catalog API,
 * and offers a side drawer for moving to the app's other screens. onCreate reads the category from
 * the launching intent, wires the list, its scroll-based paging and the drawer, then starts the
 * first load. loadDiscounts POSTs the category and a paging offset with a bearer token and filters
 * each returned discount by its coordinates. It appends the kept entries to the list shared with
 * the adapter. The fields page and last_loaded carry paging state between calls, and the network
 * callbacks update them.
 */
package lv.alsaren.TrisPlusKarte;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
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
import java.util.HashMap;
import java.util.Map;

import lv.alsaren.TrisPlusKarte.adapter.DiscountListAdapter;
import lv.alsaren.TrisPlusKarte.adapter.MenuAdapter;
import lv.alsaren.TrisPlusKarte.model.DiscountItem;
import lv.alsaren.TrisPlusKarte.model.MenuItem;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity owns the shared list, the loading dialog and the paging counters; every network
 * callback writes into these fields on the main thread, where Volley delivers responses.
 */
public class DiscountListActivity extends AppCompatActivity {
    Typeface font, font_regular, font_medium;
    String category_item_id, category_item_name;
    /**
     * page is the next page to request, starting at 1 and advanced only by a successful response;
     * pagesize is sent as the page length and also serves as the "full page" marker for paging.
     */
    Integer pagesize = 20, page = 1;
    /**
     * The same list object is handed to the adapter, so items added here appear after
     * notifyDataSetChanged without re-binding.
     */
    ArrayList<DiscountItem> list = new ArrayList<DiscountItem>();
    MainApplication gl;
    SpotsDialog dialog;
    private RequestQueue mQueue;
    ContentValues cont_vals;
    /**
     * Starts equal to pagesize so the first scroll to the bottom may load again; after a response
     * it holds the raw count returned, and anything below 20 stops further paging.
     */
    Integer last_loaded = pagesize;
    ListView lv_list;
    DiscountListAdapter adapter;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private CharSequence mTitle;
    ActionBarDrawerToggle mDrawerToggle;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without extras both category fields stay null, so the request sends a null category and
        // the header shows no text.
        if(getIntent().getExtras() != null) {
            category_item_id = getIntent().getStringExtra("EXTRA_CATEGORY_ID");
            category_item_name = getIntent().getStringExtra("EXTRA_CATEGORY_NAME");
        }
        System.out.println("category_item_name"+category_item_name);

        gl = (MainApplication) getApplicationContext();

        font = Typeface.createFromAsset(getAssets(), "catal.ttf");
        font_regular = Typeface.createFromAsset(getAssets(), "FiraSans-Regular.ttf");
        font_medium = Typeface.createFromAsset(getAssets(), "FiraSans-Medium.ttf");

        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        // Phones are locked to portrait; tablets keep free rotation. The request is made before
        // super.onCreate so the first layout already uses it.
        if (!gl.isTablet(DiscountListActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_list);

        Button but_back = (Button) findViewById(R.id.but_back);
        but_back.setVisibility(View.VISIBLE);
        but_back.setTypeface(font);
        but_back.setText("\ue809");
        but_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The on-screen back button closes only when a connection check passes; the system
                // back key in onBackPressed closes without that check.
                if(InternetConnection.checkConnection(DiscountListActivity.this)) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    gl.needInternetAlert(DiscountListActivity.this);
                }
            }
        });

        Button but_show_list = (Button) findViewById(R.id.but_show_list);
        but_show_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(InternetConnection.checkConnection(DiscountListActivity.this)) {
                Intent intent = new Intent(getBaseContext(), DiscountCategoryMapActivity.class);
                // String.valueOf on a null id yields the text "null", so the map screen receives
                // that string when no category extra arrived.
                intent.putExtra("EXTRA_CATEGORY_ID", String.valueOf(category_item_id));
                intent.putExtra("EXTRA_CATEGORY_NAME", category_item_name);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    gl.needInternetAlert(DiscountListActivity.this);
                }
            }
        });

        adapter = new DiscountListAdapter(DiscountListActivity.this, list);
        lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setAdapter(adapter);

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(InternetConnection.checkConnection(DiscountListActivity.this)) {
                    // Positions match list indexes because the adapter is built on this exact
                    // list, so no mapping is needed.
                    DiscountItem item = list.get(position);
                    System.out.println("xxx = " + item.getId());

                    Intent intent = new Intent(getBaseContext(), DiscountActivity.class);
                    intent.putExtra("EXTRA_DISCOUNT_ID", String.valueOf(item.getId()));
                    intent.putExtra("EXTRA_DISCOUNT_NAME", String.valueOf(item.getName()));
                    intent.putExtra("EXTRA_CATEGORY_NAME", category_item_name);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    gl.needInternetAlert(DiscountListActivity.this);
                }
            }
        });

        lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A new page loads only when scrolling has stopped, the last row shown is the last
                // item, and the previous response was full. For example, with 20 items the last
                // visible position must be 19; a reply of 13 items sets last_loaded to 13 and ends
                // paging.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lv_list.getLastVisiblePosition() == list.size() - 1 && last_loaded == pagesize) {
                    loadDiscounts();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        TextView tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setTypeface(font_medium);
        tv_header.setText(category_item_name);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);

        Button but_open = (Button) findViewById(R.id.but_open);
        but_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // Entries whose id is 0 act as non-clickable rows here: the click switch sends them to the
        // default branch, so only ids 1 to 8 navigate.
        final ArrayList<MenuItem> menu_list = new ArrayList<MenuItem>();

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

        // The version row uses id 0 as well, so tapping it does nothing.
        menu_list.add(new MenuItem(2, 0, getString(R.string.App_version)+": 1.2.32", "", "5d0621"));

        MenuAdapter menuAdapter = new MenuAdapter(DiscountListActivity.this, menu_list);
        ListView lv_drawer_list = (ListView) findViewById(R.id.lv_drawer_list);
        lv_drawer_list.setAdapter(menuAdapter);

        lv_drawer_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("xxx = " + menu_list.get(position).getId());
                // The switch runs on the entry's own id, not its list position, so reordering
                // menu_list keeps each action bound to its entry.
                switch (menu_list.get(position).getId()) {
                    case 1:
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    case 2:
                        intent = new Intent(getApplicationContext(), MyListActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    // Entries 3, 4 and 5 need a login: an empty access token sends the user to
                    // IntroActivity with a section number ("0", "3" or "1") and closes this screen
                    // instead of opening the target.
                    case 3:
                        if(InternetConnection.checkConnection(DiscountListActivity.this)) {
                        if (gl.access_token.equals("")) {
                            intent = new Intent(getApplicationContext(), IntroActivity.class);
                            intent.putExtra("EXTRA_SECTION_I", "0");
                            startActivity(intent);
                            finish();
                        } else {
                            intent = new Intent(getApplicationContext(), DiscountCatalogActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                        } else {
                            gl.needInternetAlert(DiscountListActivity.this);
                        }
                        break;
                    case 4:
                        if(InternetConnection.checkConnection(DiscountListActivity.this)) {
                        if (gl.access_token.equals("")) {
                            intent = new Intent(getApplicationContext(), IntroActivity.class);
                            intent.putExtra("EXTRA_SECTION_I", "3");
                            startActivity(intent);
                            finish();
                        } else {
                            intent = new Intent(getApplicationContext(), NewsListActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                        } else {
                            gl.needInternetAlert(DiscountListActivity.this);
                        }
                        break;
                    case 5:
                        if(InternetConnection.checkConnection(DiscountListActivity.this)) {
                        if (gl.access_token.equals("")) {
                            intent = new Intent(getApplicationContext(), IntroActivity.class);
                            intent.putExtra("EXTRA_SECTION_I", "1");
                            startActivity(intent);
                            finish();
                        } else {
                            intent = new Intent(getApplicationContext(), NearestActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                        } else {
                            gl.needInternetAlert(DiscountListActivity.this);
                        }
                        break;
                    // Opens the portal in an external browser via ACTION_VIEW; a connection is
                    // checked first, unlike the store link in case 8.
                    case 6:
                        if(InternetConnection.checkConnection(DiscountListActivity.this)) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://portal.example/Portal/Login"));
                        startActivity(intent);
                        } else {
                            gl.needInternetAlert(DiscountListActivity.this);
                        }
                        break;
                    case 7:
                        intent = new Intent(getApplicationContext(), About3PlusFamilyCardActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    case 8:
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getApplicationContext().getString(R.string.play_google_url)));
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

        // The toggle must exist before onPostCreate, which calls syncState on it; moving this call
        // later would leave mDrawerToggle null there.
        setupDrawerToggle();

        loadDiscounts();
    }

    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onStop(){
        super.onStop();
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (mQueue!=null) {
            mQueue.cancelAll("");
        }
    }

    /**
     * Each call fetches the page numbered by page; it does not guard against overlap, so the
     * scroll check and last_loaded are what keep calls from repeating.
     */
    private void loadDiscounts() {
        // Any earlier dialog is dismissed before a new one is shown, because the response handlers
        // only hide it and keep the object.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new SpotsDialog(this, gl.getStr(this, "text_Loading"));
        dialog.show();

        System.out.println("LOAD MORE");
        // The offset sent is (page - 1) * pagesize: page 1 gives offset 1 and pagingOffset 0, page
        // 2 gives 21 and pagingOffset 20.
        Integer offset = (page - 1) * pagesize + 1;
        final Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("category", category_item_id);
        jsonParams.put("pageSize", String.valueOf(pagesize));
        jsonParams.put("pagingOffset", String.valueOf(offset == 1 ? 0 : offset - 1));
        jsonParams.put("searchQuery", "");
        System.out.println("jsonParams = " + jsonParams);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + gl.access_token);
        // Only the header names are logged, the bearer token stays out of the log
        System.out.println("headers = " + headers.keySet());

        String endpoint = "";
        // getQuery is given a fresh empty ContentValues, so no extra query arguments are added. If
        // building fails, the stack trace is printed and endpoint keeps its initial value, and the
        // request is still queued.
        try {
            cont_vals = new ContentValues();
            endpoint = gl.api_root + "/api/ApiCatalog/GetList" + gl.getQuery(cont_vals);
        } catch (Resources.NotFoundException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("URL = " + endpoint);

        CustomRequestO jsObjRequest = new CustomRequestO(
                Request.Method.POST,
                endpoint,
                jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("response = " + response);
                        try {
                            // A missing "List" key throws at once and skips straight to page++, so
                            // the page still advances and the adapter is refreshed with nothing
                            // new.
                            JSONArray jDiscounts = response.getJSONArray("List");
                            System.out.println("response = " + jDiscounts.length());
                            // The raw count is stored before filtering, so a full page of 20 keeps
                            // paging on even if some entries are dropped below.
                            last_loaded = jDiscounts.length();
                            for (int i = 0; i < jDiscounts.length(); i++) {
                                JSONObject objDiscount = jDiscounts.getJSONObject(i);
                                JSONArray jLocations = objDiscount.getJSONArray("Locations");
                                // Counts this discount's locations whose coordinates pass the
                                // format check; it also becomes the last DiscountItem argument.
                                Integer loc_cnt = 0;
                                for (int xy = 0; xy < jLocations.length(); xy++) {
                                    JSONObject jLocation = jLocations.getJSONObject(xy);
                                    String lat = jLocation.getString("Latitude");
                                    String lon = jLocation.getString("Longitude");

                                    // Trimming first means a value with no inner space stays
                                    // whole, since lastIndexOf then returns -1; a value with an
                                    // inner space loses its last word.
                                    lat = lat.trim();
                                    int lastSpacePos = lat.lastIndexOf(" ");
                                    if (lastSpacePos >= 0) {
                                        lat = lat.substring(0, lastSpacePos); // Cut off the part after the last space
                                    }

                                    lon = lon.trim();
                                    lastSpacePos = lon.lastIndexOf(" ");
                                    if (lastSpacePos >= 0) {
                                        lon = lon.substring(0, lastSpacePos); // Cut off the part after the last space
                                    }

                                    lat = gl.removeFromEnd(lat);
                                    lon = gl.removeFromEnd(lon);

                                    // Commas become dots so both decimal styles reach the same dot
                                    // count below.
                                    lat = lat.replace(",", ".");
                                    lon = lon.replace(",", ".");
                                    jLocation.getString("Address");

                                    int dotCount = StringUtils.countMatches(lat, ".");
                                    int dotCount2 = StringUtils.countMatches(lon, ".");
                                    // A location counts when both fields are the literal text
                                    // "null" or each has exactly one dot; for example "56.9" and
                                    // "24.1" pass, while "56.9.1" or "569" fail.
                                    if ((lat.equals("null") && lon.equals("null")) || (dotCount == 1 && dotCount2 == 1)) {
                                        loc_cnt++;
                                    }
                                }

                                // A discount is kept when at least one location passed or it has
                                // no locations at all; one whose every location fails is dropped.
                                if (loc_cnt > 0 || jLocations.length() == 0) {
                                    // getInt and getString throw on missing keys, which stops the
                                    // whole loop; items already added stay in the list. A null
                                    // LogoId is read as 0 rather than throwing.
                                    DiscountItem item = new DiscountItem(
                                            objDiscount.getInt("CategoryId"),
                                            objDiscount.getString("Name"),
                                            objDiscount.getString("Url"),
                                            objDiscount.getInt("Id"),
                                            objDiscount.getString("Description"),
                                            objDiscount.getString("LogoUrl"),
                                            objDiscount.isNull("LogoId") ? 0 : objDiscount.getInt("LogoId"),
                                            0,
                                            loc_cnt
                                    );
                                    list.add(item);
                                    System.out.println("loc_cnt = " + objDiscount.getString("Name") + " = " + loc_cnt);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the catch, so a parse error part way through still moves to
                        // the next page rather than asking for this one again.
                        page++;

                        adapter.notifyDataSetChanged();

                        if (dialog != null) {
                            // hide keeps the dialog object; the next loadDiscounts or onStop
                            // dismisses it.
                            dialog.hide();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The status code and body exist only when the server answered; timeouts
                        // and connection failures have no networkResponse and fall through to
                        // hiding the dialog.
                        if (error.networkResponse != null) {
                            String statusCode = String.valueOf(error.networkResponse.statusCode);
                            System.out.println("Error: = " + statusCode);
                        }
                        String message = null;
                        System.out.println("Error: = " + message);
                        if (error.networkResponse != null) {
                            try {
                                // The error body is decoded as UTF-8 and read as JSON; only an
                                // "error_description" field is shown as a toast, and any other
                                // body shape is just logged.
                                String json = new String(
                                        error.networkResponse.data,
                                        "UTF-8");

                                JSONObject jsonObject = new JSONObject(json);
                                String err = jsonObject.getString("error_description");
                                System.out.println("Error: = " + err);
                                gl.showToast(err);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // page and last_loaded are left unchanged on error, so the next qualifying
                        // scroll requests the same page again.
                        if (dialog != null) {
                            dialog.hide();
                        }
                    }
                },
                headers);
        // Each attempt waits 5000 ms before timing out, with Volley's default retry count and
        // backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mQueue.add(jsObjRequest);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    void setupToolbar() {
    }

    void setupDrawerToggle(){
        // Both description arguments reuse the app name string, once for the open state and once
        // for the closed state; syncState then matches the indicator to whether the drawer is
        // currently open.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerToggle.syncState();
    }
}
