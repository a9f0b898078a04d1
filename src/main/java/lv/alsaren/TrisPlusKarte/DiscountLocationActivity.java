/*
 * Shows one discount at one location, chosen by two intent extras, and lets the user save it to a
 * local list, leave feedback, start map navigation or open the discount's web links. onCreate
 * reads the extras, sets up the views and builds the side drawer row by row, then calls loadUI.
 * loadUI runs two chained GET requests with a bearer token: the category list first, so the
 * category name can be resolved, then the discount details, which fill the views and the shared
 * string fields. The save toggle reads those fields and writes two SharedPreferences stores under
 * one key built from both ids. A loading dialog is shown by loadUI and later hidden or dismissed
 * by the details callbacks, a delayed task in onResume, or onStop.
 */
package lv.alsaren.TrisPlusKarte;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lv.alsaren.TrisPlusKarte.model.CategoryItem;
import lv.alsaren.TrisPlusKarte.model.DiscItem;
import lv.alsaren.TrisPlusKarte.model.ListItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in package-visible fields. The network callbacks in loadUI write them, and the
 * click listeners created in onCreate read them at click time, so a listener always sees whatever
 * the latest response stored.
 */
public class DiscountLocationActivity extends AppCompatActivity {

    /**
     * Handed to ActionBarDrawerToggle in setupDrawerToggle.
     */
    Toolbar toolbar;

    /**
     * font is applied only to the back button. font_regular is applied to the static labels, the
     * drawer titles and the text views filled from the details response.
     */
    Typeface font, font_regular, font_medium;

    /**
     * Loading indicator created in loadUI. onStop and the delayed task in onResume can set it to
     * null while requests are still in flight, so every later use checks it for null first.
     */
    SpotsDialog dialog;
    /**
     * Application-wide object shared with other screens. It supplies the API root, the bearer
     * token, the category maps filled here, helper dialogs and toasts, and the review_sent flag
     * read in onResume.
     */
    MainApplication gl;

    /**
     * Scratch query parameters, recreated before each URL is built. The categories URL uses an
     * empty set and the details URL sets only id.
     */
    ContentValues cont_vals;

    /**
     * The two EXTRA_ ids come from the launching intent. The names, LOGO, LAT and LNG are filled
     * by the details callback and joined into the saved list value, and c_response holds the raw
     * details JSON. All start as empty strings, so anything read before the details arrive is
     * empty.
     */
    String
            EXTRA_DISCOUNT_ID = "",
            EXTRA_LOCATION_ID = "",
            EXTRA_LOCATION_NAME = "",
            DISCOUNT_NAME = "",
            CATEGORY_NAME = "",
            LOGO = "",
            LAT = "",
            LNG = "",
            c_latitude = "",
            c_longitude = "",
            c_response = "";


    /**
     * The save toggle's icon and label always change together: save_3x_not with the save text when
     * the key is absent, and save_3x_is with the delete text when it is present.
     */
    ImageView iv_my_list;
    LinearLayout ll_logo, ll_my_list;
    TextView tv_my_list;

    /**
     * prefs maps the key "discountId:locationId" to the display fields joined with ":::".
     * prefs_cnt maps the same key to the raw details JSON. The toggle adds or removes the key in
     * both stores together so they stay in step.
     */
    SharedPreferences prefs, prefs_cnt;

    ArrayList<ListItem> list = new ArrayList<ListItem>();

    /**
     * Shared Volley queue from VolleySingleton. Both chained requests go through it, and onStop
     * cancels on it.
     */
    private RequestQueue mQueue;

    /**
     * Written only by the setTitle override below.
     */
    private CharSequence     mTitle;
    /**
     * Created in setupDrawerToggle and synced again in onPostCreate. onCreate creates it before
     * onPostCreate runs, which that method depends on.
     */
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Opened by but_open and passed to the toggle. The drawer rows themselves are added to
     * ll_drawer_list.
     */
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;

