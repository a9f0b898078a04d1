/*
 * Tests the intro screen's three-second delay offline, getting a token online and passing a news
 * push on, a refused password, and how home routes a section request with and without a token.
 * offline() empties the active network so the app sees no connection. Each test builds its
 * activity with Robolectric and reads the next started intent instead of launching it.
 */
package lv.alsaren.TrisPlusKarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1 (start) and job 2 (home opens a section). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static void offline(Context context) {
        // A null active network makes the device look unconnected.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineIntroOpensMainWithoutTokenAfterThreeSeconds() throws Exception {
        MainApplication gl = Backend.app();
        offline(gl);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Nothing at 2.9 s, MainActivity by 3.1 s: the delay falls between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(intro).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Offline, no token is fetched and access_token stays empty.
        assertEquals("", gl.access_token);
    }

    @Test
    public void onlineIntroGetsTokenAndPassesNewsPushOn() throws Exception {
        MainApplication gl = Backend.app();
        // A push with section "0" and news_id "5" arrives at home as section "33" with id "5".
        Intent start = new Intent(gl, IntroActivity.class).putExtra("EXTRA_SECTION_I", "0").putExtra("news_id", "5");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The timer runs first; the token request then ends by finishing the intro.
        Backend.waitFor(() -> intro.isFinishing());
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("33", next.getStringExtra("EXTRA_SECTION_I"));
        assertEquals("5", next.getStringExtra("EXTRA_SECTION_ID"));
        assertFalse(gl.access_token.isEmpty());
    }

    @Test
    public void refusedTokenShowsServerErrorAndStays() throws Exception {
        MainApplication gl = Backend.app();
        // A wrong password makes the server refuse; the intro shows its message and stays.
        gl.api_password = "wrong";
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Lietotājvārds vai parole nav pareiza.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void homeOpensCatalogSectionOnlyWithToken() throws Exception {
        MainApplication gl = Backend.app();
        // Without a token home sends the request back to the intro with section "0"; with one,
        // section "0" opens the discount catalog.
        Intent section = new Intent(gl, MainActivity.class).putExtra("EXTRA_SECTION_I", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, section).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("EXTRA_SECTION_I"));

        gl.access_token = "token";
        main = Robolectric.buildActivity(MainActivity.class, section).setup().get();
        assertEquals(DiscountCatalogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
