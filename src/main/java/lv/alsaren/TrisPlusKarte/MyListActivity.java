/*
 * Shows the user's saved list of places, read from the private preferences file "MyListPrefs",
 * with a left drawer menu that is built in code. onCreate loads the fonts, locks portrait
 * orientation on non-tablets, wires the back button, attaches MyListAdapter to the shared `list`,
 * and inflates every drawer row with its click handling. onResume calls load_list each time the
 * screen comes to the front, which clears and refills `list` from preferences and then notifies
 * the adapter. The adapter's delete action also calls load_list after removing a key, so the list
 * and adapter always share that one ArrayList instance.
 */
package lv.alsaren.TrisPlusKarte;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class MyListActivity extends AppCompatActivity {

    private CharSequence mTitle;

    /**
     * Two preference files: `prefs` holds the saved entries, and `prefs_cnt` uses the same keys
     * and is cleared alongside it when an entry is deleted.
     */
    SharedPreferences prefs, prefs_cnt;
    MainApplication gl;

    /**
     * The adapter keeps a reference to this exact ArrayList, so load_list must change it in place
     * (clear, then add) rather than assign a new list.
     */
    ArrayList<MyListItem> list = new ArrayList<MyListItem>();
    MyListAdapter adapter;

    /**
     * `font` is an icon font used for the glyph on the back button; `font_regular` styles the
     * header and the drawer labels.
     */
    Typeface font, font_regular, font_medium;

    ListView lv_list;

    // MENU DRAWER
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    Toolbar toolbar;


    ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both preference files are opened before anything else, because load_list and the adapter
        // read from them.
        prefs = getSharedPreferences("MyListPrefs", MODE_PRIVATE);
        prefs_cnt = getSharedPreferences("MyListPrefsCnt", MODE_PRIVATE);

        gl = (MainApplication)getApplicationContext();

        font = Typeface.createFromAsset(getAssets(), "catal.ttf");
        font_regular = Typeface.createFromAsset(getAssets(), "FiraSans-Regular.ttf");
        font_medium = Typeface.createFromAsset(getAssets(), "FiraSans-Medium.ttf");

        // Phones are locked to portrait here, before super.onCreate runs; tablets keep the
        // orientation the system chooses.
        if(!gl.isTablet(this)) {
            // POR
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list);

        Button but_back = (Button) findViewById(R.id.but_back);
        but_back.setVisibility(View.VISIBLE);
        but_back.setTypeface(font);
        but_back.setText("\ue809");
        // Closing this screen plays the reverse slide, the same as onBackPressed, so both ways out
        // animate the same.
        but_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // ADAPTER
        adapter = new MyListAdapter(MyListActivity.this, list);
        lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setAdapter(adapter);


        // HEADER
        TextView TV = (TextView)findViewById(R.id.tv_header);
        TV.setTypeface(font_regular);
        TV.setText(R.string.menu_my_list);


        // DRAWER MENU
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);

        Button but_open_menu = (Button)findViewById(R.id.but_open);
        but_open_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });


        // The drawer rows are added one by one in display order: a header image, then Home, My
        // list, Discounts, News, Nearest, Card, About, Vote and Version. Between them go divider
        // views of type 1 or type 2.
        LinearLayout ll_drawer_list = (LinearLayout) findViewById(R.id.ll_drawer_list);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v1, v2;

        // The header row shows only an image and has no click handler.
        View view_column_0 = inflater.inflate(R.layout.menu_type_3, null);
        ImageView icon_0 = (ImageView) view_column_0.findViewById(R.id.iv_ico);
        icon_0.setImageResource(R.mipmap.family);
        ll_drawer_list.addView(view_column_0);

        // HOME
        View view_column_1 = inflater.inflate(R.layout.menu_type_1, null);
        ImageView icon_1 = (ImageView) view_column_1.findViewById(R.id.iv_ico);
        icon_1.setImageResource(R.mipmap.home_3x);
        TextView text_1 = (TextView) view_column_1.findViewById(R.id.tv_title);
        text_1.setText(getString(R.string.menu_home));
        text_1.setTypeface(font_regular);
        text_1.setTextColor(Color.parseColor("#5d0621"));
        // Home starts MainActivity without finishing this screen, so this screen stays on the back
        // stack.
        view_column_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);

                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            }
        });
        ll_drawer_list.addView(view_column_1);
        v1 = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(v1);

        // MY/LIST
        View view_column_2 = inflater.inflate(R.layout.menu_type_1, null);
        ImageView icon_2 = (ImageView) view_column_2.findViewById(R.id.iv_ico);
        icon_2.setImageResource(R.mipmap.save_3x);
        TextView text_2 = (TextView) view_column_2.findViewById(R.id.tv_title);
        text_2.setText(getString(R.string.menu_my_list));
        text_2.setTypeface(font_regular);
        text_2.setTextColor(Color.parseColor("#5d0621"));
        // This row points at the current screen, so tapping it only closes the drawer.
        view_column_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        ll_drawer_list.addView(view_column_2);
        v2 = inflater.inflate(R.layout.menu_type_divide_2, ll_drawer_list, false);
        ll_drawer_list.addView(v2);

        // DISCOUNT
        View view_column_2_1 = inflater.inflate(R.layout.menu_type_1g, null);
        ImageView icon_2_1 = (ImageView) view_column_2_1.findViewById(R.id.iv_ico);
        icon_2_1.setImageResource(R.mipmap.shopping_cart_2_green);
        TextView text_2_1 = (TextView) view_column_2_1.findViewById(R.id.tv_title);
        text_2_1.setText(getString(R.string.menu_discount_list));
        text_2_1.setTypeface(font_regular);
        text_2_1.setTextColor(Color.parseColor("#5cab81"));
        // A final local is needed so the anonymous listeners below can pass this activity to the
        // connection check and to the alert.
        final Context ctx = MyListActivity.this;
        view_column_2_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (InternetConnection.checkConnection(ctx)) {
                    if(gl.access_token.equals("")) {
                        Intent i = new Intent(getApplicationContext(), IntroActivity.class);
                        i.putExtra("EXTRA_SECTION_I", "0");
                        startActivity(i);
                        finish();
                    }
                    else {
                        Intent i = new Intent(getApplicationContext(), DiscountCatalogActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                } else {
                    gl.needInternetAlert(ctx);
                }
            }
        });
        ll_drawer_list.addView(view_column_2_1);
        v1 = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(v1);

        // NEWS
        View view_column_3 = inflater.inflate(R.layout.menu_type_1, null);
        ImageView icon_3 = (ImageView) view_column_3.findViewById(R.id.iv_ico);
        icon_3.setImageResource(R.mipmap.megaphone_2);
        TextView text_3 = (TextView) view_column_3.findViewById(R.id.tv_title);
        text_3.setText(getString(R.string.menu_news));
        text_3.setTypeface(font_regular);
        text_3.setTextColor(Color.parseColor("#5d0621"));
        view_column_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (InternetConnection.checkConnection(ctx)) {
                    if(gl.access_token.equals("")) {
                        Intent i = new Intent(getApplicationContext(), IntroActivity.class);
                        i.putExtra("EXTRA_SECTION_I", "3");
                        startActivity(i);
                        finish();
                    }
                    else {
                        Intent i = new Intent(getApplicationContext(), NewsListActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                } else {
                    gl.needInternetAlert(ctx);
                }
            }
        });
        ll_drawer_list.addView(view_column_3);
        v1 = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(v1);

        // NEAREST
        View view_column_3_1 = inflater.inflate(R.layout.menu_type_1o, null);
        ImageView icon_3_1 = (ImageView) view_column_3_1.findViewById(R.id.iv_ico);
        icon_3_1.setImageResource(R.mipmap.location_2_orange);
        TextView text_3_1 = (TextView) view_column_3_1.findViewById(R.id.tv_title);
        text_3_1.setText(getString(R.string.menu_nearest));
        text_3_1.setTypeface(font_regular);
        text_3_1.setTextColor(Color.parseColor("#f1592a"));
        view_column_3_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (InternetConnection.checkConnection(ctx)) {
                    if(gl.access_token.equals("")) {
                        Intent i = new Intent(getApplicationContext(), IntroActivity.class);
                        i.putExtra("EXTRA_SECTION_I", "1");
                        startActivity(i);
                        finish();
                    }
                    else {
                        Intent i = new Intent(getApplicationContext(), NearestActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                } else {
                    gl.needInternetAlert(ctx);
                }
            }
        });
        ll_drawer_list.addView(view_column_3_1);
        v2 = inflater.inflate(R.layout.menu_type_divide_2, ll_drawer_list, false);
        ll_drawer_list.addView(v2);

        // CARD
        View view_column_4 = inflater.inflate(R.layout.menu_type_1, null);
        ImageView icon_4 = (ImageView) view_column_4.findViewById(R.id.iv_ico);
        icon_4.setImageResource(R.mipmap.card_2);
        TextView text_4 = (TextView) view_column_4.findViewById(R.id.tv_title);
        text_4.setText(getString(R.string.menu_applay));
        text_4.setTypeface(font_regular);
        text_4.setTextColor(Color.parseColor("#5d0621"));
        // Opens an external login page through an ACTION_VIEW intent, and only when a connection
        // is present; no token check is made.
        view_column_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (InternetConnection.checkConnection(ctx)) {
                    Intent i = new Intent(Intent.ACTION_VIEW); i.setData(Uri.parse("https://application-portal.example/Portal/Login")); startActivity(i);
                } else {
                    gl.needInternetAlert(ctx);
                }
            }
        });
        ll_drawer_list.addView(view_column_4);
        v1 = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(v1);

        // ABOUT
        View view_column_5 = inflater.inflate(R.layout.menu_type_1, null);
        ImageView icon_5 = (ImageView) view_column_5.findViewById(R.id.iv_ico);
        icon_5.setImageResource(R.mipmap.info);
        TextView text_5 = (TextView) view_column_5.findViewById(R.id.tv_title);
        text_5.setText(getString(R.string.menu_about));
        text_5.setTypeface(font_regular);
        text_5.setTextColor(Color.parseColor("#5d0621"));
        view_column_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), About3PlusFamilyCardActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });
        ll_drawer_list.addView(view_column_5);
        v1 = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(v1);

        // VOTE
        View view_column_6 = inflater.inflate(R.layout.menu_type_1, null);
        ImageView icon_6 = (ImageView) view_column_6.findViewById(R.id.iv_ico);
        icon_6.setImageResource(R.mipmap.star_half_filled);
        TextView text_6 = (TextView) view_column_6.findViewById(R.id.tv_title);
        text_6.setText(getString(R.string.menu_vote));
        text_6.setTypeface(font_regular);
        text_6.setTextColor(Color.parseColor("#5d0621"));
        // Opens the store address kept in a string resource, with no connection check first.
        view_column_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getApplicationContext().getString(R.string.play_google_url)));
                startActivity(i);
            }
        });
        ll_drawer_list.addView(view_column_6);
        v1 = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(v1);

        // VERSION
        View view_column_7 = inflater.inflate(R.layout.menu_type_2, null);
        ImageView icon_7 = (ImageView) view_column_7.findViewById(R.id.iv_ico);
        icon_7.setImageResource(R.mipmap.star_half_filled);
        TextView text_7 = (TextView) view_column_7.findViewById(R.id.tv_title);
        text_7.setText(getString(R.string.App_version) + ": 1.2.32");
        text_7.setTypeface(font_regular);
        text_7.setTextColor(Color.parseColor("#5d0621"));
        ll_drawer_list.addView(view_column_7);
        v1 = inflater.inflate(R.layout.menu_type_divide_1, ll_drawer_list, false);
        ll_drawer_list.addView(v1);

        // This must run before onPostCreate, which calls syncState on mDrawerToggle.
        setupDrawerToggle();

    }


    /**
     * Reloads on every resume, so any change made to the preferences while this screen was in the
     * background shows up when the user returns.
     */
    @Override
    public void onResume() {

        super.onResume();

        load_list();
    }

    /**
     * Rebuilds `list` from every entry in "MyListPrefs". Each value is one string with six fields
     * separated by ":::". For example, "Shop:::Main St 1:::Food:::logo:::56.95:::24.1" gives name,
     * address, category, logo, latitude and longitude, and the preference key becomes the item
     * key. A value that splits into any other number of parts is skipped.
     */
    public void load_list() {

        Map<String,?> keys = prefs.getAll();

        // The list is cleared first so that repeated resumes or deletes do not add duplicate rows.
        list.clear();

        for(Map.Entry<String,?> entry : keys.entrySet()){
            System.out.println("map values"+entry.getKey() + ": " + entry.getValue().toString());
            // String.split drops trailing empty strings. A value whose latitude and longitude are
            // both empty therefore splits into four parts and is skipped by the length check.
            String[] arr = entry.getValue().toString().split(":::");
            if(arr.length == 6) {

                String itemVal  = arr[0];
                String itemAddr = arr[1];
                String itemCategory = arr[2];
                String itemLogo = arr[3];
                String itemLat = arr[4];
                String itemLng = arr[5];
                // The MyListItem constructor takes the logo before the category, so arr[3] is
                // passed fourth and arr[2] fifth.
                list.add(new MyListItem(entry.getKey().toString(), itemVal, itemAddr, itemLogo, itemCategory, itemLat, itemLng));
            }
        }

        // Tells the ListView to redraw from the refilled list; without this call, rows removed or
        // added would not appear.
        adapter.notifyDataSetChanged();

    }


    /**
     * Behaves the same as the on-screen back button: the activity finishes and plays the reverse
     * slide.
     */
    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }


    void setupToolbar(){
    }


    /**
     * Stores the title and also pushes it to the support action bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * The toggle is synced again after the restored state has been applied, so the drawer
     * indicator matches whether the drawer is open or closed.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /**
     * Builds the drawer toggle for mDrawerLayout with the `toolbar` field; both text resources are
     * the app name.
     */
    void setupDrawerToggle(){
        mDrawerToggle  = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);

        mDrawerToggle.syncState();
    }


}