    // Methods
    // ================================================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extras, fonts, queue, preferences and orientation are all set before super.onCreate.
        // A missing extra leaves its id empty, so a discount 12 without a location gives the save
        // key "12:".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("EXTRA_DISCOUNT_ID")) EXTRA_DISCOUNT_ID = extras.getString("EXTRA_DISCOUNT_ID");
            if (extras.containsKey("EXTRA_LOCATION_ID")) EXTRA_LOCATION_ID = extras.getString("EXTRA_LOCATION_ID");
        }

        // This cast succeeds only when MainApplication is the application class of the process.
        gl = (MainApplication) getApplicationContext();
        font = Typeface.createFromAsset(getAssets(), "catal.ttf");
        font_regular = Typeface.createFromAsset(getAssets(),"FiraSans-Regular.ttf");
        font_medium = Typeface.createFromAsset(getAssets(),"FiraSans-Medium.ttf");

        mQueue = VolleySingleton.getInstance(DiscountLocationActivity.this).getRequestQueue();

        prefs = getSharedPreferences("MyListPrefs", MODE_PRIVATE);
        prefs_cnt = getSharedPreferences("MyListPrefsCnt", MODE_PRIVATE);

        // Only devices that gl.isTablet rejects are locked to portrait. Tablets keep any
        // orientation.
        if (!gl.isTablet(DiscountLocationActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        // The layout must be set before any of the findViewById calls below, or they return null.
        setContentView(R.layout.activity_discount_location);

        ll_logo = (LinearLayout) findViewById(R.id.ll_logo);

        ((TextView) findViewById(R.id.tv_label_1)).setTypeface(font_regular);
        ((TextView) findViewById(R.id.tv_label_2)).setTypeface(font_regular);
        ((TextView) findViewById(R.id.tv_label_3)).setTypeface(font_regular);
        ((TextView) findViewById(R.id.tv_label_5)).setTypeface(font_regular);

        ((TextView) findViewById(R.id.tv_loc_22)).setTypeface(font_regular);
        ((TextView) findViewById(R.id.tv_loc_2)).setTypeface(font_regular);
        ((TextView) findViewById(R.id.tv_loc_3)).setTypeface(font_regular);
        ((TextView) findViewById(R.id.tv_loc_32)).setTypeface(font_regular);

        // The back button and onBackPressed both finish with the same slide-left transition, the
        // reverse of the slide-right used when opening screens from the drawer.
        Button but_back  = (Button) findViewById(R.id.but_back);
        but_back.setVisibility(View.VISIBLE);
        but_back.setTypeface(font);
        but_back.setText("\ue809");
        but_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        ll_my_list = (LinearLayout) findViewById(R.id.ll_my_list);
        iv_my_list = (ImageView) findViewById(R.id.iv_my_list);
        tv_my_list = (TextView) findViewById(R.id.tv_my_list);
        // The initial toggle state is read from prefs alone. prefs_cnt is not consulted, which
        // relies on the two stores always being changed together.
        if (!prefs.contains(EXTRA_DISCOUNT_ID+":"+EXTRA_LOCATION_ID)) {
            iv_my_list.setImageResource(R.mipmap.save_3x_not);
            tv_my_list.setText(R.string.text_save_in_my_list);
        } else {
            iv_my_list.setImageResource(R.mipmap.save_3x_is);
            tv_my_list.setText(R.string.text_delete_from_my_list);
        }
        ll_my_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is rebuilt from the ids on each click, so discount 12 at location 34
                // gives "12:34". The value joins six fields with ":::" in this order: name,
                // address, category, logo, lat, lng. Splitting on ":::" recovers them only while
                // no field itself contains ":::".
                String s_key = EXTRA_DISCOUNT_ID+":"+EXTRA_LOCATION_ID;
                String s_val = DISCOUNT_NAME+":::"+EXTRA_LOCATION_NAME+":::"+CATEGORY_NAME+":::"+LOGO+":::"+LAT+":::"+LNG;
                System.out.println("s_key = "+s_key);
                // An absent key means save: the entry is added to both stores. A present key means
                // remove it from both. commit writes synchronously on the UI thread before the
                // icon and label are switched.
                if (!prefs.contains(s_key)) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString(s_key, s_val);
                    edit.commit();

                    SharedPreferences.Editor edit_cnt = prefs_cnt.edit();
                    edit_cnt.putString(s_key, c_response);
                    edit_cnt.commit();

                    iv_my_list.setImageResource(R.mipmap.save_3x_is);
                    tv_my_list.setText(R.string.text_delete_from_my_list);
                } else {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.remove(s_key);
                    edit.commit();

                    SharedPreferences.Editor edit_cnt = prefs_cnt.edit();
                    edit_cnt.remove(s_key);
                    edit_cnt.commit();

                    iv_my_list.setImageResource(R.mipmap.save_3x_not);
                    tv_my_list.setText(R.string.text_save_in_my_list);
                }
            }
        });

        // -----------------------------------------------------------------------------------------
        // feedback

        LinearLayout ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
        // Whether feedback is offered is decided once here from the connection state. The click
        // handler checks again because the connection may drop while the screen is open.
        LinearLayout ll_feedback_na = (LinearLayout) findViewById(R.id.ll_feedback_na);

        if (InternetConnection.checkConnection(DiscountLocationActivity.this)) {
            ll_feedback.setVisibility(View.VISIBLE);
            ll_feedback_na.setVisibility(View.GONE);
        } else {
            ll_feedback.setVisibility(View.GONE);
            ll_feedback_na.setVisibility(View.VISIBLE);
        }
        ll_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(DiscountLocationActivity.this)) {
                    // AddReviewActivity receives the same two ids. If it sets gl.review_sent,
                    // onResume shows the confirmation when this screen comes back.
                    Intent intent = new Intent(getApplicationContext(), AddReviewActivity.class);
                    intent.putExtra("EXTRA_DISCOUNT_ID", EXTRA_DISCOUNT_ID);
                    intent.putExtra("EXTRA_LOCATION_ID", EXTRA_LOCATION_ID);
                    startActivity(intent);
                } else {
                    gl.needInternetAlert(DiscountLocationActivity.this);
                }
            }
        });

        // drawer

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);

        Button but_open = (Button) findViewById(R.id.but_open);
        but_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // Rows are appended in a fixed order: the header, then each item followed by a divider.
        // Items inflated with a null parent lose their root layout params. Dividers pass
        // ll_drawer_list with attachToRoot false, so their XML layout params are kept and they are
        // added explicitly.
        final LinearLayout ll_drawer_list = (LinearLayout) findViewById(R.id.ll_drawer_list);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Drawer header

        View menu_type_header = inflater.inflate(R.layout.menu_type_3, null);
        ((ImageView) menu_type_header.findViewById(R.id.iv_ico)).setImageResource(R.mipmap.family);

        ll_drawer_list.addView(menu_type_header);

        // Menu items

        View menu_type_tab_1 = inflater.inflate(R.layout.menu_type_1, null);
        ((ImageView) menu_type_tab_1.findViewById(R.id.iv_ico)).setImageResource(R.mipmap.home_3x);
        TextView tv_title_tab = (TextView) menu_type_tab_1.findViewById(R.id.tv_title);
        tv_title_tab.setText(getString(R.string.menu_home));
        tv_title_tab.setTypeface(font_regular);
        tv_title_tab.setTextColor(Color.parseColor("#5d0621"));

        menu_type_tab_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home starts MainActivity without finishing this screen, so this screen stays on
                // the back stack beneath it.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        ll_drawer_list.addView(menu_type_tab_1);

        View menu_type_divide_1 = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(menu_type_divide_1);

        View menu_type_tab_5 = inflater.inflate(R.layout.menu_type_1, null);
        ((ImageView) menu_type_tab_5.findViewById(R.id.iv_ico)).setImageResource(R.mipmap.save_3x);
        TextView tv_title_tab_5 = (TextView) menu_type_tab_5.findViewById(R.id.tv_title);
        tv_title_tab_5.setText(getString(R.string.menu_my_list));
        tv_title_tab_5.setTypeface(font_regular);
        tv_title_tab_5.setTextColor(Color.parseColor("#5d0621"));

        menu_type_tab_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MyListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        ll_drawer_list.addView(menu_type_tab_5);

        View menu_type_divide_2 = inflater.inflate(R.layout.menu_type_divide_2, ll_drawer_list, false);
        ll_drawer_list.addView(menu_type_divide_2);

        // This item and the nearest item use their own layouts, menu_type_1g and menu_type_1o, and
        // their own green and orange text colours. The other items share menu_type_1 and one dark
        // colour.
        View menu_type_tab_2 = inflater.inflate(R.layout.menu_type_1g, null);
        ((ImageView) menu_type_tab_2.findViewById(R.id.iv_ico)).setImageResource(R.mipmap.shopping_cart_2_green);
        TextView tv_title_tab_2 = (TextView) menu_type_tab_2.findViewById(R.id.tv_title);
        tv_title_tab_2.setText(getString(R.string.menu_discount_list));
        tv_title_tab_2.setTypeface(font_regular);
        tv_title_tab_2.setTextColor(Color.parseColor("#5cab81"));

        // Captured for the anonymous listeners below, where "this" would refer to the listener
        // rather than the activity.
        final Context ctx = DiscountLocationActivity.this;

        menu_type_tab_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items that need the server check the connection first, then the token. An empty
                // gl.access_token starts IntroActivity with this item's section value, "0", and
                // finishes this screen. Otherwise the catalog opens on top. With no connection
                // only the alert is shown.
                if (InternetConnection.checkConnection(ctx)) {
                    if (gl.access_token.equals("")) {
                        Intent intent_2 = new Intent(getApplicationContext(), IntroActivity.class);
                        intent_2.putExtra("EXTRA_SECTION_I", "0");
                        startActivity(intent_2);
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), DiscountCatalogActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                } else {
                    gl.needInternetAlert(ctx);
                }
            }
        });

        ll_drawer_list.addView(menu_type_tab_2);

        View menu_type_divide_3 = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(menu_type_divide_3);

        View menu_type_tab_4 = inflater.inflate(R.layout.menu_type_1, null);
        ((ImageView) menu_type_tab_4.findViewById(R.id.iv_ico)).setImageResource(R.mipmap.megaphone_2);
        TextView tv_title_tab_4 = (TextView) menu_type_tab_4.findViewById(R.id.tv_title);
        tv_title_tab_4.setText(getString(R.string.menu_news));
        tv_title_tab_4.setTypeface(font_regular);
        tv_title_tab_4.setTextColor(Color.parseColor("#5d0621"));

        menu_type_tab_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the discount list item, but with section "3" and NewsListActivity
                // as the target.
                if (InternetConnection.checkConnection(ctx)) {
                    if (gl.access_token.equals("")) {
                        Intent intent_5 = new Intent(getApplicationContext(), IntroActivity.class);
                        intent_5.putExtra("EXTRA_SECTION_I", "3");
                        startActivity(intent_5);
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), NewsListActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                } else {
                    gl.needInternetAlert(ctx);
                }
            }
        });

        ll_drawer_list.addView(menu_type_tab_4);

        View menu_type_divide_4_1 = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(menu_type_divide_4_1);

        View menu_type_tab_3 = inflater.inflate(R.layout.menu_type_1o, null);
        ((ImageView) menu_type_tab_3.findViewById(R.id.iv_ico)).setImageResource(R.mipmap.location_2_orange);
        TextView tv_title_tab_3 = (TextView) menu_type_tab_3.findViewById(R.id.tv_title);
        tv_title_tab_3.setText(getString(R.string.menu_nearest));
        tv_title_tab_3.setTypeface(font_regular);
        tv_title_tab_3.setTextColor(Color.parseColor("#f1592a"));

        menu_type_tab_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate again, with section "1" and NearestActivity as the target.
                if (InternetConnection.checkConnection(ctx)) {
                    if (gl.access_token.equals("")) {
                        Intent intent_3 = new Intent(getApplicationContext(), IntroActivity.class);
                        intent_3.putExtra("EXTRA_SECTION_I", "1");
                        startActivity(intent_3);
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), NearestActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                } else {
                    gl.needInternetAlert(ctx);
                }
            }
        });

        ll_drawer_list.addView(menu_type_tab_3);

        View menu_type_divide_4_2 = inflater.inflate(R.layout.menu_type_divide_2, ll_drawer_list, false);
        ll_drawer_list.addView(menu_type_divide_4_2);

        View menu_type_tab_6 = inflater.inflate(R.layout.menu_type_1, null);
        ((ImageView) menu_type_tab_6.findViewById(R.id.iv_ico)).setImageResource(R.mipmap.card_2);
        TextView tv_title_tab_6 = (TextView) menu_type_tab_6.findViewById(R.id.tv_title);
        tv_title_tab_6.setText(getString(R.string.menu_applay));
        tv_title_tab_6.setTypeface(font_regular);
        tv_title_tab_6.setTextColor(Color.parseColor("#5d0621"));

        menu_type_tab_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(ctx)) {
                    // Opens an external web page in whatever app handles ACTION_VIEW. Only the
                    // connection is checked here, not the token.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://application-portal.example/Portal/Login"));
                    startActivity(intent);
                } else {
                    gl.needInternetAlert(ctx);
                }
            }
        });

        ll_drawer_list.addView(menu_type_tab_6);

        View menu_type_divide_5 = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(menu_type_divide_5);

        View menu_type_tab_7 = inflater.inflate(R.layout.menu_type_1, null);
        ((ImageView) menu_type_tab_7.findViewById(R.id.iv_ico)).setImageResource(R.mipmap.info);
        TextView tv_title_tab_7 = (TextView) menu_type_tab_7.findViewById(R.id.tv_title);
        tv_title_tab_7.setText(getString(R.string.menu_about));
        tv_title_tab_7.setTypeface(font_regular);
        tv_title_tab_7.setTextColor(Color.parseColor("#5d0621"));

        menu_type_tab_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // About opens with no connection or token check.
                Intent intent = new Intent(getApplicationContext(), About3PlusFamilyCardActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        ll_drawer_list.addView(menu_type_tab_7);

        View menu_type_divide_6 = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(menu_type_divide_6);

        View menu_type_tab_8 = inflater.inflate(R.layout.menu_type_1, null);
        ((ImageView) menu_type_tab_8.findViewById(R.id.iv_ico)).setImageResource(R.mipmap.star_half_filled);
        TextView tv_title_tab_8 = (TextView) menu_type_tab_8.findViewById(R.id.tv_title);
        tv_title_tab_8.setText(getString(R.string.menu_vote));
        tv_title_tab_8.setTypeface(font_regular);
        tv_title_tab_8.setTextColor(Color.parseColor("#5d0621"));

        menu_type_tab_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a store web address through ACTION_VIEW, with no connection check.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store"));
                startActivity(intent);
            }
        });

        ll_drawer_list.addView(menu_type_tab_8);

        View menu_type_divide_7 = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(menu_type_divide_7);

        // The version row uses menu_type_2 and gets no click listener. Its text is the App_version
        // string followed by a fixed number.
        View menu_type_tab_9 = inflater.inflate(R.layout.menu_type_2, null);
        ((ImageView) menu_type_tab_9.findViewById(R.id.iv_ico)).setImageResource(R.mipmap.star_half_filled);
        TextView tv_title_tab_9 = (TextView) menu_type_tab_9.findViewById(R.id.tv_title);
        tv_title_tab_9.setText(getString(R.string.App_version)+": 1.2.32");
        tv_title_tab_9.setTypeface(font_regular);
        tv_title_tab_9.setTextColor(Color.parseColor("#5d0621"));

        ll_drawer_list.addView(menu_type_tab_9);

        View menu_type_divide_8 = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(menu_type_divide_8);

        // end drawer

        setupDrawerToggle();

        // -----------------------------------------------------------------------------------------
        // load UI

        loadUI();

    }

    @Override
    public void onBackPressed() {
        // Uses the same exit transition as the toolbar back button.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onStop() {
        // Dismissing here keeps the dialog from outliving the window. Volley then cancels queued
        // requests whose tag equals the empty string, and it delivers no response for a cancelled
        // request.
        super.onStop();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (mQueue != null) {
            mQueue.cancelAll("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs 300 ms after every resume, including the first one. If loadUI's dialog is
        // still up by then, it is dismissed and nulled. That is why the details callbacks check
        // the dialog for null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // review_sent is a one-shot flag on the application object. It is cleared right
                // after the message is shown, so a later resume does not show it again.
                if (gl.review_sent) {
                    gl.reviewSent(DiscountLocationActivity.this);
                    gl.review_sent = false;
                }
            }
        }, 300);
    }

    /**
     * Called once from onCreate. Any earlier dialog is dismissed first so the field tracks only
     * one indicator, and the new one stays up until a details callback, onResume's delayed task or
     * onStop removes it.
     */
    private void loadUI() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new SpotsDialog(DiscountLocationActivity.this, gl.getStr(DiscountLocationActivity.this,"text_Loading"));
        dialog.show();

        // 1
        // Load the categories, then the discount details.

        String URL = "";
        // jsonParams stays empty for this GET. headers carries the bearer token and is handed to
        // the request constructor.
        Map<String, String> jsonParams = new HashMap<String, String>();

        System.out.println("jsonParams = "+jsonParams);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + gl.access_token);
        System.out.println("headers = "+headers);

        try {
            cont_vals = new ContentValues();

            // getQuery turns cont_vals into the query string, which is empty here. If it throws
            // one of the caught exceptions, URL stays empty and that empty string is what the
            // request gets.
            URL = gl.api_root+"/api/ApiCatalog/GetCategories"+gl.getQuery(cont_vals);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("URL = "+URL);

        CustomRequestA request_c = new CustomRequestA(Request.Method.GET, URL, jsonParams, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                System.out.println("response = "+response);

                // Each category is stored by Id, replacing any earlier entry with the same Id, and
                // is marked "Y" in categoryVisib. A null Order becomes 0 and a null Color becomes
                // "". A missing Id, Name or LogoUrl throws before either put runs, and because the
                // try sits inside the loop, only that one item is skipped.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject item = response.getJSONObject(i);

                        gl.categoryHashMap.put(item.getInt("Id"),
                                new CategoryItem(
                                        item.getInt("Id"),
                                        !item.isNull("Order") ? item.getInt("Order") : 0,
                                        item.getString("Name"),
                                        item.getString("LogoUrl"),
                                        !item.isNull("Color") ? item.getString("Color") : ""
                                )
                        );

                        gl.categoryVisib.put(item.getInt("Id"), "Y");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                System.out.println("response = "+gl.categoryHashMap);

                // -----------------------------------------------
                // 2
                // Load the discount details.

                String URL = "";
                // The details request is built inside the categories success handler, so
                // categoryHashMap is filled before CategoryId is looked up. A failed categories
                // request never starts it.
                Map<String, String> jsonParams = new HashMap<String, String>();

                System.out.println("jsonParams = "+jsonParams);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + gl.access_token);
                System.out.println("headers = "+headers);

                try {
                    cont_vals = new ContentValues();
                    // Only the discount id is sent. The location id is matched on this side
                    // against the returned Locations array.
                    cont_vals.put("id", EXTRA_DISCOUNT_ID);

                    URL = gl.api_root+"/api/ApiCatalog/GetById"+gl.getQuery(cont_vals);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                System.out.println("URL = "+URL);

                CustomRequestO request = new CustomRequestO(Request.Method.GET, URL, jsonParams, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("response = "+response);

                        try {
                            // The raw JSON is kept so that the save toggle can store it in
                            // prefs_cnt.
                            c_response = response.toString();

                            // LogoUrl is relative to api_root. The joined address is both loaded
                            // into the view and saved as LOGO.
                            String LocationLogoUrl = gl.api_root+response.getString("LogoUrl");
                            LOGO  = LocationLogoUrl;
                            ImageView im = (ImageView) findViewById(R.id.iv_logo);
                            // The image URL goes through
                            // DiscountActivity.Headers.getUrlWithHeaders together with the bearer
                            // string. A grey placeholder shows while loading, lgg_logo_no_text
                            // shows on failure, and the image is scaled with fitCenter.
                            Glide.with(getApplicationContext())
                                    .load(DiscountActivity.Headers.getUrlWithHeaders(LocationLogoUrl,"Bearer " + gl.access_token))
                                    .error(R.mipmap.lgg_logo_no_text)
                                    .fitCenter()
                                    .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                                    .into(im);

                            TextView tv_name = (TextView) findViewById(R.id.tv_name);
                            tv_name.setTypeface(font_regular);
                            tv_name.setText(response.getString("Name"));
                            DISCOUNT_NAME = response.getString("Name");

                            // CategoryId is read as a string and parsed to the Integer key that
                            // step 1 used in categoryHashMap.
                            CATEGORY_NAME = gl.categoryHashMap.get(Integer.parseInt(response.getString("CategoryId"))).getItemName();
                            System.out.println("response === "+CATEGORY_NAME);

                            TextView tv_address = (TextView) findViewById(R.id.tv_address);
                            tv_address.setTypeface(font_regular);

                            final JSONArray Locations = response.getJSONArray("Locations");
                            // Only the location whose Id string equals EXTRA_LOCATION_ID fills the
                            // address, coordinates and navigation views. If none matches, those
                            // views and LAT and LNG keep their earlier contents.
                            for (int i = 0; i < Locations.length(); i++) {
                                JSONObject item = (JSONObject) Locations.get(i);
                                if (item.getString("Id").equals(EXTRA_LOCATION_ID)) {

                                    EXTRA_LOCATION_NAME = item.getString("Address");
                                    tv_address.setText(EXTRA_LOCATION_NAME);

                                    String c_Latitude = item.getString("Latitude");
                                    String c_Longitude = item.getString("Longitude");

                                    // The coordinates are normalised after removeFromEnd. Commas
                                    // become dots, the value is trimmed, and everything from its
                                    // last space on is dropped. For example, "56,9496 N" becomes
                                    // "56.9496 N" and then "56.9496". A value with no inner space
                                    // is kept whole.
                                    c_Latitude = gl.removeFromEnd(c_Latitude);
                                    c_Longitude = gl.removeFromEnd(c_Longitude);

                                    c_Latitude = c_Latitude.replace(",",".");
                                    c_Longitude = c_Longitude.replace(",",".");

                                    c_Latitude = c_Latitude.trim();
                                    int lastSpace = c_Latitude.lastIndexOf(" ");
                                    if(lastSpace>=0) {
                                        c_Latitude = c_Latitude.substring(0,lastSpace);
                                    }

                                    c_Longitude = c_Longitude.trim();
                                    int lastSpace_2 = c_Longitude.lastIndexOf(" ");
                                    if(lastSpace_2>=0) {
                                        c_Longitude = c_Longitude.substring(0,lastSpace_2);
                                    }

                                    final String address = item.getString("Address");

                                    LAT = c_Latitude;
                                    LNG = c_Longitude;

                                    System.out.println("sss == "+LAT+" = "+LNG);

                                    LinearLayout ll_navig = (LinearLayout) findViewById(R.id.ll_navig);
                                    LinearLayout ll_navig_na = (LinearLayout) findViewById(R.id.ll_navig_na);

                                    // Navigation is offered only when the latitude parses as a number
                                    Boolean goa_enable = false;
                                    // The longitude only has to be non-empty. The parsed latitude
                                    // is discarded, so the cleaned strings themselves are what the
                                    // geo URI uses.
                                    if (!c_Latitude.equals("") && !c_Longitude.equals("")) {
                                        try {
                                            Double.parseDouble(c_Latitude);
                                            goa_enable = true;
                                        } catch (NumberFormatException nfe) {
                                            System.out.println("variable did not contain a valid double");
                                        }
                                    }

                                    if (goa_enable) {
                                        ll_navig.setVisibility(View.VISIBLE);
                                        ll_navig_na.setVisibility(View.GONE);
                                    } else {
                                        ll_navig.setVisibility(View.GONE);
                                        ll_navig_na.setVisibility(View.VISIBLE);
                                    }
                                    // Final copies so that the click listener can capture the
                                    // values from this loop pass.
                                    final String finalLatitude = c_Latitude;
                                    final String finalLongitude = c_Longitude;
                                    ll_navig.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // With the 0,0 centre, the map app searches the q
                                            // part. That is "lat,lng" followed by the encoded
                                            // address in parentheses as the pin label, e.g.
                                            // "geo:0,0?q=56.9496,24.1052(Street%201)".
                                            String strUri = "geo:0,0?q=" + finalLatitude + "," + finalLongitude + "(" + Uri.encode(address) + ")";

                                            System.out.println("navig = "+strUri);

                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUri)));
                                        }
                                    });

                                }
                            }

                            // Discounts

                            RelativeLayout rl_label_1 = (RelativeLayout) findViewById(R.id.rl_label_1);
                            // The Discounts label is hidden when the array is empty. The entries
                            // are collected as DiscItem objects and sorted with DiscItem.CatOrder
                            // before rows are inflated, so that comparator sets the display order,
                            // not the response.
                            LinearLayout ll_discount_holder = (LinearLayout) findViewById(R.id.ll_discount_holder);
                            LayoutInflater inflater = (LayoutInflater) DiscountLocationActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View view;
                            ArrayList<DiscItem> discItems = new ArrayList<DiscItem>();
                            JSONArray jDiscounts = response.getJSONArray("Discounts");
                            if (jDiscounts.length() == 0) {
                                rl_label_1.setVisibility(View.GONE);
                            }
                            for (int c = 0; c < jDiscounts.length(); c++) {
                                JSONObject jDiscount = (JSONObject) jDiscounts.get(c);

                                discItems.add(new DiscItem(
                                        jDiscount.getInt("OrderId")
                                        ,jDiscount.getString("Description")
                                        ,jDiscount.getString("DiscountValue")
                                ));
                            }
                            Collections.sort(discItems, DiscItem.CatOrder);

                            for (DiscItem mDisc : discItems) {
                                // Inflate a row for the discount
                                view = inflater.inflate(R.layout.row_discount, null);

                                TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
                                tv_desc.setTypeface(font_regular);

                                // The value is normalised to dots, a trailing ".0" is stripped,
                                // and dots are turned back into commas. For example, "10,0"
                                // becomes "10.0", then "10", shown as "10 " plus the description.
                                // "12.5" is shown as "12,5". "10.00" does not end with ".0", so it
                                // keeps all its digits.
                                String ob_value = mDisc.getValue();
                                ob_value = ob_value.replace(",",".");
                                if (ob_value.endsWith(".0")) {
                                    ob_value = ob_value.substring(0, ob_value.length()-2);
                                }
                                tv_desc.setText(ob_value.replace(".",",")+" "+mDisc.getDescription());

                                ll_discount_holder.addView(view);
                            }

                            // www

                            RelativeLayout rl_label_3 = (RelativeLayout) findViewById(R.id.rl_label_3);
                            TextView tv_web = (TextView) findViewById(R.id.tv_web);
                            LinearLayout ll_web_holder = (LinearLayout) findViewById(R.id.ll_web_holder);

                            // getString returns the text "null" for a JSON null, which is why both
                            // the empty and "null" cases are excluded.
                            if (!response.getString("Url").equals("") && !response.getString("Url").equals("null")) {
                                rl_label_3.setVisibility(View.VISIBLE);

                                String urls = response.getString("Url");
                                urls = urls.replace(" ", "");
                                String[] urla = urls.split(",");

                                ll_web_holder.setVisibility(View.VISIBLE);

                                for (int i = 0; i < urla.length; i++) {
                                    final String finalUrl = "http://" + urla[i].replace(" ", "").replaceAll("\\s","")
                                            .replace("http://","")
                                            .replace("https://","");

                                    System.out.println("URL = "+finalUrl);
                                    // Only the first link is also bound to the logo area.
                                    if (i == 0) {
                                        ll_logo.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(finalUrl));
                                                startActivity(intent);
                                            }
                                        });
                                    }

                                    TextView url_text = new TextView(DiscountLocationActivity.this);
                                    url_text.setText(finalUrl);
                                    // Padding values are raw pixels, so the gap does not scale
                                    // with screen density.
                                    url_text.setPadding(10, 25, 10, 25);
                                    url_text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    url_text.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(finalUrl));
                                            startActivity(intent);
                                        }
                                    });
                                    ll_web_holder.addView(url_text);

                                }
                            }

                            // Description

                            RelativeLayout rl_label_5 = (RelativeLayout) findViewById(R.id.rl_label_5);
                            TextView tv_description = (TextView) findViewById(R.id.tv_description);
                            // The description and its label are shown only when the field is not
                            // JSON null.
                            if (!response.isNull("Description")) {
                                rl_label_5.setVisibility(View.VISIBLE);
                                tv_description.setVisibility(View.VISIBLE);
                                tv_description.setText(response.getString("Description"));
                            }

                        } catch (JSONException e) {
                            // A missing key stops the rest of the rendering at that point, but
                            // execution continues after this catch, so the save toggle is still
                            // revealed and the dialog hidden.
                            e.printStackTrace();
                        }

                        // The save toggle is revealed only once the details have been processed,
                        // so its fields are filled by the time it can first be tapped, unless
                        // rendering stopped early.
                        ll_my_list.setVisibility(View.VISIBLE);

                        // hide keeps the dialog object in the field. onStop or the delayed
                        // onResume task dismisses it later.
                        if (dialog != null) {
                            dialog.hide();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logs the HTTP status when a response exists, then tries to parse the
                        // body as JSON and toast its error_description. A body that is not JSON,
                        // or that lacks the field, is only logged. Volley errors without a
                        // networkResponse, such as timeouts, show nothing.
                        if (error.networkResponse != null) {
                            String statusCode = String.valueOf(error.networkResponse.statusCode);
                            System.out.println("Error: = "+statusCode);
                        }

                        String json = null;
                        System.out.println("Error: = "+json);

                        if (error.networkResponse != null) {
                            String errorString = null;
                            try {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                JSONObject obj = new JSONObject(responseBody);

                                errorString = obj.getString("error_description");

                                System.out.println("Error: = "+errorString);

                                gl.showToast(errorString);

                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }

                        // The dialog is hidden on failure too, so the user is not left behind a
                        // spinner.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.hide();
                        }
                    }
                }, headers);

                // Add the request to the RequestQueue.
                request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Each attempt times out after 5000 ms, with Volley's default retry count and
                // backoff multiplier. The policy is set before the request is queued.
                mQueue.add(request);

                // -----------------------------------------------

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same parsing as the details error handler. This one leaves the dialog to
                // onResume's delayed task or to onStop.
                if (error.networkResponse != null) {
                    String statusCode = String.valueOf(error.networkResponse.statusCode);
                    System.out.println("Error: = "+statusCode);
                }

                String json = null;
                System.out.println("Error: = "+json);

                if (error.networkResponse != null) {
                    String errorString = null;
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        JSONObject obj = new JSONObject(responseBody);

                        errorString = obj.getString("error_description");

                        System.out.println("Error: = "+errorString);

                        gl.showToast(errorString);

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }, headers);

        // Add the request to the RequestQueue.
        request_c.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queuing the categories request starts the chain. loadUI returns at once, and everything
        // after it runs in Volley callbacks delivered on the main thread.
        mQueue.add(request_c);

    }

    // toolbar
    void setupToolbar() {
    }

    //       $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
    //       ___________________________MENU, TOOLBAR, DRAWER ______________________________________________________

    @Override
    public void setTitle(CharSequence title) {
        // Stores the title without calling super, so the window title shown by the framework is
        // not changed by this call.
        mTitle = title;
    }

    /**
     * Runs after onCreate, so mDrawerToggle already exists by this point.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState(); // Sync the toggle state after onRestoreInstanceState has occurred.
    }

    /**
     * Both accessibility descriptions use app_name. It must be called after mDrawerLayout is
     * looked up, because the toggle is bound to that layout when it is constructed.
     */
    void setupDrawerToggle() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerToggle.syncState();
    }

}
