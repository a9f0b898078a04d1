/*
 * Shows a paged news list fetched from the server, with a side drawer menu for moving to the app's
 * other screens. onCreate sets up the list adapter, item clicks, a trigger that fires when
 * scrolling stops at the end, and the drawer, then calls generateItemsList for the first page.
 * Each generateItemsList call builds a GET URL from limit and offset and queues it on the shared
 * Volley queue. On success it appends parsed NewsItem objects to list, which the adapter renders,
 * and moves offset forward. The loading dialog and the queue are shared state that onStop and
 * onDestroy tear down.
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

import lv.alsaren.TrisPlusKarte.adapter.MenuAdapter;
import lv.alsaren.TrisPlusKarte.adapter.NewsListAdapter;
import lv.alsaren.TrisPlusKarte.model.MenuItem;
import lv.alsaren.TrisPlusKarte.model.NewsItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private CharSequence mTitle;
    ActionBarDrawerToggle mDrawerToggle;
    Toolbar toolbar;


    MainApplication gl;
    Typeface font, font_regular, font_medium;
    private RequestQueue mQueue;

    ListView lv_list;
    NewsListAdapter adapter;

    /**
     * Backing data for the adapter. The same instance is handed to NewsListAdapter, so pages are
     * appended here in place and announced with notifyDataSetChanged instead of replacing the
     * list.
     */
    ArrayList<NewsItem> list = new ArrayList<NewsItem>();

    /**
     * Current loading dialog, or null when none has been created since the last teardown. It is
     * replaced on each page request.
     */
    SpotsDialog dialog;
    /**
     * Page size and start index sent as query parameters. With limit 20 and offset 0 the first
     * request asks for items 0 to 19, and the next one uses offset 20.
     */
    Integer limit = 20;
    Integer offset = 0;

    /**
     * Query parameters of the most recent request, rebuilt on every generateItemsList call.
     */
    ContentValues cont_vals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application object is cast to MainApplication and used for the tablet check, the
        // shared access token, alerts, toasts and the API root.
        gl = (MainApplication) getApplicationContext();
        font = Typeface.createFromAsset(getAssets(), "catal.ttf");
        font_regular = Typeface.createFromAsset(getAssets(), "FiraSans-Regular.ttf");
        font_medium = Typeface.createFromAsset(getAssets(), "FiraSans-Medium.ttf");
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        // Phones are locked to portrait, while tablets keep free rotation.
        if (!gl.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_list);

        // The back button is drawn with a glyph from the icon font. Like onBackPressed, it closes
        // this screen with a slide to the right.
        Button but_back = (Button) findViewById(R.id.but_back);
        but_back.setVisibility(View.VISIBLE);
        but_back.setTypeface(font);
        but_back.setText("\uE809");
        but_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        adapter = new NewsListAdapter(this, list);

        lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // Opening an article needs connectivity. Without it, the application object shows
                // an alert and nothing opens.
                if (InternetConnection.checkConnection(NewsListActivity.this)) {

                    NewsItem item = list.get(pos);

                    System.out.println("id = " + (item.getItem_id()));

                    // Every field of the tapped item is passed as a String extra, so
                    // NewsItemActivity gets the whole article from the intent.
                    Intent intent = new Intent(getBaseContext(), NewsItemActivity.class);
                    intent.putExtra("EXTRA_NEWS_ID", String.valueOf(item.getItem_id()));
                    intent.putExtra("EXTRA_NEWS_TITLE", String.valueOf(item.getItem_title()));
                    intent.putExtra("EXTRA_NEWS_IMAGE", String.valueOf(item.getItem_image()));
                    intent.putExtra("EXTRA_NEWS_CONTENT", String.valueOf(item.getItem_content()));
                    intent.putExtra("EXTRA_NEWS_CATEGORY", String.valueOf(item.getItem_category()));
                    intent.putExtra("EXTRA_NEWS_AUTHOR_USERNAME", String.valueOf(item.getItem_author_username()));
                    intent.putExtra("EXTRA_NEWS_LINK", String.valueOf(item.getItem_link()));
                    intent.putExtra("EXTRA_NEWS_PUB_DATE", String.valueOf(item.getItem_pub_date()));

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    gl.needInternetAlert(NewsListActivity.this);
                }
            }
        });

        lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops with the last row visible, the next page is requested. For
                // example, after the first page list.size() is 20, so coming to rest with position
                // 19 on screen loads offset 20.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (lv_list.getLastVisiblePosition() == list.size() - 1) {
                        generateItemsList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The header uses the medium font and the news menu title.
        TextView tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setTypeface(font_medium);
        tv_header.setText(R.string.text_menu_4);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);

        final Button but_open = (Button) findViewById(R.id.but_open);
        but_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });


        // Drawer entries. Tapping a row whose id matches no case in the switch below does nothing.
        final ArrayList<MenuItem> menu_list = new ArrayList<MenuItem>();
        menu_list.add(new MenuItem(3, 0, "", R.mipmap.family, ""));

        menu_list.add(new MenuItem(1, 1, getString(R.string.menu_home), R.mipmap.home_3x, "3c3c3a"));
        menu_list.add(new MenuItem(1, 2, getString(R.string.menu_my_list), R.mipmap.save_3x, "3c3c3a"));
        menu_list.add(new MenuItem(0, 0, "", "", ""));
        menu_list.add(new MenuItem(11, 3, getString(R.string.menu_discount_list), R.mipmap.shopping_cart_2_green, "5cab81"));
        menu_list.add(new MenuItem(1, 4, getString(R.string.menu_news), R.mipmap.megaphone_2, "5d0621"));
        menu_list.add(new MenuItem(12, 5, getString(R.string.menu_nearest), R.mipmap.location_2_orange, "f1592a"));
        menu_list.add(new MenuItem(0, 0, "", "", ""));
        menu_list.add(new MenuItem(1, 6, getString(R.string.menu_applay), R.mipmap.card_2, "3c3c3a"));
        menu_list.add(new MenuItem(1, 7, getString(R.string.menu_about), R.mipmap.info, "3c3c3a"));
        menu_list.add(new MenuItem(1, 8, getString(R.string.menu_vote), R.mipmap.star_half_filled, "3c3c3a"));
        // The version label is built from a resource prefix and a version number fixed in code.
        String version = getString(R.string.App_version) + ": 1.2.32";
        menu_list.add(new MenuItem(2, 0, version, "", "8b8b8b"));

        MenuAdapter menuAdapter = new MenuAdapter(this, menu_list);
        ListView lv_drawer_list = (ListView) findViewById(R.id.lv_drawer_list);
        lv_drawer_list.setAdapter(menuAdapter);
        lv_drawer_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                NewsListActivity context = NewsListActivity.this;
                System.out.println("xxx = " + menu_list.get(pos).getId());
                // Dispatches on the tapped row's id. Home, My list, About and the store page open
                // on top of this screen, while the catalog and nearest screens finish it.
                switch (menu_list.get(pos).getId()) {
                    case 1:
                        Intent intent_2 = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent_2);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    case 2:
                        Intent intent_3 = new Intent(getApplicationContext(), MyListActivity.class);
                        startActivity(intent_3);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    // The catalog needs connectivity and a login. With an empty access_token,
                    // IntroActivity opens with section "0" instead. Either way this screen
                    // finishes once the device is online.
                    case 3:
                        if (InternetConnection.checkConnection(context)) {
                            if (gl.access_token.equals("")) {
                                Intent intent_1 = new Intent(getApplicationContext(), IntroActivity.class);
                                intent_1.putExtra("EXTRA_SECTION_I", "0");
                                startActivity(intent_1);
                                finish();
                            } else {
                                Intent intent_4 = new Intent(getApplicationContext(), DiscountCatalogActivity.class);
                                startActivity(intent_4);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();
                            }
                        } else {
                            gl.needInternetAlert(context);
                        }
                        break;
                    // This screen is the news entry, so tapping it only closes the drawer.
                    case 4:
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    // Same pattern as case 3, except that IntroActivity gets section "1".
                    case 5:
                        if (InternetConnection.checkConnection(context)) {
                            if (gl.access_token.equals("")) {
                                Intent intent_1 = new Intent(getApplicationContext(), IntroActivity.class);
                                intent_1.putExtra("EXTRA_SECTION_I", "1");
                                startActivity(intent_1);
                                finish();
                            } else {
                                Intent intent_5 = new Intent(getApplicationContext(), NearestActivity.class);
                                startActivity(intent_5);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();
                            }
                        } else {
                            gl.needInternetAlert(context);
                        }
                        break;
                    // Opens the portal login page in an external browser. This needs connectivity.
                    case 6:
                        if (InternetConnection.checkConnection(context)) {
                            Intent applay = new Intent(Intent.ACTION_VIEW);
                            applay.setData(Uri.parse("https://portal.example/Portal/Login"));
                            startActivity(applay);
                        } else {
                            gl.needInternetAlert(context);
                        }
                        break;
                    case 7:
                        Intent intent_7 = new Intent(getApplicationContext(), About3PlusFamilyCardActivity.class);
                        startActivity(intent_7);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    // Opens the store page from a string resource, with no connectivity check.
                    case 8:
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(getApplicationContext().getString(R.string.play_google_url)));
                        startActivity(browserIntent);
                        break;
                }

            }
        });

        setupDrawerToggle();

        // The first page is requested only after the list, adapter and drawer are in place.
        generateItemsList();
    }


    /**
     * Uses the same slide-right exit as the back button.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the loading dialog and asks the queue to cancel requests tagged with the empty
        // string. onDestroy repeats both steps, and the null checks let the second pass skip a
        // dialog that is already gone.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (mQueue != null) {
            mQueue.cancelAll("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (mQueue != null) {
            mQueue.cancelAll("");
        }
    }


    /**
     * Generating items return_list to be loaded dynamically in the Lazy way
     */
    private void generateItemsList() {

        // The success and error callbacks only hide the dialog, so the one from an earlier page is
        // dismissed here before a new one is shown.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new SpotsDialog(this, gl.getStr(this, "text_Loading"));
        dialog.show();

        System.out.println("LOAD MORE");
        System.out.println(offset + " = offset");

        String URL = "";
        // Both maps go to CustomRequestA empty, because the paging parameters travel in the URL.
        HashMap<String, String> jsonParams = new HashMap<String, String>();

        System.out.println("jsonParams = " + jsonParams);
        HashMap<String, String> headers = new HashMap<String, String>();
        System.out.println("headers = " + headers);


        // With limit 20 and offset 40, the query built by gl.getQuery from cont_vals is appended
        // after api_root2 plus "/api/news/". If building it throws, URL stays empty.
        try {
            cont_vals = new ContentValues();
            cont_vals.put("limit", limit);
            cont_vals.put("offset", offset);
            URL = gl.api_root2 + "/api/news/" + gl.getQuery(cont_vals);
        } catch (Resources.NotFoundException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("URL = " + URL);


        // The success listener expects a JSON array of news objects.
        CustomRequestA jsObjRequest = new CustomRequestA(Request.Method.GET, URL, jsonParams, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                System.out.println("response = " + response);
                System.out.println("response = " + response.length());
                for (int i = 0; i < response.length(); i++) {
                    JSONObject item_data;
                    try {
                        // Each element must have all eight fields. If one is missing or has the
                        // wrong type, that element is skipped and the rest of the page is still
                        // added.
                        item_data = response.getJSONObject(i);

                        list.add(new NewsItem(item_data.getInt("id"), item_data.getString("title"),
                                item_data.getString("image"), item_data.getString("content"),
                                item_data.getString("category"), item_data.getString("author_username"),
                                item_data.getString("link"), item_data.getString("pub_date")));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Only one refresh is made per page, after all elements have been appended.
                adapter.notifyDataSetChanged();

                // The offset steps by limit: 0, 20, 40 and so on. It advances even when the
                // response is empty.
                offset += limit;

                // The dialog is hidden, not dismissed. The next generateItemsList call or onStop
                // dismisses it.
                if (dialog != null) {
                    dialog.hide();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Error:: = " + error);
                if (null != error.networkResponse) {
                    String resp = String.valueOf(error.networkResponse.statusCode);
                    System.out.println("Error: = " + resp);
                }

                System.out.println("Error: = " + null);

                // If the server sent a body, it is decoded as UTF-8 JSON and its error_description
                // is shown as a toast. A body that is not JSON, or has no such key, only prints a
                // stack trace.
                if (null != error.networkResponse) {
                    try {
                        String json = new String(error.networkResponse.data, "UTF-8");
                        JSONObject jsnobject = new JSONObject(json);
                        String error_s = jsnobject.getString("error_description");
                        System.out.println("Error: = " + error_s);
                        gl.showToast(error_s);
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // returned data is not JSONObject?
                        e2.printStackTrace();
                    }
                }


                if (dialog != null) {
                    dialog.hide();
                }
            }
        }, headers
        );

        // Each attempt times out after five seconds, using Volley's default retry count and
        // backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(jsObjRequest);


    }


    @Override
    public void setTitle(CharSequence title) {
        // The title is stored in mTitle and shown on the support action bar.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    void setupToolbar() {
    }

    /**
     * Binds the toggle to the drawer layout and the toolbar field. Both description resources are
     * app_name, so opening and closing are announced with the same text.
     */
    void setupDrawerToggle() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerToggle.syncState();
    }
}
