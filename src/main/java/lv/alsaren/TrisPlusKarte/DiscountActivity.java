/*
 * Shows the detail screen for one discount partner: it reads the discount id, name and category
 * from the launching intent, styles the header and builds a left navigation drawer row by row,
 * then requests the catalog entry for that id through Volley. The JSON response fills in the logo,
 * a sorted list of discount rows, entry points to the locations list and the map, website links
 * and a description. A SpotsDialog is shown while loading and is hidden on error or when the
 * description view lays out, and onResume later dismisses it. Most navigation taps check
 * connectivity first and call gl.needInternetAlert when offline. Drawer sections that need a token
 * open IntroActivity with a section value instead when gl.access_token is empty.
 */
package lv.alsaren.TrisPlusKarte;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lv.alsaren.TrisPlusKarte.adapter.DiscountListAdapter;
import lv.alsaren.TrisPlusKarte.adapter.MenuAdapter;
import lv.alsaren.TrisPlusKarte.model.DiscItem;
import lv.alsaren.TrisPlusKarte.model.ListItem;
import lv.alsaren.TrisPlusKarte.model.MenuItem;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountActivity extends AppCompatActivity {

    MenuAdapter m_adapter;
    ArrayList<MenuItem> menu_list;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;
    String discount_name;
    LinearLayout ll_show_all_on_map, ll_show_list;
    LinearLayout ll_location_items, ll_logo;
    Toolbar toolbar;
    MainApplication gl;
    String category_name;
    /**
     * Kept as the raw String from EXTRA_DISCOUNT_ID. It is used as the "id" query value in loadUI
     * and is forwarded to the review, locations and map screens.
     */
    String discount_id;
    /**
     * font draws the back-button glyph in bold, while font_regular styles almost every label and
     * drawer row; font_medium is loaded but not read in this class.
     */
    Typeface font, font_regular, font_medium;
    ListView lv_discount_items;
    DiscountListAdapter adapter;
    Integer list_id;
    ArrayList<ListItem> list = new ArrayList<>();
    /**
     * Shared queue from VolleySingleton, so requests added here live beyond this activity unless
     * onStop cancels them.
     */
    private RequestQueue mQueue;
    /**
     * Loading indicator. loadUI replaces it, the layout listener and the error listener hide it,
     * and the delayed check in onResume dismisses it and drops the reference once it is no longer
     * showing.
     */
    SpotsDialog dialog;
    /**
     * Holds the single "id" parameter that gl.getQuery turns into the query suffix of the request
     * URL.
     */
    ContentValues cont_vals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Without extras, the id, name and category stay null, so the name and category labels get
        // null text and the request is built from a null id.
        if (getIntent().getExtras() != null) {
            discount_id = getIntent().getStringExtra("EXTRA_DISCOUNT_ID");
            discount_name = getIntent().getStringExtra("EXTRA_DISCOUNT_NAME");
            category_name = getIntent().getStringExtra("EXTRA_CATEGORY_NAME");
        }

        // The cast only succeeds if the manifest declares MainApplication as the application
        // class; otherwise it throws ClassCastException before anything is shown.
        gl = (MainApplication) getApplicationContext();
        font = Typeface.createFromAsset(getAssets(), "catal.ttf");
        font_regular = Typeface.createFromAsset(getAssets(), "FiraSans-Regular.ttf");
        font_medium = Typeface.createFromAsset(getAssets(), "FiraSans-Medium.ttf");
        mQueue = VolleySingleton.getInstance(DiscountActivity.this).getRequestQueue();

        // Runs before super.onCreate and setContentView, so the portrait lock on non-tablets is
        // requested before the layout is inflated.
        if (!gl.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);

        ll_logo = (LinearLayout) findViewById(R.id.ll_logo);

        Button but_back = (Button) findViewById(R.id.but_back);
        but_back.setVisibility(View.VISIBLE);
        but_back.setTypeface(font, Typeface.BOLD);
        // The label is a single character that only renders as intended with the font set on the
        // line above.
        but_back.setText("\ue809");
        but_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The on-screen back button closes the screen only when online and shows the alert
                // otherwise, whereas the system back key in onBackPressed always closes.
                if (InternetConnection.checkConnection(DiscountActivity.this)) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    gl.needInternetAlert(DiscountActivity.this);
                }
            }
        });

        TextView tv_label_1 = (TextView) findViewById(R.id.tv_label_1);
        tv_label_1.setTypeface(font_regular);
        TextView tv_label_2 = (TextView) findViewById(R.id.tv_label_2);
        tv_label_2.setTypeface(font_regular);
        TextView tv_label_3 = (TextView) findViewById(R.id.tv_label_3);
        tv_label_3.setTypeface(font_regular);
        TextView tv_label_5 = (TextView) findViewById(R.id.tv_label_5);
        tv_label_5.setTypeface(font_regular);

        TextView tv_loc_1 = (TextView) findViewById(R.id.tv_loc_1);
        tv_loc_1.setTypeface(font_regular);
        TextView tv_loc_2 = (TextView) findViewById(R.id.tv_loc_2);
        tv_loc_2.setTypeface(font_regular);
        TextView tv_loc_3 = (TextView) findViewById(R.id.tv_loc_3);
        tv_loc_3.setTypeface(font_regular);

        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setTypeface(font_regular);
        tv_name.setText(discount_name);
        TextView tv_category = (TextView) findViewById(R.id.tv_category);
        tv_category.setTypeface(font_regular);
        tv_category.setText(category_name);

        LinearLayout ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
        ll_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InternetConnection.checkConnection(DiscountActivity.this)) {
                    Intent i = new Intent(DiscountActivity.this, AddReviewActivity.class);
                    // String.valueOf turns a null id into the four-character text "null", so
                    // AddReviewActivity always receives a non-null extra.
                    i.putExtra("EXTRA_DISCOUNT_ID", String.valueOf(discount_id));
                    startActivity(i);
                } else {
                    gl.needInternetAlert(DiscountActivity.this);
                }
            }
        });

        // MENU
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);

        // Open drawer
        Button but_open = (Button) findViewById(R.id.but_open);
        but_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the drawer from the left edge, which must match the gravity of left_drawer
                // in the layout.
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // Menu items
        LinearLayout ll_drawer_list = (LinearLayout) findViewById(R.id.ll_drawer_list);
        // One inflater builds every drawer row below, and each row is appended to ll_drawer_list
        // in display order.
        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Menu LOGO
        View mInflatedView = inflater.inflate(R.layout.menu_type_3, null);
        ImageView r_iv_ico = (ImageView) mInflatedView.findViewById(R.id.iv_ico);
        r_iv_ico.setImageResource(R.mipmap.family);
        ll_drawer_list.addView(mInflatedView);

        // Menu HOME
        mInflatedView = inflater.inflate(R.layout.menu_type_1, null);
        r_iv_ico = (ImageView) mInflatedView.findViewById(R.id.iv_ico);
        r_iv_ico.setImageResource(R.mipmap.home_3x);
        TextView r_tv_title = (TextView) mInflatedView.findViewById(R.id.tv_title);
        r_tv_title.setText(getString(R.string.menu_home));
        r_tv_title.setTypeface(font_regular);
        // Standard rows share this text color. The green and orange sections use their own colors
        // alongside their own layouts, menu_type_1g and menu_type_1o.
        r_tv_title.setTextColor(Color.parseColor("#5d0621"));
        mInflatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts MainActivity without calling finish, so this screen stays on the back
                // stack beneath it.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        ll_drawer_list.addView(mInflatedView);
        // Divide
        mInflatedView = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(mInflatedView);

        // Menu My List
        mInflatedView = inflater.inflate(R.layout.menu_type_1, null);
        r_iv_ico = (ImageView) mInflatedView.findViewById(R.id.iv_ico);
        r_iv_ico.setImageResource(R.mipmap.save_3x);
        r_tv_title = (TextView) mInflatedView.findViewById(R.id.tv_title);
        r_tv_title.setText(getString(R.string.menu_my_list));
        r_tv_title.setTypeface(font_regular);
        r_tv_title.setTextColor(Color.parseColor("#5d0621"));
        mInflatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MyListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        ll_drawer_list.addView(mInflatedView);
        // Divide
        mInflatedView = inflater.inflate(R.layout.menu_type_divide_2, ll_drawer_list, false);
        ll_drawer_list.addView(mInflatedView);

        // Menu Discount List
        mInflatedView = inflater.inflate(R.layout.menu_type_1g, null);
        r_iv_ico = (ImageView) mInflatedView.findViewById(R.id.iv_ico);
        r_iv_ico.setImageResource(R.mipmap.shopping_cart_2_green);
        r_tv_title = (TextView) mInflatedView.findViewById(R.id.tv_title);
        r_tv_title.setText(getString(R.string.menu_discount_list));
        r_tv_title.setTypeface(font_regular);
        r_tv_title.setTextColor(Color.parseColor("#5cab81"));
        // Captured because inside the anonymous listeners "this" refers to the listener, not the
        // activity.
        final Context ctx = this;
        mInflatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InternetConnection.checkConnection(ctx)) {
                    // When the token is empty, the user is sent to IntroActivity with this row's
                    // section value and this screen finishes. The gated rows pass "0" for Discount
                    // List, "3" for News and "1" for Nearest; when a token is present, the
                    // matching screen opens directly.
                    if (gl.access_token.equals("")) {
                        Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
                        intent.putExtra("EXTRA_SECTION_I", "0");
                        startActivity(intent);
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
        ll_drawer_list.addView(mInflatedView);
        // Divide
        mInflatedView = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(mInflatedView);

        // Menu News
        mInflatedView = inflater.inflate(R.layout.menu_type_1, null);
        r_iv_ico = (ImageView) mInflatedView.findViewById(R.id.iv_ico);
        r_iv_ico.setImageResource(R.mipmap.megaphone_2);
        r_tv_title = (TextView) mInflatedView.findViewById(R.id.tv_title);
        r_tv_title.setText(getString(R.string.menu_news));
        r_tv_title.setTypeface(font_regular);
        r_tv_title.setTextColor(Color.parseColor("#5d0621"));
        mInflatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InternetConnection.checkConnection(ctx)) {
                    if (gl.access_token.equals("")) {
                        Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
                        intent.putExtra("EXTRA_SECTION_I", "3");
                        startActivity(intent);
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
        ll_drawer_list.addView(mInflatedView);
        // Divide
        mInflatedView = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(mInflatedView);

        // Menu Nearest
        mInflatedView = inflater.inflate(R.layout.menu_type_1o, null);
        r_iv_ico = (ImageView) mInflatedView.findViewById(R.id.iv_ico);
        r_iv_ico.setImageResource(R.mipmap.location_2_orange);
        r_tv_title = (TextView) mInflatedView.findViewById(R.id.tv_title);
        r_tv_title.setText(getString(R.string.menu_nearest));
        r_tv_title.setTypeface(font_regular);
        r_tv_title.setTextColor(Color.parseColor("#f1592a"));
        mInflatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InternetConnection.checkConnection(ctx)) {
                    if (gl.access_token.equals("")) {
                        Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
                        intent.putExtra("EXTRA_SECTION_I", "1");
                        startActivity(intent);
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
        ll_drawer_list.addView(mInflatedView);
        // Divide
        mInflatedView = inflater.inflate(R.layout.menu_type_divide_2, ll_drawer_list, false);
        ll_drawer_list.addView(mInflatedView);

        // Menu Apply
        mInflatedView = inflater.inflate(R.layout.menu_type_1, null);
        r_iv_ico = (ImageView) mInflatedView.findViewById(R.id.iv_ico);
        r_iv_ico.setImageResource(R.mipmap.card_2);
        r_tv_title = (TextView) mInflatedView.findViewById(R.id.tv_title);
        r_tv_title.setText(getString(R.string.menu_applay));
        r_tv_title.setTypeface(font_regular);
        r_tv_title.setTextColor(Color.parseColor("#5d0621"));
        mInflatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InternetConnection.checkConnection(ctx)) {
                    // Opens an external web page through ACTION_VIEW, so any installed browser
                    // handles it; the connectivity check runs first.
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/Portal/Login"));
                    startActivity(browse);
                } else {
                    gl.needInternetAlert(ctx);
                }
            }
        });
        ll_drawer_list.addView(mInflatedView);
        // Divide
        mInflatedView = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(mInflatedView);

        // Menu About
        mInflatedView = inflater.inflate(R.layout.menu_type_1, null);
        r_iv_ico = (ImageView) mInflatedView.findViewById(R.id.iv_ico);
        r_iv_ico.setImageResource(R.mipmap.info);
        r_tv_title = (TextView) mInflatedView.findViewById(R.id.tv_title);
        r_tv_title.setText(getString(R.string.menu_about));
        r_tv_title.setTypeface(font_regular);
        r_tv_title.setTextColor(Color.parseColor("#5d0621"));
        mInflatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), About3PlusFamilyCardActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        ll_drawer_list.addView(mInflatedView);
        // Divide
        mInflatedView = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(mInflatedView);

        // Menu Review
        mInflatedView = inflater.inflate(R.layout.menu_type_1, null);
        r_iv_ico = (ImageView) mInflatedView.findViewById(R.id.iv_ico);
        r_iv_ico.setImageResource(R.mipmap.star_half_filled);
        r_tv_title = (TextView) mInflatedView.findViewById(R.id.tv_title);
        r_tv_title.setText(getString(R.string.menu_vote));
        r_tv_title.setTypeface(font_regular);
        r_tv_title.setTextColor(Color.parseColor("#5d0621"));
        mInflatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other external link, this row opens the URL from the play_google_url
                // string resource without any connectivity check.
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(getApplicationContext().getString(R.string.play_google_url)));
                startActivity(browse);
            }
        });
        ll_drawer_list.addView(mInflatedView);
        // Divide
        mInflatedView = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(mInflatedView);

        // Menu Version
        mInflatedView = inflater.inflate(R.layout.menu_type_2, null);
        r_iv_ico = (ImageView) mInflatedView.findViewById(R.id.iv_ico);
        r_iv_ico.setImageResource(R.mipmap.star_half_filled);
        r_tv_title = (TextView) mInflatedView.findViewById(R.id.tv_title);
        r_tv_title.setText(getString(R.string.App_version) + ": 1.2.32");
        r_tv_title.setTypeface(font_regular);
        r_tv_title.setTextColor(Color.parseColor("#5d0621"));
        ll_drawer_list.addView(mInflatedView);
        // Divide
        mInflatedView = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(mInflatedView);

        // MENU - END

        setupDrawerToggle();

        // Called last because the response handler finds its target views by id, which requires
        // setContentView to have run already.
        loadUI();
    }


    @Override
    public void onBackPressed() {
        // Finishes without checking connectivity and plays the same slide-back animation as the
        // on-screen back button.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mQueue != null) {
            // cancelAll with a tag only cancels requests whose tag equals the empty string; loadUI
            // does not call setTag itself.
            mQueue.cancelAll("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("xxx === resume");
        // The Handler is created on the main thread here, so the runnable also runs on it after
        // about 300 ms. On first launch the dialog is still showing at that point and is left
        // alone; it is only dismissed once a hide() elsewhere has taken it off screen.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    if (dialog != null && !dialog.isShowing()) {
                        // dismiss can throw IllegalArgumentException when the dialog's window is
                        // no longer attached, and the catch swallows that case.
                        dialog.dismiss();
                        dialog = null;
                    }
                } catch (IllegalArgumentException ignored) {
                }
                // Clearing the flag after gl.reviewSent makes the notice run once per set flag
                // rather than on every resume.
                if (gl.review_sent) {
                    gl.reviewSent(DiscountActivity.this);
                    gl.review_sent = false;
                }
            }
        }, 300L);
    }

    private void loadUI() {
        // Any earlier dialog is dismissed before a new one is created, so repeated calls do not
        // stack indicators.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // The loading text comes from gl.getStr with the key "text_Loading" rather than directly
        // from R.string.
        dialog = new SpotsDialog(DiscountActivity.this, gl.getStr(DiscountActivity.this, "text_Loading"));
        if (dialog != null) {
            dialog.show();
        }

        // An empty parameter map, since the id travels in the URL query of this GET request rather
        // than in the body.
        HashMap<String, String> jsonParams = new HashMap<>();
        System.out.println("jsonParams = " + jsonParams);

        // Headers and URL
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + gl.access_token);
        // Only the header names are printed, so the bearer token itself is not written to the log.
        System.out.println("headers = " + headers.keySet());
        // If gl.getQuery or the resource lookup throws one of the caught exceptions, url stays
        // empty and that empty URL is still queued below.
        String url = "";
        try {
            cont_vals = new ContentValues();
            cont_vals.put("id", discount_id);
            // The URL is api_root, then the fixed GetById path, then the suffix gl.getQuery builds
            // from cont_vals holding only the "id" key.
            url = gl.api_root + "/api/ApiCatalog/GetById" + gl.getQuery(cont_vals);
        } catch (Resources.NotFoundException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("URL = " + url);

        CustomRequestO request = new CustomRequestO(com.android.volley.Request.Method.GET, url, jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("response = " + response);
                        JSONObject jsonObject;
                        try {
                            // LOGO
                            String logoUrl = gl.api_root + response.getString("LogoUrl");
                            System.out.println("xxx = " + logoUrl);
                            ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
                            Glide.with(getApplicationContext())
                                    .load(Headers.getUrlWithHeaders(logoUrl, "Bearer " + gl.access_token))
                                    .error(R.mipmap.lgg_logo_no_text)
                                    .placeholder(new ColorDrawable(Color.parseColor("#ffffff")))
                                    .into(iv_logo);

                            // Discounts
                            RelativeLayout rl_label_1 = (RelativeLayout) findViewById(R.id.rl_label_1);
                            LinearLayout ll_discount_holder = (LinearLayout) findViewById(R.id.ll_discount_holder);
                            LayoutInflater inflaterD = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            ArrayList<DiscItem> al_discounts = new ArrayList<>();
                            JSONArray discounts = response.getJSONArray("Discounts");
                            // With no discounts, the label row is hidden and the loops below add
                            // nothing.
                            if (discounts.length() == 0) {
                                rl_label_1.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < discounts.length(); i++) {
                                jsonObject = (JSONObject) discounts.get(i);
                                // A missing OrderId, Description or DiscountValue throws
                                // JSONException. That ends the whole handler at the catch below,
                                // so every later section keeps its layout defaults.
                                DiscItem discItem = new DiscItem(jsonObject.getInt("OrderId"), jsonObject.getString("Description"), jsonObject.getString("DiscountValue"));
                                al_discounts.add(discItem);
                            }
                            // Rows are added in the order DiscItem.CatOrder gives, not in the
                            // order the array delivered them.
                            Collections.sort(al_discounts, DiscItem.CatOrder);
                            for (DiscItem a : al_discounts) {
                                View mInflatedViewD = inflaterD.inflate(R.layout.row_discount, null);
                                TextView tv_desc = (TextView) mInflatedViewD.findViewById(R.id.tv_desc);
                                tv_desc.setTypeface(font_regular);
                                // Normalises to a dot, drops a single trailing ".0", then shows a
                                // comma again. For example "10,0" becomes "10.0", then "10", and
                                // displays "10 …"; "12,5" becomes "12.5" and displays "12,5 …";
                                // "7.00" keeps its zeros and displays "7,00 …".
                                String dv = a.getValue().replace(",", ".");
                                if (dv.endsWith(".0")) {
                                    dv = dv.substring(0, dv.length() - 2);
                                }
                                tv_desc.setText(dv.replace(".", ",") + " " + a.getDescription());
                                ll_discount_holder.addView(mInflatedViewD);
                            }

                            // Locations
                            JSONArray locations = response.getJSONArray("Locations");
                            System.out.println(locations.length());
                            System.out.println(gl.act_latitude + " = " + gl.act_longitude);

                            LinearLayout ll_locations = (LinearLayout) findViewById(R.id.ll_locations);
                            LinearLayout ll_locations_na = (LinearLayout) findViewById(R.id.ll_locations_na);

                            Integer count_valid_locations = 0;
                            Integer count_valid_coordinates = 0;
                            for (int i = 0; i < locations.length(); i++) {
                                JSONObject oneObject = locations.getJSONObject(i);
                                String lat = oneObject.getString("Latitude");
                                String lng = oneObject.getString("Longitude");

                                // After gl.removeFromEnd, commas become dots, the value is trimmed
                                // and everything from the last space onward is cut. For example
                                // "56,95 N" gives "56.95", and "56.95" without a space is
                                // unchanged. lng passes through removeFromEnd a second time after
                                // its comma swap.
                                lat = gl.removeFromEnd(lat);
                                lng = gl.removeFromEnd(lng);
                                lat = lat.replace(",", ".");
                                lng = lng.replace(",", ".");
                                lng = gl.removeFromEnd(lng);
                                lat = lat.trim();
                                int lastSpace = lat.lastIndexOf(" ");
                                if (lastSpace >= 0) {
                                    lat = lat.substring(0, lastSpace);
                                }
                                lng = lng.trim();
                                lastSpace = lng.lastIndexOf(" ");
                                if (lastSpace >= 0) {
                                    lng = lng.substring(0, lastSpace);
                                }
                                // A coordinate counts as well-formed only with exactly one dot.
                                // For example "56.95" counts, while "56" or "1.2.3" do not.
                                int countDotLat = StringUtils.countMatches(lat, ".");
                                int countDotLng = StringUtils.countMatches(lng, ".");
                                // && binds tighter than ||, so a location counts when both strings
                                // are the text "null", or when both have exactly one dot. This
                                // counter is only printed below.
                                if (lat.equals("null") && lng.equals("null") || countDotLat == 1 && countDotLng == 1) {
                                    count_valid_locations++;
                                }
                                if (countDotLat == 1 && countDotLng == 1) {
                                    // Only real one-dot pairs count here, and this count alone
                                    // decides whether the map entry is shown.
                                    count_valid_coordinates++;
                                }
                            }
                            // Together with the next block, the net result is that the locations
                            // entry is visible whenever the array has any element, whatever the
                            // device coordinates are, and the not-available view shows only for an
                            // empty array.
                            if (locations.length() > 0 && gl.act_latitude > 0 && gl.act_longitude > 0) {
                                ll_locations.setVisibility(View.VISIBLE);
                                ll_locations_na.setVisibility(View.GONE);
                            } else {
                                ll_locations.setVisibility(View.GONE);
                                ll_locations_na.setVisibility(View.VISIBLE);
                            }
                            if(locations.length() > 0) {
                                ll_locations.setVisibility(View.VISIBLE);
                                ll_locations_na.setVisibility(View.GONE);
                            }
                            // The listener is attached even when the row is hidden, so it only
                            // takes effect while the row is visible.
                            ll_locations.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (InternetConnection.checkConnection(DiscountActivity.this)) {
                                        Intent i = new Intent(getApplicationContext(), LocationsActivity.class);
                                        i.putExtra("EXTRA_DISCOUNT_ID", discount_id);
                                        startActivity(i);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    } else {
                                        gl.needInternetAlert(DiscountActivity.this);
                                    }
                                }
                            });

                            // Map
                            LinearLayout ll_map = (LinearLayout) findViewById(R.id.ll_map);
                            LinearLayout ll_map_na = (LinearLayout) findViewById(R.id.ll_map_na);
                            System.out.println("xxx = " + locations.length() + " = " + count_valid_locations);
                            // For example, three locations where only one has both "56.95" and
                            // "24.10" forms still show the map, while locations whose values are
                            // all "null" show ll_map_na.
                            if (count_valid_coordinates > 0) {
                                ll_map.setVisibility(View.VISIBLE);
                                ll_map_na.setVisibility(View.GONE);
                            } else {
                                ll_map.setVisibility(View.GONE);
                                ll_map_na.setVisibility(View.VISIBLE);
                            }
                            ll_map.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (InternetConnection.checkConnection(DiscountActivity.this)) {
                                        Intent intMap = new Intent(getBaseContext(), DiscountMapActivity.class);
                                        // The map screen gets the fixed type "LIST" and receives
                                        // this discount's id under the EXTRA_LIST_ID key.
                                        intMap.putExtra("EXTRA_MAP_TYPE", "LIST");
                                        intMap.putExtra("EXTRA_LIST_ID", String.valueOf(discount_id));
                                        startActivity(intMap);
                                    } else {
                                        gl.needInternetAlert(DiscountActivity.this);
                                    }
                                }
                            });


                            // Web
                            RelativeLayout rl_label_3 = (RelativeLayout) findViewById(R.id.rl_label_3);
                            LinearLayout ll_web_holder = (LinearLayout) findViewById(R.id.ll_web_holder);
                            final TextView tv_web = (TextView) findViewById(R.id.tv_web);
                            // Both an empty string and the text "null" count as no website, so the
                            // label and holder keep their layout visibility.
                            if (!response.getString("Url").equals("") && !response.getString("Url").equals("null")) {
                                rl_label_3.setVisibility(View.VISIBLE);

                                // Spaces are removed before splitting on commas, so "a, b" gives
                                // two entries. Java's split drops trailing empty pieces, so a
                                // trailing comma adds nothing, but an empty middle piece still
                                // yields a link of just the scheme.
                                String[] urls = response.getString("Url").replace(" ", "").split(",");
                                ll_web_holder.setVisibility(View.VISIBLE);
                                for (int i = 0; i < urls.length; i++) {

                                    final String finalUrl = "http://" + urls[i].replace(" ", "").replaceAll("\\s", "").replace("http://", "").replace("https://", "");
                                    System.out.println("URL = " + finalUrl);
                                    // The logo opens the first web address
                                    if(i == 0) {
                                        ll_logo.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent browse = new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(finalUrl));
                                                startActivity(browse);
                                            }
                                        });
                                    }

                                    TextView tv_side_1 = new TextView(DiscountActivity.this);
                                    tv_side_1.setText(finalUrl);
                                    tv_side_1.setTextColor(getResources().getColor(R.color.text_act_blue));
                                    // Padding values are raw pixels, not dp, so the spacing
                                    // changes with screen density.
                                    tv_side_1.setPadding(10, 25, 10, 25);
                                    tv_side_1.setLayoutParams(new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT));
                                    tv_side_1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent browse = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(finalUrl));
                                            startActivity(browse);
                                        }
                                    });
                                    ll_web_holder.addView(tv_side_1);
                                }
                            }
                            // Description
                            RelativeLayout rl_label_5 = (RelativeLayout) findViewById(R.id.rl_label_5);
                            TextView tv_description = (TextView) findViewById(R.id.tv_description);

                            // This is the success-path point where the loading dialog is hidden.
                            // It fires on every layout change of the description view, and hide()
                            // keeps the dialog object so onResume's check can dismiss it later.
                            tv_description.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    if (dialog != null) {
                                        dialog.hide();
                                    }
                                }
                            });

                            // isNull is true both for a missing key and for a JSON null, and in
                            // either case the description section stays as the layout defines it.
                            if (!response.isNull("Description")) {
                                rl_label_5.setVisibility(View.VISIBLE);
                                tv_description.setVisibility(View.VISIBLE);
                                tv_description.setText(response.getString("Description"));
                            }
                        } catch (JSONException e) {
                            // A JSONException anywhere above stops processing at that point, and
                            // sections after it are not filled in.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String statusCode = null;
                        // networkResponse is null for failures with no HTTP reply, such as
                        // timeouts or no connection, so then only the dialog is hidden.
                        if (error.networkResponse != null) {
                            statusCode = String.valueOf(error.networkResponse.statusCode);
                            System.out.println("Error: = " + statusCode);
                        }
                        String responseBody = null;
                        System.out.println("Error: = " + responseBody);
                        if (error.networkResponse != null) {
                            try {
                                // The body is expected to be JSON with an error_description field,
                                // which is shown as a toast. A non-JSON body or a missing field
                                // only prints a stack trace and shows nothing to the user.
                                responseBody = new String(error.networkResponse.data, "UTF-8");
                                JSONObject jsonObjectErr = new JSONObject(responseBody);
                                String error_description = jsonObjectErr.getString("error_description");
                                System.out.println("Error: = " + error_description);
                                gl.showToast(error_description);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs on every error path, so the loading indicator never stays on screen
                        // after a failed request.
                        if (dialog != null) {
                            dialog.hide();
                        }
                    }
                }, headers);
        // Each attempt times out after 5000 ms, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is cached in mTitle before being pushed to the support action bar, which must
        // exist when this is called.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    void setupToolbar() {
    }

    void setupDrawerToggle() {
        // Both accessibility descriptions use app_name, and syncState aligns the indicator with
        // the drawer's current open or closed state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerToggle.syncState();
    }

    /**
     * Builds Glide model URLs that carry request headers, so image loads send the same
     * Authorization value as the API request.
     */
    static class Headers {

        /**
         * The token argument is used as the whole header value, so callers must already include
         * the "Bearer " prefix, as loadUI does.
         */
        static GlideUrl getUrlWithHeaders(String url, String token) {
            return new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("Authorization", token)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build());
        }
    }
}
