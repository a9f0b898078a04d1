/*
 * Shows one saved discount location using only JSON stored on the device, and lets the user remove
 * the location from the saved list or save it again. onCreate reads the discount id, location id
 * and category name from the intent. It wires the back button, navigation, save toggle, feedback
 * and side-drawer menu, then calls loadUI. loadUI fills the page only when the key
 * "discountId:locationId" exists in MyListPrefs, parsing the JSON kept under the same key in
 * MyListPrefsCnt. The fields DISCOUNT_NAME, LOGO, LAT, LNG, EXTRA_LOCATION_NAME and c_response are
 * set by loadUI and read later by the save toggle and navigation listeners, so those listeners see
 * full data only after loadUI has run.
 */
package lv.alsaren.TrisPlusKarte;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.bumptech.glide.Glide;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Collections;

import lv.alsaren.TrisPlusKarte.model.DiscItem;
import lv.alsaren.TrisPlusKarte.model.ListItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page data is kept in plain string fields that start empty, so any value the stored JSON lacks
 * stays "" in the saved-list entry and in the geo link.
 */
public class DiscountLocationOfflineActivity extends AppCompatActivity {
    Typeface font,font_regular,font_medium;
    LinearLayout ll_logo;
    ActionBarDrawerToggle mDrawerToggle;
    Toolbar toolbar;
    MainApplication gl;
    SpotsDialog dialog;
    TextView tv_my_list;
    /**
     * These ids come from the intent and are joined as "discountId:locationId" to form the key
     * used in both preference files, for example "12:34".
     */
    String EXTRA_DISCOUNT_ID = "";
    String EXTRA_LOCATION_ID = "";
    String EXTRA_LOCATION_NAME = "";
    /**
     * DISCOUNT_NAME, LOGO, LAT and LNG are filled by loadUI and joined into the MyListPrefs value
     * when the user taps the save toggle.
     */
    String DISCOUNT_NAME = "";
    String CATEGORY_NAME = "";
    String LOGO = "";
    String LAT = "";
    String LNG = "";
    LinearLayout ll_my_list;
    ImageView iv_my_list;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    /**
     * prefs holds a short ":::"-separated summary for each saved location, and prefs_cnt holds the
     * full JSON response under the same key; the toggle adds or removes both together.
     */
    SharedPreferences prefs,prefs_cnt;
    ArrayList<ListItem> list = new ArrayList<ListItem>();
    /**
     * c_latitude and c_longitude stay empty until loadUI finds the matching location with dotted
     * coordinates.
     */
    String c_latitude = "";
    String c_longitude = "";
    /**
     * c_response holds the stored JSON text, so saving again after removing the entry writes the
     * same text back.
     */
    String c_response = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Missing extras leave the ids empty, which makes the key ":".
        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            if(extras.containsKey("EXTRA_DISCOUNT_ID")) {
                EXTRA_DISCOUNT_ID = extras.getString("EXTRA_DISCOUNT_ID");
            }
            if(extras.containsKey("CATEGORY_NAME")) {
                CATEGORY_NAME = extras.getString("CATEGORY_NAME");
            }
            if(extras.containsKey("EXTRA_LOCATION_ID")) {
                EXTRA_LOCATION_ID = extras.getString("EXTRA_LOCATION_ID");
            }
        }
        prefs = getSharedPreferences("MyListPrefs", Context.MODE_PRIVATE);
        prefs_cnt = getSharedPreferences("MyListPrefsCnt", Context.MODE_PRIVATE);
        // The application object is cast to MainApplication, which supplies the shared
        // access_token, api_root and review_sent values and the helper calls used below.
        gl = (MainApplication) getApplicationContext();
        font = Typeface.createFromAsset(getAssets(), "catal.ttf");
        font_regular = Typeface.createFromAsset(getAssets(), "FiraSans-Regular.ttf");
        font_medium = Typeface.createFromAsset(getAssets(), "FiraSans-Medium.ttf");
        // Phones are locked to portrait; devices that gl.isTablet reports as tablets keep free
        // rotation.
        if(!gl.isTablet(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below; the typeface calls after it
        // style fixed labels.
        setContentView(R.layout.activity_discount_location_offline);
        ((TextView)findViewById(R.id.tv_label_1)).setTypeface(font_regular);
        ((TextView)findViewById(R.id.tv_label_2)).setTypeface(font_regular);
        ((TextView)findViewById(R.id.tv_label_3)).setTypeface(font_regular);
        ((TextView)findViewById(R.id.tv_label_5)).setTypeface(font_regular);
        ((TextView)findViewById(R.id.tv_loc_2)).setTypeface(font_regular);
        ((TextView)findViewById(R.id.tv_loc_22)).setTypeface(font_regular);
        ((TextView)findViewById(R.id.tv_loc_32)).setTypeface(font_regular);
        ((TextView)findViewById(R.id.tv_loc_3)).setTypeface(font_regular);
        // ll_logo gets a click handler in loadUI that opens the first web address.
        ll_logo = (LinearLayout) findViewById(R.id.ll_logo);
        Button but_back = (Button) findViewById(R.id.but_back);
        but_back.setVisibility(View.VISIBLE);
        but_back.setTypeface(font);
        // The back button shows a glyph from the icon font set just above instead of plain text.
        but_back.setText("\ue809");
        but_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // overridePendingTransition after finish makes the screen close with a slide to
                // the right; onBackPressed uses the same pair.
                finish();
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            }});
        final LinearLayout navigLayout = (LinearLayout) findViewById(R.id.ll_navig);
        LinearLayout navigNaLayout = (LinearLayout) findViewById(R.id.ll_navig_na);

        // c_latitude is still empty here because loadUI has not run yet, so this check always ends
        // on the not-available layout; loadUI repeats the check with real coordinates and may
        // switch navigation on.
        Boolean is_double = false;
        if(!c_latitude.equals("") && !c_longitude.equals("")) {
            try
            {
                Double.parseDouble(c_latitude);
                is_double = true;
            }
            catch(NumberFormatException nfe)
            {
                // A parse failure is only printed and leaves is_double false.
                System.out.println("variable did not contain a valid double");}
        }
        if(is_double){
            navigLayout.setVisibility(View.VISIBLE);
            navigNaLayout.setVisibility(View.GONE);
        }
        else {
            navigLayout.setVisibility(View.GONE);
            navigNaLayout.setVisibility(View.VISIBLE);
        }
        // This listener reads the fields at click time; loadUI replaces it when the location has
        // usable coordinates.
        navigLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The place name goes in parentheses after the coordinates and is passed through
                // Uri.encode, so spaces and brackets in the address do not break the query.
                String geoUri = "geo:0,0?q=" + c_latitude + ","+c_longitude+"(" + Uri.encode(EXTRA_LOCATION_NAME) + ")";
                System.out.println("navig = "+geoUri);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                startActivity(intent);
            }});

        ll_my_list = (LinearLayout) findViewById(R.id.ll_my_list);
        iv_my_list = (ImageView) findViewById(R.id.iv_my_list);

        tv_my_list = (TextView) findViewById(R.id.tv_my_list);

        // On entry the icon and label reflect the saved state: the not-saved icon with the save
        // text when the key is absent, and the saved icon with the delete text otherwise.
        if(!prefs.contains(EXTRA_DISCOUNT_ID+":"+EXTRA_LOCATION_ID)){
            iv_my_list.setImageResource(R.mipmap.save_3x_not);
            tv_my_list.setText(R.string.text_save_in_my_list);
        }
        else {
            iv_my_list.setImageResource(R.mipmap.save_3x_is);
            tv_my_list.setText(R.string.text_delete_from_my_list);
        }
        ll_my_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s_key = EXTRA_DISCOUNT_ID+":"+EXTRA_LOCATION_ID;
                // Example value: "Shop:::Street 1:::Food:::<api_root>/logo.png:::56.95:::24.10";
                // empty fields simply leave adjacent separators.
                String s_val = DISCOUNT_NAME+":::"+EXTRA_LOCATION_NAME+":::"+CATEGORY_NAME+":::"+LOGO+":::"+LAT+":::"+LNG;
                System.out.println("s_key = "+s_key);
                // The toggle direction depends on MyListPrefs alone; commit writes each file
                // synchronously before the icon and label are switched.
                if(!prefs.contains(s_key)){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(s_key,s_val);
                    editor.commit();
                    SharedPreferences.Editor editor2 = prefs_cnt.edit();
                    editor2.putString(s_key,c_response);
                    editor2.commit();
                    iv_my_list.setImageResource(R.mipmap.save_3x_is);
                    tv_my_list.setText(R.string.text_delete_from_my_list);
                }
                else {
                    // Removing deletes both the summary and the stored JSON. The page stays filled
                    // because c_response and the other fields are still in memory, so a second tap
                    // restores the entry.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove(s_key);
                    editor.commit();
                    SharedPreferences.Editor editor2 = prefs_cnt.edit();
                    editor2.remove(s_key);
                    editor2.commit();
                    iv_my_list.setImageResource(R.mipmap.save_3x_not);
                    tv_my_list.setText(R.string.text_save_in_my_list);
                }
            }});

        final LinearLayout feedbackLayout = (LinearLayout) findViewById(R.id.ll_feedback);
        LinearLayout feedbackNaLayout = (LinearLayout) findViewById(R.id.ll_feedback_na);

        // Feedback is offered only when InternetConnection reports a connection while the screen
        // is created; onResume does not check this again.
        if(InternetConnection.checkConnection(this)){
            feedbackLayout.setVisibility(View.VISIBLE);
            feedbackNaLayout.setVisibility(View.GONE);
        }
        else {
            feedbackLayout.setVisibility(View.GONE);
            feedbackNaLayout.setVisibility(View.VISIBLE);
        }
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The review screen receives the same two ids as extras.
                Intent intent = new Intent(getApplicationContext(),
                        AddReviewActivity.class);
                intent.putExtra("EXTRA_DISCOUNT_ID", EXTRA_DISCOUNT_ID);
                intent.putExtra("EXTRA_LOCATION_ID", EXTRA_LOCATION_ID);
                startActivity(intent);
            }});
        if(InternetConnection.checkConnection(this)){
            feedbackLayout.setVisibility(View.VISIBLE);
        }
        // The side drawer is built in code. Each row is inflated, given an icon, title, font and
        // colour, and appended to ll_drawer_list in display order, with divider views between
        // groups.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);
        Button but_open = (Button) findViewById(R.id.but_open);
        but_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
            }});
        LinearLayout ll_drawer_list = (LinearLayout) findViewById(R.id.ll_drawer_list);

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView;
        TextView tv_title;
        ImageView iv_ico;

        // This first row only shows an icon and has no click handler.
        myView = vi.inflate(R.layout.menu_type_3, null);
        iv_ico = (ImageView) myView.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.family);
        ll_drawer_list.addView(myView);
        myView = vi.inflate(R.layout.menu_type_1, null);
        iv_ico = (ImageView) myView.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.home_3x);
        tv_title = (TextView) myView.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.menu_home));
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#5d0621"));
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_m = new Intent(getApplicationContext(),
                        MainActivity.class);
                startActivity(intent_m);
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            }});
        ll_drawer_list.addView(myView);
        // Dividers are inflated with ll_drawer_list as the parent but not attached, so
        // LayoutInflater applies their XML layout parameters; rows inflated with a null parent get
        // default parameters instead.
        myView = vi.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(myView);
        myView = vi.inflate(R.layout.menu_type_1, null);
        iv_ico = (ImageView) myView.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.save_3x);
        tv_title = (TextView) myView.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.menu_my_list));
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#5d0621"));
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_m = new Intent(getApplicationContext(),
                        MyListActivity.class);
                startActivity(intent_m);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }});
        ll_drawer_list.addView(myView);
        myView = vi.inflate(R.layout.menu_type_divide_2, ll_drawer_list, false);
        ll_drawer_list.addView(myView);
        myView = vi.inflate(R.layout.menu_type_1g, null);
        iv_ico = (ImageView) myView.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.shopping_cart_2_green);
        tv_title = (TextView) myView.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.menu_discount_list));
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#5cab81"));
        // ctx lets the anonymous listeners below pass this activity to the connection check and to
        // the alert.
        final Context ctx = this;
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The online-only entries share one pattern. Without a connection,
                // gl.needInternetAlert is shown. With an empty access_token, IntroActivity opens
                // with a section number ("0" here, "3" for news, "1" for nearest) and this screen
                // finishes. Otherwise the target activity opens with a slide-left animation.
                if (InternetConnection.checkConnection(ctx)) {
                    if (gl.access_token.equals("")) {
                        Intent intent_i = new Intent(getApplicationContext(),
                                IntroActivity.class);
                        intent_i.putExtra("EXTRA_SECTION_I", "0");
                        startActivity(intent_i);
                        finish();
                    }
                    else {
                        Intent intent_m = new Intent(getApplicationContext(),
                                DiscountCatalogActivity.class);
                        startActivity(intent_m);
                        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                    }
                }
                else {
                    gl.needInternetAlert(ctx);
                }
            }});
        ll_drawer_list.addView(myView);
        myView = vi.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(myView);

        myView = vi.inflate(R.layout.menu_type_1, null);
        iv_ico = (ImageView) myView.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.megaphone_2);
        tv_title = (TextView) myView.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.menu_news));
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#5d0621"));
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InternetConnection.checkConnection(ctx)) {
                    if (gl.access_token.equals("")) {
                        Intent intent_i = new Intent(getApplicationContext(),
                                IntroActivity.class);
                        intent_i.putExtra("EXTRA_SECTION_I", "3");
                        startActivity(intent_i);
                        finish();
                    }
                    else {
                        Intent intent_m = new Intent(getApplicationContext(),
                                NewsListActivity.class);
                        startActivity(intent_m);
                        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                    }
                }
                else {
                    gl.needInternetAlert(ctx);
                }
            }});
        ll_drawer_list.addView(myView);
        myView = vi.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(myView);

        myView = vi.inflate(R.layout.menu_type_1o, null);
        iv_ico = (ImageView) myView.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.location_2_orange);
        tv_title = (TextView) myView.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.menu_nearest));
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#f1592a"));
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InternetConnection.checkConnection(ctx)) {
                    if(gl.access_token.equals("")) {
                        Intent intent_i = new Intent(getApplicationContext(),
                                IntroActivity.class);
                        intent_i.putExtra("EXTRA_SECTION_I","1");
                        startActivity(intent_i);
                        finish();
                    }
                    else {
                        Intent intent_m = new Intent(getApplicationContext(),
                                NearestActivity.class);
                        startActivity(intent_m);
                        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                    }
                }
                else {
                    gl.needInternetAlert(ctx);
                }
            }});
        ll_drawer_list.addView(myView);

        myView = vi.inflate(R.layout.menu_type_divide_2, ll_drawer_list, false);
        ll_drawer_list.addView(myView);
        myView = vi.inflate(R.layout.menu_type_1, null);
        iv_ico = (ImageView) myView.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.card_2);
        tv_title = (TextView) myView.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.menu_applay));
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#5d0621"));
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This entry opens an external web page in the browser, but only when a connection
                // is reported.
                if (InternetConnection.checkConnection(ctx)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://application-form.example/Portal/Login"));
                    startActivity(browserIntent);
                }
                else {
                    gl.needInternetAlert(ctx);
                }
            }});
        ll_drawer_list.addView(myView);
        myView = vi.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(myView);

        myView = vi.inflate(R.layout.menu_type_1, null);
        iv_ico = (ImageView) myView.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.info);
        tv_title = (TextView) myView.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.menu_about));
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#5d0621"));
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_m = new Intent(getApplicationContext(),
                        About3PlusFamilyCardActivity.class);
                startActivity(intent_m);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }});
        ll_drawer_list.addView(myView);
        myView = vi.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(myView);
        myView = vi.inflate(R.layout.menu_type_1, null);
        iv_ico = (ImageView) myView.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.star_half_filled);
        tv_title = (TextView) myView.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.menu_vote));
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#5d0621"));
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The vote entry opens the store page without checking the connection.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store"));
                    startActivity(browserIntent);
            }});
        ll_drawer_list.addView(myView);
        myView = vi.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(myView);
        // The version row gets no click handler.
        myView = vi.inflate(R.layout.menu_type_2, null);
        iv_ico = (ImageView) myView.findViewById(R.id.iv_ico);
        iv_ico.setImageResource(R.mipmap.star_half_filled);
        tv_title = (TextView) myView.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.App_version) + ": 1.2.32");
        tv_title.setTypeface(font_regular);
        tv_title.setTextColor(Color.parseColor("#5d0621"));

        ll_drawer_list.addView(myView);
        myView = vi.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(myView);

        // setupDrawerToggle must run here because onPostCreate calls syncState on mDrawerToggle.
        // loadUI runs last so that its navigation listener replaces the one set above.
        setupDrawerToggle();
        loadUI();
    }

    /**
     * Back skips super.onBackPressed and closes the screen with the same slide as the back button.
     */
    @Override
    public void onBackPressed()
    {
    	finish();
    	overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    	return;
    }

    /**
     * The dialog is dismissed when the screen stops and set to null so that later checks skip it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(dialog !=null) {
            dialog.dismiss();
            dialog = null;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // After a 300 ms delay the loading dialog is dismissed. If gl.review_sent is set,
        // gl.reviewSent runs once for this activity and the flag is cleared, so returning to the
        // screen does not repeat it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (gl.review_sent) {
                    gl.reviewSent(DiscountLocationOfflineActivity.this);
                    gl.review_sent = false;
                }
            }
        }, 300);
    }
    void setupToolbar(){
    }
    void setupDrawerToggle(){
        // Both description strings are app_name. syncState aligns the indicator with the drawer's
        // current state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,toolbar,R.string.app_name, R.string.app_name);
        mDrawerToggle.syncState();
    }

    private CharSequence mTitle;

    /**
     * setTitle only stores the title in mTitle; because super.setTitle is not called, the window
     * title is left unchanged.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    /**
     * Relies on setupDrawerToggle having run in onCreate; without it mDrawerToggle would be null
     * here.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /**
     * Fills the page from stored data only. When MyListPrefs has no entry for the key, the method
     * ends after creating the dialog and the page keeps its layout defaults.
     */
    private void loadUI() {

        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // The dialog is created but not shown in this method; onResume and onStop dismiss it.
        dialog = new SpotsDialog(this,gl.getStr(this,"text_Loading"));

        String s_key = EXTRA_DISCOUNT_ID+":"+EXTRA_LOCATION_ID;
        System.out.println("s_key = "+s_key);
        if(prefs.contains(s_key)) {
            System.out.println("s_key cnt = "+prefs_cnt.getString(s_key,""));
            try{
                // "{}" is the default, so a summary without a stored response yields an empty
                // object; the first getString then throws, and the Throwable catch leaves the page
                // unfilled.
                JSONObject response = new JSONObject(prefs_cnt.getString(s_key,"{}"));
                System.out.println("response = " + response);
                try {
                    // c_response is set before any field is read, so the toggle can save it again
                    // even if a later field throws.
                    c_response = response.toString();

                    // LOGO keeps the absolute logo address for the saved summary. The image
                    // request carries the bearer token, shows grey while loading and shows the
                    // default logo on error.
                    String url = LOGO = gl.api_root+response.getString("LogoUrl");
                    ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
                    Glide.with(this).load(DiscountActivity.Headers.getUrlWithHeaders(url,"Bearer "+gl.access_token)).error(R.mipmap.lgg_logo_no_text).fitCenter()
                        .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                        .into(iv_logo);

                    TextView tv_name = (TextView) findViewById(R.id.tv_name);
                    tv_name.setTypeface(font_regular);
                    tv_name.setText(response.getString("Name"));
                    DISCOUNT_NAME = response.getString("Name");
                    RelativeLayout rl_label_1 = (RelativeLayout) findViewById(R.id.rl_label_1);
                    LinearLayout ll_discount_holder = (LinearLayout) findViewById(R.id.ll_discount_holder);
                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View myView;
                    TextView tv_desc;
                    ArrayList<DiscItem> items = new ArrayList<DiscItem>();
                    // getJSONArray throws when "Discounts" is missing, which stops the fill here
                    // through the Throwable catch; views already set keep their values.
                    JSONArray jsonArray = response.getJSONArray("Discounts");
                    if (jsonArray.length() == 0) {
                        rl_label_1.setVisibility(View.GONE);
                    }
                    for (int i=0; i<jsonArray.length(); i++ )
                    {
                        JSONObject item = (JSONObject) jsonArray.get(i);
                        // Each entry needs OrderId, Description and DiscountValue. The list is
                        // then ordered by the DiscItem.CatOrder comparator before the rows are
                        // added.
                        items.add(new DiscItem(item.getInt("OrderId"), item.getString("Description"), item.getString("DiscountValue")));
                    }
                    Collections.sort(items, DiscItem.CatOrder);
                    for(DiscItem item:items){
                        myView = vi.inflate(R.layout.row_discount, null);
                        tv_desc = (TextView) myView.findViewById(R.id.tv_desc);
                        tv_desc.setTypeface(font_regular);
                        // The value is normalised to a dot decimal, a trailing ".0" is dropped,
                        // then the dot turns back into a comma: "10,0" becomes "10", "2.5" becomes
                        // "2,5", and "10.00" stays "10,00".
                        String dv = item.getValue().replace(",",".");
                        if(dv.endsWith(".0")) {
                            dv = dv.substring(0, dv.length() - 2);
                        }
                        tv_desc.setText(dv.replace(".",",")+" "+item.getDescription());
                        ll_discount_holder.addView(myView);
                    }
                    RelativeLayout rl_label_5 = (RelativeLayout) findViewById(R.id.rl_label_5);
                    TextView tv_description = (TextView) findViewById(R.id.tv_description);
                    // isNull is true both for a missing key and for JSON null, so the description
                    // block is made visible only when real text is present.
                    if(!response.isNull("Description")) {
                        rl_label_5.setVisibility(View.VISIBLE);
                        tv_description.setVisibility(View.VISIBLE);
                        tv_description.setText(response.getString("Description"));
                    }
                    RelativeLayout rl_label_3 = (RelativeLayout) findViewById(R.id.rl_label_3);
                    TextView tv_web = (TextView) findViewById(R.id.tv_web);
                    LinearLayout ll_web_holder = (LinearLayout) findViewById(R.id.ll_web_holder);
                    // getString turns JSON null into the text "null", hence both checks; a missing
                    // Url key throws and stops the rest of the fill.
                    if(!response.getString("Url").equals("") && !response.getString("Url").equals("null")) {
                        rl_label_3.setVisibility(View.VISIBLE);
                        String[] strarray = response.getString("Url").replace(" ", "").split(",");
                        ll_web_holder.setVisibility(View.VISIBLE);
                        for (int i=0; i<strarray.length; i++) {
                            final String c_url = "http://"+strarray[i].replace(" ", "").replaceAll("\\s","").replace("http://", "").replace("https://", "");
                                System.out.println("URL = "+c_url);
                            // Only the first address is also bound to the logo area.
                            if(i==0){
                                ll_logo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(c_url));
                                        startActivity(browserIntent);
                                    }});
                            }
                            // Each address becomes a full-width, clickable text row that opens it
                            // in the browser.
                            TextView textView = new TextView(this);
                            textView.setText(c_url);
                            textView.setPadding(10, 25, 10, 25);
                            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(c_url));
                                    startActivity(browserIntent);
                                }});
                            ll_web_holder.addView(textView);
                        }
                    }
                    // Only the location whose Id string equals EXTRA_LOCATION_ID fills the address
                    // and coordinates. With no match, the address is not filled and navigation
                    // stays unavailable.
                    JSONArray jsonArray2 = response.getJSONArray("Locations");
                    for (int i=0; i<jsonArray2.length(); i++ )
                    {
                        JSONObject item = (JSONObject) jsonArray2.get(i);
                        if(item.getString("Id").equals(EXTRA_LOCATION_ID)){
                            EXTRA_LOCATION_NAME = item.getString("Address");
                            TextView tv_address = (TextView) findViewById(R.id.tv_address);
                            tv_address.setTypeface(font_regular);
                            tv_address.setText(EXTRA_LOCATION_NAME);

                            // Coordinates accept a comma decimal and lose everything from the last
                            // space onward: "56,9496 N" becomes "56.9496". A value with no space
                            // is kept whole.
                            String lat = item.getString("Latitude").replace(",",".");
                            String lng = item.getString("Longitude").replace(",",".");

                            lat = lat.trim();
                            int lastSpace = lat.lastIndexOf(" ");
                            if(lastSpace >= 0) {
                                lat = lat.substring(0,lastSpace);
                            }
                            lng = lng.trim();
                            lastSpace = lng.lastIndexOf(" ");
                            if(lastSpace >= 0) {
                                lng = lng.substring(0,lastSpace);
                            }

                            // Both values must be non-empty and contain a dot, so whole numbers
                            // such as "57" leave navigation unavailable.
                            if(!lat.equals("") && lat.contains(".")) {
                                if (!lng.equals("") && lng.contains(".")) {
                                    c_latitude = lat;
                                    c_longitude = lng;

                                    // LAT, LNG and the navigation target are rebuilt from the raw
                                    // strings through gl.removeFromEnd, not from lat and lng.
                                    // The checks above only gate whether this block runs.
                                    String latitude = gl.removeFromEnd(item.getString("Latitude")).replace(",",".");
                                    String longitude = gl.removeFromEnd(item.getString("Longitude")).replace(",",".");
                                    final String c_addr = item.getString("Address");
                                    latitude = latitude.trim();
                                    lastSpace = latitude.lastIndexOf(" ");
                                    if(lastSpace >= 0) {
                                        latitude = latitude.substring(0,lastSpace);
                                    }
                                    longitude = longitude.trim();
                                    lastSpace = longitude.lastIndexOf(" ");
                                    if(lastSpace >= 0) {
                                        longitude = longitude.substring(0,lastSpace);
                                    }
                                    // LAT and LNG go into the saved summary value when the user
                                    // toggles the entry.
                                    LAT = latitude;
                                    LNG = longitude;
                                    System.out.println("xxx == " + item);


                                    final LinearLayout navigLayout = (LinearLayout) findViewById(R.id.ll_navig);
                                    LinearLayout navigNaLayout = (LinearLayout) findViewById(R.id.ll_navig_na);

                                    // Only the latitude is parsed, so any non-empty longitude is
                                    // accepted as long as the latitude parses.
                                    Boolean is_double = false;
                                    if(!latitude.equals("") && !longitude.equals("")) {
                                        try
                                        {
                                            Double.parseDouble(latitude);
                                            is_double = true;
                                        }
                                        catch(NumberFormatException nfe)
                                        {
                                            System.out.println("variable did not contain a valid double");}
                                    }
                                    if(is_double){
                                        navigLayout.setVisibility(View.VISIBLE);
                                        navigNaLayout.setVisibility(View.GONE);
                                    }
                                    else {
                                        navigLayout.setVisibility(View.GONE);
                                        navigNaLayout.setVisibility(View.VISIBLE);
                                    }
                                    final String finalC_latitude = latitude;
                                    final String finalC_longitude = longitude;
                                    // This listener replaces the one set in onCreate. It captures
                                    // final copies of the coordinates and address, giving for
                                    // example "geo:0,0?q=56.95,24.1(Brivibas%20iela%201)".
                                    navigLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String geoUri = "geo:0,0?q=" + finalC_latitude + ","+ finalC_longitude +"(" + Uri.encode(c_addr) + ")";
                                            System.out.println("navig = "+geoUri);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                                            startActivity(intent);
                                        }});
                                }
                            }
                        }
                    }
                } // try end
                catch(Throwable t){
                    // Any failure while filling, including a missing key, is printed and
                    // swallowed, so the page shows whatever was set before the failure.
                    t.printStackTrace();
                }
            }
            catch (JSONException e) {
                // This catch is reached only when the stored text itself does not parse as a JSON
                // object.
                e.printStackTrace();
            }

        }
    }
}
