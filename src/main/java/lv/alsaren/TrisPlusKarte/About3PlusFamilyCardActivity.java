/*
 * Shows the about screen: a header, a back button, a WebView with a bundled HTML page, and a left
 * navigation drawer whose rows are MenuItem objects rendered by MenuAdapter. onCreate builds all
 * of this and ends by creating the drawer toggle, which onPostCreate then syncs, so the toggle
 * must exist before onPostCreate runs. A tap on a drawer row is dispatched on that row's getId()
 * to another activity or an external page. Rows that need the network check the access token on
 * the shared MainApplication and the connectivity from InternetConnection first. Both the back
 * button and the system back key finish this screen with a slide-to-the-right animation.
 */
package lv.alsaren.TrisPlusKarte;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import lv.alsaren.TrisPlusKarte.adapter.MenuAdapter;
import lv.alsaren.TrisPlusKarte.model.MenuItem;


public class About3PlusFamilyCardActivity extends AppCompatActivity
{
    Toolbar toolbar;
    /**
     * Created by setupDrawerToggle at the end of onCreate and synced again in onPostCreate;
     * onPostCreate would throw a NullPointerException if onCreate had not created it first.
     */
    ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;

    /**
     * Typefaces loaded from bundled assets in onCreate: font draws the back-button label and
     * font_medium draws the header text.
     */
    Typeface font, font_regular, font_medium;
    private CharSequence mTitle;

    /**
     * The application object, cast from the application context; it supplies the access token and
     * the no-internet alert used by the drawer menu.
     */
    MainApplication gl;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The cast throws ClassCastException unless the manifest declares MainApplication as the
        // application class.
        gl = (MainApplication) getApplicationContext();

        font = Typeface.createFromAsset(getAssets(), "catal.ttf");
        font_regular = Typeface.createFromAsset(getAssets(), "FiraSans-Regular.ttf");
        font_medium = Typeface.createFromAsset(getAssets(), "FiraSans-Medium.ttf");

        super.onCreate(savedInstanceState);

        // The layout must be set before any of the findViewById calls below, otherwise those
        // lookups return null.
        setContentView(R.layout.activity_about3_plus_family_card);

        Button but_back = (Button) findViewById(R.id.but_back);
        but_back.setVisibility(View.VISIBLE);
        but_back.setTypeface(font, Typeface.BOLD);
        // The label is a single character, drawn with the font from catal.ttf that was set just
        // above.
        but_back.setText("\uE809");
        but_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                // Called right after finish so that this slide-in-left/slide-out-right pair
                // replaces the default exit animation for this close.
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);

            }
        });

        TextView header_text_view = (TextView) findViewById(R.id.tv_header);
        header_text_view.setTypeface(font_medium);

        header_text_view.setText(R.string.text_menu_3);
////////////// Inserting Data to WebView ////////////////////////////////////////////////////////
        WebView wv = (WebView) findViewById(R.id.wv_about_content);
        wv.loadUrl("file:///android_asset/about.html");

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);

        Button but_open = (Button) findViewById(R.id.but_open);
        but_open.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the drawer anchored at the left edge of the DrawerLayout.
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // Rows are shown in list order, so the position given to onItemClick indexes this same
        // list; the anonymous listener can read it only because it is never reassigned
        // (effectively final).
        ArrayList<MenuItem> menu_list = new ArrayList<>();

        menu_list.add(new MenuItem(3,0,"",R.mipmap.family,""));
        menu_list.add(new MenuItem (1,1,getString(R.string.menu_home), R.mipmap.home_3x,"3c3c3a"));
        menu_list.add(new MenuItem(1,2,getString(R.string.menu_my_list),R.mipmap.save_3x,"3c3c3a"));
        menu_list.add(new MenuItem(0,0,"","",""));
        menu_list.add(new MenuItem (11,3,getString(R.string.menu_discount_list), R.mipmap.shopping_cart_2_green,"5cab81"));
        menu_list.add(new MenuItem(1,4,getString(R.string.menu_news),R.mipmap.megaphone_2,"5d0621"));
        menu_list.add(new MenuItem (12,5,getString(R.string.menu_nearest), R.mipmap.location_2_orange,"f1592a"));
        menu_list.add(new MenuItem(0,0,"","",""));
        menu_list.add(new MenuItem(1,6,getString(R.string.menu_applay),R.mipmap.card_2,"3c3c3a"));
        menu_list.add(new MenuItem(1,7,getString(R.string.menu_about),R.mipmap.info,"3c3c3a"));
        menu_list.add(new MenuItem(1,8,getString(R.string.menu_vote),R.mipmap.star_half_filled,"3c3c3a"));
        // The version row's label is the localized App_version text followed by a fixed version
        // string.
        menu_list.add(new MenuItem(2,0,getString(R.string.App_version) + ": 1.2.32","","8b8b8b"));

        MenuAdapter ma = new MenuAdapter(this, menu_list);

        ListView listView = (ListView) findViewById(R.id.lv_drawer_list);
        listView.setAdapter(ma);

