/*
 * Shows one news article whose fields arrive as string extras on the starting Intent, and hosts
 * the app's drawer menu for moving to other screens. onCreate reads the extras and fonts, locks
 * portrait orientation on non-tablets before super.onCreate, then wires the back button, header
 * and drawer, and finally calls displayUI to fill the views. displayUI renders the HTML body in a
 * WebView and loads the picture through Picasso with a transformation that scales it to the screen
 * width and resizes the ImageView to match. onPostCreate depends on setupDrawerToggle having
 * already run in onCreate.
 */
package lv.alsaren.TrisPlusKarte;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import lv.alsaren.TrisPlusKarte.adapter.MenuAdapter;
import lv.alsaren.TrisPlusKarte.model.MenuItem;

public class NewsItemActivity extends AppCompatActivity {

    Typeface font_regular;
    Typeface font_medium;
    Typeface font;

    MainApplication gl;
    Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;

    /**
     * These stay null when the Intent carries no extras, and displayUI then shows them as they
     * are.
     */
    String item_id;
    String item_title;
    String item_image;
    String item_content;
    String item_category;
    String item_author_username;
    String item_link;
    String item_pub_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            item_id = getIntent().getStringExtra("EXTRA_NEWS_ID");
            item_title = getIntent().getStringExtra("EXTRA_NEWS_TITLE");
            item_image = getIntent().getStringExtra("EXTRA_NEWS_IMAGE");
            item_content = getIntent().getStringExtra("EXTRA_NEWS_CONTENT");
            item_category = getIntent().getStringExtra("EXTRA_NEWS_CATEGORY");
            item_author_username = getIntent().getStringExtra("EXTRA_NEWS_AUTHOR_USERNAME");
            item_link = getIntent().getStringExtra("EXTRA_NEWS_LINK");
            item_pub_date = getIntent().getStringExtra("EXTRA_NEWS_PUB_DATE");
        }

        gl = (MainApplication) getApplicationContext();

        font = Typeface.createFromAsset(getAssets(), "catal.ttf" );
        font_regular = Typeface.createFromAsset(getAssets(), "FiraSans-Regular.ttf" );
        font_medium = Typeface.createFromAsset(getAssets(), "FiraSans-Medium.ttf" );

        // Requesting the orientation before super.onCreate and setContentView lets the screen
        // start in portrait instead of rotating after it is drawn.
        if (!gl.isTablet(NewsItemActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_item);

        // BACK BUTTON //////////////////////////////////////////////////////////////
        final Button but_back = (Button) findViewById(R.id.but_back);

        but_back.setVisibility(View.VISIBLE);
        but_back.setTypeface(font);
        but_back.setText("\ue809");

        but_back.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Back leaves only when
                                            // InternetConnection.checkConnection passes; otherwise
                                            // the alert is shown and the screen stays. The system
                                            // back key in onBackPressed skips this check.
                                            if (InternetConnection.checkConnection(NewsItemActivity.this)) {
                                                NewsItemActivity.this.finish();
                                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                            } else {
                                                gl.needInternetAlert(NewsItemActivity.this);
                                            }
                                        }
                                    }
        );

        // HEADER ///////////////////////////////////////////////////////////////////
        final TextView tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setTypeface(font_medium);
        tv_header.setText(R.string.text_menu_4);

        // DRAWER MENU //////////////////////////////////////////////////////////////
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);

        final Button but_open = (Button) findViewById(R.id.but_open);
        but_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // The click handler below dispatches on each entry's getId(), so the order of this list
        // only sets the drawer layout, and any id with no case does nothing.
        final ArrayList<MenuItem> menu_list = new ArrayList<>();
        menu_list.add(new MenuItem(3, 0, "",  R.mipmap.family, ""));
        menu_list.add(new MenuItem(1, 1,  getString(R.string.menu_home), R.mipmap.home_3x, "3c3c3a"));
        menu_list.add(new MenuItem(1, 2,  getString(R.string.menu_my_list), R.mipmap.save_3x, "3c3c3a"));
        menu_list.add(new MenuItem(0, 0, "", "", ""));
        menu_list.add(new MenuItem(11, 3, getString(R.string.menu_discount_list), R.mipmap.shopping_cart_2_green, "5cab81"));
        menu_list.add(new MenuItem(1, 4, getString(R.string.menu_news), R.mipmap.megaphone_2, "5d0621"));
        menu_list.add(new MenuItem(12, 5, getString(R.string.menu_nearest), R.mipmap.location_2_orange, "f1592a"));
        menu_list.add(new MenuItem(0, 0, "", "", ""));
        menu_list.add(new MenuItem(1, 6,  getString(R.string.menu_applay), R.mipmap.card_2, "3c3c3a"));
        menu_list.add(new MenuItem(1, 7,  getString(R.string.menu_about), R.mipmap.info, "3c3c3a"));
        menu_list.add(new MenuItem(1, 8,  getString(R.string.menu_vote), R.mipmap.star_half_filled, "3c3c3a"));
        menu_list.add(new MenuItem(2, 0,  getString(R.string.App_version) + ": 1.2.32", "", "8b8b8b"));

        final MenuAdapter menuAdapter = new MenuAdapter(NewsItemActivity.this, menu_list);
        final ListView lv_drawer_list = (ListView) findViewById(R.id.lv_drawer_list);
        lv_drawer_list.setAdapter(menuAdapter);


        lv_drawer_list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                System.out.println("xxx = " + menu_list.get(position).getId());

                switch (menu_list.get(position).getId()) {
                    case 1:
                        Intent intent_1 = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent_1);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    case 2:
                        Intent intent_2 = new Intent(getApplicationContext(), MyListActivity.class);
                        startActivity(intent_2);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    case 3:
                        // Discount catalog, news and nearest all need a connection, and with an
                        // empty gl.access_token they open IntroActivity instead. Each passes its
                        // own EXTRA_SECTION_I value and finishes this screen, so back does not
                        // return here.
                        if (InternetConnection.checkConnection(NewsItemActivity.this)) {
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
                            gl.needInternetAlert(NewsItemActivity.this);
                        }
                        break;
                    case 4:
                        if (InternetConnection.checkConnection(NewsItemActivity.this)) {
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
                            gl.needInternetAlert(NewsItemActivity.this);
                        }
                        break;
                    case 5:
                        if (InternetConnection.checkConnection(NewsItemActivity.this)) {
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
                            gl.needInternetAlert(NewsItemActivity.this);
                        }
                        break;
                    case 6:
                        // Opens the external portal page in the device browser, so it is checked
                        // for a connection first.
                        if (InternetConnection.checkConnection(NewsItemActivity.this)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://apply-portal.example/Portal/Login"));
                            startActivity(intent);
                        } else {
                            gl.needInternetAlert(NewsItemActivity.this);
                        }
                        break;
                    case 7:
                        Intent intent_7 = new Intent(getApplicationContext(), About3PlusFamilyCardActivity.class);
                        startActivity(intent_7);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    case 8:
                        // Open the store page to rate the app
                        Intent intent0 = new Intent(Intent.ACTION_VIEW);
                        intent0.setData(Uri.parse(getApplicationContext().getString(R.string.play_google_url)));
                        startActivity(intent0);
                        break;
                }
            }
        });

        // Must run before onPostCreate, which calls syncState on mDrawerToggle.
        setupDrawerToggle();

        // LOAD CONTENT  ////////////////////////////////////////////////////////////
        displayUI();
    }


    /**
     * Finishes with the same left slide animation as the on-screen back button, but without its
     * connection check.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    /**
     * Reads the item_* fields from the extras, so it has to run after onCreate has stored them and
     * after setContentView.
     */
    private void displayUI() {
        TextView tv_title  = (TextView) findViewById(R.id.tv_title);
        TextView tv_category  = (TextView) findViewById(R.id.tv_category);
        TextView tv_author_username  = (TextView) findViewById(R.id.tv_author_username);
        TextView tv_pub_date  = (TextView) findViewById(R.id.tv_pub_date);
        ImageView iv_image  = (ImageView) findViewById(R.id.iv_image);
        WebView wv_content  = (WebView) findViewById(R.id.wv_content);

        tv_title.setText(item_title);
        tv_title.setTypeface(font_medium);

        tv_author_username.setText(item_author_username);
        tv_author_username.setTypeface(font_medium);

        tv_pub_date.setText(gl.parseDateToddMMyyyy(item_pub_date));
        tv_pub_date.setTypeface(font_regular);

        // The style rule is put before the article HTML so that it applies to every element of the
        // body.
        String css_style = "<style>* {line-height:30px;}</style>";
        String content = css_style + item_content;
        // JavaScript is turned off, so scripts inside the article HTML do not run.
        wv_content.getSettings().setJavaScriptEnabled(false);
        // With an empty base URL the HTML is shown as a page of its own; the transparent
        // background set next lets the layout behind the WebView show through.
        wv_content.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
        wv_content.setBackgroundColor(Color.TRANSPARENT);

        // Get display size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Only the width in pixels is used, as the target width for the image transformation.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int targetHeight = displayMetrics.heightPixels;
        final int targetWidth = displayMetrics.widthPixels;

        // Display image
        Picasso.get()
                .load(item_image)
                .error(R.mipmap.lgg_logo_no_text)
                .placeholder(R.drawable.progress_animation)
                .transform(getTransformation(iv_image, targetWidth))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(iv_image);
    }

    // Scales the bitmap to the given width, keeping its aspect ratio, and resizes the view to match
    private Transformation getTransformation(final ImageView imageView, final int desiredWidth) {
        return new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                int targetWidth = desiredWidth;
                System.out.println("targetWidth = " + targetWidth);

                System.out.println("targetWidth == " + source.getHeight());
                double aspectRatio = (double) source.getHeight() / source.getWidth();

                // scaledHeight is targetWidth × height / width. An 800×600 source at targetWidth
                // 1080 gives 1080 × 0.75 = 810, the same value as newHeight.
                int scaledHeight  = (int) (float) (targetWidth * aspectRatio);

                int newHeight = (int) (targetWidth * aspectRatio);

                // The view's layout params must be MarginLayoutParams or this cast throws. The new
                // size is posted to the UI thread because Picasso calls transform on a background
                // thread.
                final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                lp.height = scaledHeight;
                lp.width = targetWidth;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setLayoutParams(lp);
                    }
                });

                final Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, newHeight, false);


                // createScaledBitmap can return the source itself when the size is unchanged, so
                // recycling then would destroy the bitmap being returned. Picasso expects a
                // replaced source to be recycled here.
                if (result != source) {
                    source.recycle();
                }
                return result;
            }

            // Picasso adds this string to the request's cache key.
            @Override public String key() {
                return "transformation" + " desiredWidth";
            }
        };
    }

    /**
     * Stores the title and shows it on the support action bar, so an action bar must be set when
     * this is called.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after the superclass has restored state makes the drawer indicator match whether
        // the drawer is open.
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    void setupToolbar() {
    }

    void setupDrawerToggle(){
        // Both accessibility descriptions use R.string.app_name, and toolbar is passed as the
        // field holds it at this point.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerToggle.syncState();
    }
}
