/*
 * Shows the discount categories fetched from the server in a list and lets the user open the
 * discounts of one category, with a side drawer menu for moving to other screens. onCreate wires
 * the views, the category click, the drawer entries and the drawer toggle, then calls
 * loadCategories, which sends a GET with a bearer token through the shared Volley queue. The
 * response callback parses, sorts and appends categories into the list field that the adapter
 * displays, then refreshes the adapter and hides the loading dialog. onStop dismisses that dialog
 * and cancels queued requests on the shared queue.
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

import lv.alsaren.TrisPlusKarte.adapter.CategoryListAdapter;
import lv.alsaren.TrisPlusKarte.adapter.MenuAdapter;
import lv.alsaren.TrisPlusKarte.model.CategoryItem;
import lv.alsaren.TrisPlusKarte.model.MenuItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountCatalogActivity extends AppCompatActivity {

    /**
     * Application object cast from getApplicationContext; it holds the access token and API root
     * and offers the tablet check, internet alert, toast, string and query helpers used below.
     */
    MainApplication gl;
    /**
     * Query values for the category request, created empty in loadCategories just before being
     * passed to getQuery.
     */
    ContentValues cont_vals;

    /**
     * Backing list of the category adapter; only the response callback adds to it and list clicks
     * read it by position, so its order must match what the adapter shows.
     */
    ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();

    ListView lv_list;
    CategoryListAdapter adapter;

    Toolbar toolbar;

    Typeface font;
    Typeface font_medium;
    Typeface font_regular;

    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    ActionBarDrawerToggle mDrawerToggle;

    /**
     * Shared queue taken from VolleySingleton; the category request is added here and onStop
     * cancels on it.
     */
    private RequestQueue mQueue;

    private CharSequence mTitle;

    /**
     * Loading dialog; loadCategories replaces it, both callbacks hide it and onStop dismisses and
     * clears it, so every use checks for null first.
     */
    SpotsDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        gl = (MainApplication) getApplicationContext();
        // Fonts are loaded once per creation and reused for the back glyph and the header.
        font = Typeface.createFromAsset(getAssets(),"catal.ttf");
        font_regular = Typeface.createFromAsset(getAssets(),"FiraSans-Regular.ttf");
        font_medium = Typeface.createFromAsset(getAssets(),"FiraSans-Medium.ttf");

        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        // Requesting portrait before super.onCreate and setContentView lets non-tablet devices
        // start in portrait instead of rotating after the layout is built.
        if(!gl.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_catalog);

        Button but_back = (Button) findViewById(R.id.but_back);
        but_back.setVisibility(View.VISIBLE);
        but_back.setTypeface(font, Typeface.BOLD);
        // The back button shows a glyph from the icon font, which is why the catal.ttf typeface is
        // applied to it above.
        but_back.setText("\ue809");
        but_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen with the left-sliding transition, the reverse of the right
                // slide used when opening other screens from here; onBackPressed does the same.
                DiscountCatalogActivity.this.finish();
                DiscountCatalogActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right );
            }
        });
        adapter = new CategoryListAdapter (DiscountCatalogActivity.this, list);
        lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a connection the user gets the internet alert and stays on this screen.
                if(InternetConnection.checkConnection(DiscountCatalogActivity.this)) {
                    CategoryItem category = list.get(position);
                    Intent intent = new Intent(getBaseContext(),
                            DiscountListActivity.class);
                    // Both id and name are passed as strings, so the receiving screen must read
                    // them as string extras; for example a category with id 7 arrives as "7".
                    intent.putExtra("EXTRA_CATEGORY_ID", String.valueOf(category.getItemId()));
                    intent.putExtra("EXTRA_CATEGORY_NAME", String.valueOf(category.getItemName()));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    gl.needInternetAlert(DiscountCatalogActivity.this);
                }
            }
        });
        TextView tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setTypeface(font_medium);
        tv_header.setText(R.string.text_menu_1);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);

        ((Button)findViewById(R.id.but_open)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // Drawer entries; the click handler switches on getId of the clicked entry, so ids 1 to 8
        // each pick an action and any id without a case falls to the default branch and does
        // nothing.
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

        // The version text is a literal here and does not come from the package info.
        menu_list.add(new MenuItem(2, 0, getString(R.string.App_version) + ": 1.2.32", "", "5d0621"));

        MenuAdapter menu_adapter = new MenuAdapter (DiscountCatalogActivity.this, menu_list);

        ListView lv_menu = (ListView) findViewById(R.id.lv_drawer_list);
        lv_menu.setAdapter(menu_adapter);
        lv_menu.setOnItemClickListener(new ListView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                System.out.println("xxx = " + menu_list.get(position).getId());

                switch (menu_list.get(position).getId()) {
                    case 1: {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    }
                    case 2: {
                        Intent intent = new Intent(getApplicationContext(), MyListActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    }
                    // This screen is already the discount list destination, so its entry only
                    // closes the drawer.
                    case 3: {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    }
                    case 4: {
                        if (InternetConnection.checkConnection(DiscountCatalogActivity.this)) {
                            // An empty access token sends the user to IntroActivity with a section
                            // value instead, and this screen finishes so back does not return to
                            // it; news passes "3" and nearest passes "1".
                            if (!gl.access_token.equals("")) {
                                Intent intent = new Intent(getApplicationContext(), NewsListActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {

                                Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
                                intent.putExtra("EXTRA_SECTION_I", "3");
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            gl.needInternetAlert(DiscountCatalogActivity.this);
                        }
                        break;
                    }
                    case 5: {
                        if(InternetConnection.checkConnection(DiscountCatalogActivity.this)) {

                            if(!gl.access_token.equals("")) {
                                Intent intent = new Intent(getApplicationContext(),
                                        NearestActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {
                                Intent intent = new Intent(getApplicationContext(),
                                        IntroActivity.class);
                                intent.putExtra("EXTRA_SECTION_I", "1");
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            gl.needInternetAlert(DiscountCatalogActivity.this);
                        }
                        break;
                    }
                    case 6: {
                        if(InternetConnection.checkConnection(DiscountCatalogActivity.this)) {
                            // Opens the external login portal in whichever app handles
                            // ACTION_VIEW, only when a connection is present.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://portal.example/Portal/Login"));
                            startActivity(intent);
                        } else {
                            gl.needInternetAlert(DiscountCatalogActivity.this);
                        }

                        break;
                    }
                    case 7: {
                        Intent intent = new Intent(getApplicationContext(), About3PlusFamilyCardActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    }
                    case 8: {

                        // The store page address comes from a string resource; unlike the portal
                        // entry there is no connectivity check before launching.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getApplicationContext().getString(R.string.play_google_url)));
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        // The toggle must exist before onPostCreate calls syncState on it; loadCategories runs
        // last so the adapter is already attached to the list view when data arrives.
        setupDrawerToggle();

        loadCategories();
    }

    @Override
    public void onBackPressed() {
        // Same finish and left-sliding transition as the toolbar back button.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dismissing and clearing the dialog here removes its window once the activity stops;
        // later callbacks then see null and skip hiding.
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (mQueue != null) {
            // Cancels requests on the shared queue that carry this tag; a cancelled Volley request
            // delivers neither its response nor its error callback.
            mQueue.cancelAll("");
        }
    }

    private void loadCategories() {
        // A dialog left from an earlier call is dismissed first so only one loading dialog is on
        // screen at a time.
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new SpotsDialog(DiscountCatalogActivity.this, gl.getStr(this, "text_Loading"));
        dialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        System.out.println("jsonParams = " + params);

        Map<String, String> headers = new HashMap<String, String>();
        // Authorization carries the token stored on the application object.
        headers.put("Authorization", "Bearer " + gl.access_token);
        System.out.println("headers = " + headers);

        // If building the address throws, URL keeps its initial value and the exception is only
        // printed.
        String URL = "";
        try {
            cont_vals = new ContentValues();
            URL = gl.api_root + "/api/ApiCatalog/GetCategories" + gl.getQuery(cont_vals);
        } catch (Resources.NotFoundException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("URL = " + URL);

        CustomRequestA postRequest = new CustomRequestA( Request.Method.GET, URL, params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        System.out.println("response = " + response);

                        // Items are parsed into a separate list first so sorting touches only the
                        // new batch before it is appended.
                        ArrayList<CategoryItem> new_list = new ArrayList<CategoryItem>();

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jsonObject = null;
                            try {
                                // An object missing Id, Name or LogoUrl throws JSONException and
                                // only that object is skipped; a null Order becomes 0 and a null
                                // Color an empty string, so an object with Id 4, Name and LogoUrl
                                // present and Order null yields a category with order 0.
                                jsonObject = response.getJSONObject(i);
                                CategoryItem category = new CategoryItem(
                                        jsonObject.getInt("Id"),
                                        (jsonObject.isNull("Order")) ? 0 : jsonObject.getInt("Order"),
                                        jsonObject.getString("Name"),
                                        jsonObject.getString("LogoUrl"),
                                        (jsonObject.isNull("Color")) ? "" : jsonObject.getString("Color")
                                );
                                new_list.add(category);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Sorts by the CategoryItem.CatOrder comparator, so the list shows
                        // categories in that order rather than the order of the response array.
                        Collections.sort(new_list, CategoryItem.CatOrder);

                        // Each entry is copied into list after any items already there; the
                        // adapter holds list itself, so appending and then calling
                        // notifyDataSetChanged is what updates the view.
                        for (CategoryItem category : new_list) {
                            list.add(new CategoryItem(category.getItemId(),  category.getOrder(), category.getItemName(),
                                    category.getItemLogoUrl(), category.getItemColor()));
                        }

                        adapter.notifyDataSetChanged();

                        if(dialog != null) {
                            // hide keeps the dialog object alive; it is dismissed later by
                            // loadCategories or onStop.
                            dialog.hide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // msg_error is still null at its first print; it only gets a value from the error
                // body.
                String msg_error = null;

                if(error.networkResponse != null){
                    System.out.println("Error: = " + error.networkResponse.statusCode);
                }

                System.out.println("Error: = " + msg_error);

                // Only errors carrying an HTTP response have a body to read; a timeout or lost
                // connection skips the toast and just hides the dialog.
                if(error.networkResponse != null) {

                    String response = null;

                    try {
                        // The body is decoded as UTF-8 JSON and its error_description shown as a
                        // toast; a body that is not JSON or lacks that key throws JSONException,
                        // which is printed, and no toast appears.
                        response = new String(error.networkResponse.data, "UTF-8");
                        JSONObject body = new JSONObject(response);
                        msg_error = body.getString("error_description");

                        System.out.println("Error: = " + msg_error);
                        gl.showToast(msg_error);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if(dialog != null) {
                    dialog.hide();
                }
            }
        }, headers);

        // 5000 ms initial timeout with Volley's default retry count and backoff multiplier; with
        // the library defaults of one retry and multiplier 1, the retry waits up to 5000 + 5000 ×
        // 1 = 10000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy( 5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(postRequest);
    }

    void setupToolbar() {
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps the title in mTitle and shows it on the support action bar.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle indicator after the activity state is restored; this relies on
        // setupDrawerToggle having run in onCreate, otherwise mDrawerToggle is null here.
        mDrawerToggle.syncState();
    }

    void setupDrawerToggle() {
        // Both the open and close descriptions use the app name string; syncState then matches the
        // indicator to whether the drawer is currently open.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerToggle.syncState();
    }
}