// Listeners
        listView.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Debug print of the tapped row's id to standard output.
                System.out.println("xxx = " + menu_list.get(position).getId());

                // Dispatch uses the row's getId() rather than its position, so reordering
                // menu_list changes nothing as long as the ids stay the same; any id without a
                // case reaches default and does nothing.
                switch ((menu_list.get(position)).getId())
                {
                    case 1:
                        // Home opens MainActivity with the backward slide and, unlike the Intro
                        // branches below, leaves this activity on the back stack.
                        Intent h_intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(h_intent);
                        overridePendingTransition(R.anim.slide_in_left,
                                R.anim.slide_out_right);
                        break;
                    case 2:
                        Intent ml_intent = new Intent(getApplicationContext(), MyListActivity.class);
                        startActivity(ml_intent);
                        overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_left);
                        break;
                    // Sections 3 to 6 check the token and the connection first, and access_token
                    // must be non-null because equals is called on it. With an empty token and a
                    // connection, IntroActivity opens with a section index and this screen
                    // finishes; offline, with or without a token, only the alert is shown and
                    // nothing opens.
                    case 3:
                        // For example, a non-empty token with a live connection makes the
                        // condition false and goes straight to DiscountCatalogActivity; an empty
                        // token calls checkConnection a second time to choose between
                        // IntroActivity and the alert.
                        if(gl.access_token.equals("") || !InternetConnection.checkConnection(About3PlusFamilyCardActivity.this))
                        {
                            if(InternetConnection.checkConnection(About3PlusFamilyCardActivity.this))
                            {
                                Intent dc_intent = new Intent(getApplicationContext(), IntroActivity.class);
                                // The section index is passed as a String extra, not an int.
                                dc_intent.putExtra("EXTRA_SECTION_I", "0");
                                startActivity(dc_intent);
                                finish();
                            } else gl.needInternetAlert(About3PlusFamilyCardActivity.this);
                        }else
                        {
                            Intent dc_intent = new Intent(getApplicationContext(), DiscountCatalogActivity.class);
                            startActivity(dc_intent);
                            overridePendingTransition(R.anim.slide_in_right,
                                    R.anim.slide_out_left);
                        }
                        break;
                    case 4:
                        if(gl.access_token.equals("") || !InternetConnection.checkConnection(About3PlusFamilyCardActivity.this))
                        {
                            if(InternetConnection.checkConnection(About3PlusFamilyCardActivity.this))
                            {
                                Intent nl_intent = new Intent(getApplicationContext(), IntroActivity.class);
                                nl_intent.putExtra("EXTRA_SECTION_I", "3");
                                startActivity(nl_intent);
                                finish();
                            } else gl.needInternetAlert(About3PlusFamilyCardActivity.this);
                        }else
                        {
                            Intent nl_intent = new Intent(getApplicationContext(), NewsListActivity.class);
                            startActivity(nl_intent);
                            overridePendingTransition(R.anim.slide_in_right,
                                    R.anim.slide_out_left);
                        }
                        break;
                    case 5:
                        if(gl.access_token.equals("") || !InternetConnection.checkConnection(About3PlusFamilyCardActivity.this))
                        {
                            if(InternetConnection.checkConnection(About3PlusFamilyCardActivity.this))
                            {
                                Intent n_intent = new Intent(getApplicationContext(), IntroActivity.class);
                                n_intent.putExtra("EXTRA_SECTION_I", "1");
                                startActivity(n_intent);
                                finish();
                            } else gl.needInternetAlert(About3PlusFamilyCardActivity.this);
                        }else
                        {
                            Intent n_intent = new Intent(getApplicationContext(), NearestActivity.class);
                            startActivity(n_intent);
                            overridePendingTransition(R.anim.slide_in_right,
                                    R.anim.slide_out_left);
                        }
                        break;
                    case 6:
                        if(gl.access_token.equals("") || !InternetConnection.checkConnection(About3PlusFamilyCardActivity.this))
                        {
                            if(InternetConnection.checkConnection(About3PlusFamilyCardActivity.this))
                            {
                                Intent ac_intent = new Intent(getApplicationContext(), IntroActivity.class);
                                ac_intent.putExtra("EXTRA_SECTION_I", "4");
                                startActivity(ac_intent);
                                finish();
                            } else gl.needInternetAlert(About3PlusFamilyCardActivity.this);
                        }else
                        {
                            // When signed in and online, section 6 leaves the app: ACTION_VIEW
                            // hands the portal URI to whichever app handles web links, so no
                            // transition animation is set.
                            Intent applyACard = new Intent(Intent.ACTION_VIEW);
                            applyACard.setData(Uri.parse("https://cardportal.example/Portal/Login"));
                            startActivity(applyACard);
                        }
                        break;
                    case 7:
                        // Starts a fresh instance of this same activity on top of the current one.
                        Intent a_intent = new Intent(getApplicationContext(), About3PlusFamilyCardActivity.class);
                        startActivity(a_intent);
                        overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_left);
                        break;
                    case 8:
                        // Opens the store page with ACTION_VIEW; startActivity throws
                        // ActivityNotFoundException if no installed app can handle the URI.
                        Intent vote = new Intent(Intent.ACTION_VIEW);
                        vote.setData(Uri.parse("https://play.google.com/store"));
                        startActivity(vote);
                        break;
                    default:
                        break;
                }

            }
        });

        // Must run after mDrawerLayout is looked up above, because the toggle is bound to that
        // layout.
        setupDrawerToggle();

    }

    void setupToolbar()
    {
    }

    @Override
    public void onBackPressed()
    {

        // Replaces the default back handling so that a system back press closes the screen with
        // the same slide-right animation as the back button.
        finish();

        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }




    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }


    void setupDrawerToggle()
    {

        // The two string arguments are the accessibility descriptions for opening and closing the
        // drawer; app_name is used for both.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        //This is necessary to change the icon of the Drawer Toggle upon state change.
        mDrawerToggle.syncState();
    }


}
