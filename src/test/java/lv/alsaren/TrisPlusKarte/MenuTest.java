/*
 * Robolectric tests of the side menu on both of its kinds, plus the about, apply and settings
 * screens. On NewsListActivity the menu is a ListView of MenuItem; on MyListActivity it is rows
 * inflated into ll_drawer_list. The helper tap finds a row by its title in whichever kind the
 * screen has, clicks it, runs the main looper and returns whatever was started. The helper opened
 * turns that intent into a short comparable string. The helper drawerOpen lets the drawer slide
 * finish before reading its state. Each test sets the app up with or without a token through
 * Backend, and sometimes offline through StartTest.offline, to reach the intro and need-internet
 * branches.
 */
package lv.alsaren.TrisPlusKarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import lv.alsaren.TrisPlusKarte.model.MenuItem;

/** Job 16 (about, apply), job 17 (settings) and job 18 (the side menu of both kinds). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** Taps the menu row titled so (MenuAdapter list or inflated rows) and returns what it started. */
    private static Intent tap(Activity screen, int title) {
        // Titles are compared as displayed text, so the string resource is resolved first.
        String text = screen.getString(title);
        ListView lv = screen.findViewById(R.id.lv_drawer_list);
        if (lv != null) {
            // Every matching row is clicked, not only the first, since the loop has no early exit.
            for (int i = 0; i < lv.getCount(); i++) {
                // performItemClick goes through the list's item click listener, just as a real tap
                // would.
                if (((MenuItem) lv.getItemAtPosition(i)).getTitle().equals(text)) shadowOf(lv).performItemClick(i);
            }
        } else {
            // When there is no ListView, the screen is taken to have the inflated ll_drawer_list
            // instead; if it has neither, rows is null and the loop throws.
            ViewGroup rows = screen.findViewById(R.id.ll_drawer_list);
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView tv = rows.getChildAt(i).findViewById(R.id.tv_title);
                // Children without a tv_title view are skipped.
                if (tv != null && tv.getText().toString().equals(text)) rows.getChildAt(i).performClick();
            }
        }
        // Idling runs anything the click posted to the main looper, so a start posted for later is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A null result means nothing was started, which the tests expect for the row of the
        // screen itself and for offline rows.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String opened(Intent intent) {
        // For an explicit intent, the regex strips everything up to the last dot, so
        // ".MainActivity" becomes "MainActivity"; for an implicit intent, the string is the
        // action, a space, then the data URI.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName().replaceFirst(".*\\.", "")
                : intent.getAction() + " " + intent.getData();
    }

    private static Activity screen(Class<? extends Activity> type) {
        // setup drives the activity through create, start and resume, so its views and listeners
        // exist when it is returned.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Whether the drawer is open once it has settled: it slides only while frames are drawn. */
    private static boolean drawerOpen(Activity screen) {
        View window = screen.getWindow().getDecorView();
        // The bitmap is sized to the decor view and is only drawn on, so that each frame gives the
        // drawer a chance to move.
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // 40 frames of 16 ms move the clock on by 640 ms, and each frame is drawn so the slide can
        // step.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(new Canvas(frame));
        }
        return ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT);
    }

    private static void openDrawer(Activity screen) {
        // The drawer is checked closed first, so an already open drawer cannot make the open check
        // pass.
        assertFalse(drawerOpen(screen));
        screen.findViewById(R.id.but_open).performClick();
        assertTrue(drawerOpen(screen));
    }

    /** Checks each row's destination; the row of the screen itself only closes the drawer. */
    private static void checkRows(Activity screen, String applyUrl) {
        MainApplication gl = (MainApplication) screen.getApplication();
        // The rate row opens a VIEW intent on the store URL from resources.
        String store = "android.intent.action.VIEW " + gl.getString(R.string.play_google_url);
        assertEquals("MainActivity", opened(tap(screen, R.string.menu_home)));
        // The apply link differs between the two menu kinds, so the caller passes the URL it
        // expects.
        assertEquals("android.intent.action.VIEW " + applyUrl, opened(tap(screen, R.string.menu_applay)));
        assertEquals("About3PlusFamilyCardActivity", opened(tap(screen, R.string.menu_about)));
        assertEquals(store, opened(tap(screen, R.string.menu_vote)));
        assertEquals("NearestActivity", opened(tap(screen, R.string.menu_nearest)));
        assertEquals("DiscountCatalogActivity", opened(tap(screen, R.string.menu_discount_list)));
    }

    @Test
    public void listMenuRowsGoWhereTheirCodeSays() throws Exception {
        // With a token, network rows open their screens directly instead of the intro.
        Backend.appWithToken();
        Activity news = screen(NewsListActivity.class);
        openDrawer(news);
        assertEquals("MyListActivity", opened(tap(news, R.string.menu_my_list)));
        // The news row on the news screen starts nothing and only closes the drawer.
        assertNull(tap(news, R.string.menu_news));
        assertFalse(drawerOpen(news));
        // The list menu expects one apply host, while the inflated menu below expects another.
        checkRows(news, "https://portal.example/Portal/Login");
    }

    @Test
    public void inflatedMenuRowsGoWhereTheirCodeSays() throws Exception {
        Backend.appWithToken();
        Activity myList = screen(MyListActivity.class);
        openDrawer(myList);
        assertEquals("NewsListActivity", opened(tap(myList, R.string.menu_news)));
        assertNull(tap(myList, R.string.menu_my_list));
        assertFalse(drawerOpen(myList));
        checkRows(myList, "https://application-portal.example/Portal/Login");
    }

    @Test
    public void withoutTokenNetworkSectionsGoThroughIntroWithTheirCode() throws Exception {
        Backend.app();
        // Each pair is a row title and the section code the intro must receive: discount list 0,
        // news 3, nearest 1.
        int[][] rows = {{R.string.menu_discount_list, 0}, {R.string.menu_news, 3}, {R.string.menu_nearest, 1}};
        List<Class<? extends Activity>> types = Arrays.asList(NewsListActivity.class, MyListActivity.class);
        for (Class<? extends Activity> type : types) {
            for (int[] row : rows) {
                // The news row on the news screen starts nothing, so it is left out.
                if (type == NewsListActivity.class && row[0] == R.string.menu_news) continue;
                // A fresh screen is built for each row, because going to the intro finishes the
                // screen.
                Activity screen = screen(type);
                Intent next = tap(screen, row[0]);
                assertEquals("IntroActivity", opened(next));
                // The section code travels as a string extra, so the number is converted before
                // comparing.
                assertEquals(String.valueOf(row[1]), next.getStringExtra("EXTRA_SECTION_I"));
                assertTrue(screen.isFinishing());
            }
        }
    }

    @Test
    public void offlineNetworkRowsShowNeedsInternet() throws Exception {
        MainApplication gl = Backend.appWithToken();
        // Offline with a token, each network row, including apply, must stay on the screen and
        // show a dialog.
        StartTest.offline(gl);
        int[] rows = {R.string.menu_discount_list, R.string.menu_news, R.string.menu_nearest, R.string.menu_applay};
        // The about screen's menu checks the token before the connection.
        List<Class<? extends Activity>> types = Arrays.asList(NewsListActivity.class, MyListActivity.class, About3PlusFamilyCardActivity.class);
        for (Class<? extends Activity> type : types) {
            // One screen serves all rows of its type, because offline taps start nothing and leave
            // it open.
            Activity screen = screen(type);
            for (int row : rows) {
                if (type == NewsListActivity.class && row == R.string.menu_news) continue;
                // The latest dialog is noted first, so each row must bring up a new dialog rather
                // than pass on an old one.
                AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
                assertNull(tap(screen, row));
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                assertNotSame(before, alert);
                assertEquals(gl.getString(R.string.msg_need_internet), shadowOf(alert).getMessage().toString());
            }
        }
    }

    @Test
    public void aboutAndApplyOpenFromHome() throws Exception {
        // No token is needed to reach the about and apply screens from home.
        Backend.app();
        Activity main = screen(MainActivity.class);
        main.findViewById(R.id.but_about).performClick();
        Activity about = Robolectric.buildActivity(About3PlusFamilyCardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/about.html", shadowOf((WebView) about.findViewById(R.id.wv_about_content)).getLastLoadedUrl());
        // The page is read from the app's assets to check that it is there and complete through
        // its closing tag.
        try (InputStream page = about.getAssets().open("about.html")) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("</html>"));
        }

        main.findViewById(R.id.but_apply).performClick();
        Activity apply = Robolectric.buildActivity(ApplyForACardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(apply.getString(R.string.text_apply_for_a_card), ((TextView) apply.findViewById(R.id.tv_apply_text)).getText().toString());
        // Section code 4 sent to MainActivity must forward straight to the apply screen.
        Intent section = new Intent(main, MainActivity.class).putExtra("EXTRA_SECTION_I", "4");
        main = Robolectric.buildActivity(MainActivity.class, section).setup().get();
        assertEquals("ApplyForACardActivity", opened(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void settingsLeadsOnAndShowsTheVersion() throws Exception {
        Backend.appWithToken();
        Activity main = screen(MainActivity.class);
        main.findViewById(R.id.but_settings).performClick();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The shown version is compared with a fixed string, so this line must change whenever the
        // displayed version does.
        assertEquals("1.2.32", ((TextView) settings.findViewById(R.id.tv_app_ver)).getText().toString());
        settings.findViewById(R.id.ll_my_list).performClick();
        assertEquals("MyListActivity", opened(shadowOf(settings).getNextStartedActivity()));
        View rate = settings.findViewById(R.id.ll_rate);
        // With a token and a connection, the rate row is visible.
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        assertEquals("android.intent.action.VIEW " + settings.getString(R.string.play_google_url),
                opened(shadowOf(settings).getNextStartedActivity()));
        settings.findViewById(R.id.but_home).performClick();
        assertEquals("MainActivity", opened(shadowOf(settings).getNextStartedActivity()));
        settings.findViewById(R.id.but_catalog).performClick();
        assertEquals("DiscountCatalogActivity", opened(shadowOf(settings).getNextStartedActivity()));
    }

    @Test
    public void settingsOfflineHidesRateAndCatalogNeedsToken() throws Exception {
        MainApplication gl = Backend.app();
        StartTest.offline(gl);
        Activity settings = screen(SettingsActivity.class);
        // Offline, the rate row is removed from the layout, not only hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_rate).getVisibility());
        settings.findViewById(R.id.but_catalog).performClick();
        // Without a token and offline, the catalog button starts nothing and shows the
        // need-internet dialog instead.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(gl.getString(R.string.msg_need_internet),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
