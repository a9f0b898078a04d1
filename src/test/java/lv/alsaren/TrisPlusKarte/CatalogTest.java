/*
 * Robolectric tests that drive the catalog screens against the backend process that Backend
 * starts. They click through screens as a user would and check texts, started intents, dialogs,
 * toasts and shared preferences. Each test first takes a token through Backend.appWithToken,
 * builds screens with build, next or open, and polls with Backend.waitFor while Volley answers are
 * run on the main looper. Every built controller is recorded in screens and closed after the test.
 * The later tests pin down the server-data rules: coordinate clean-up, paging, number formatting
 * and sort order.
 */
package lv.alsaren.TrisPlusKarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3-7 and 10 (catalog, category list, discount, locations, location, review), then their rules. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /**
     * Static because the builders are static. closeScreens empties it after every test, so it only
     * ever holds the current test's controllers.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // already showing.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    /** Screens are used by touch, so lists keep no selection that would pull them back to the top. */
    @Before
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Closes the test's screens, as leaving them does: Glide then drops their logo loads. A load left
     * running would outlive the test (its answer lost with the looper) and stall the same logo later.
     */
    @After
    public void closeScreens() {
        // close takes each screen through whatever pause, stop and destroy steps its current state
        // still needs, including screens a test already stopped.
        for (ActivityController<?> screen : screens) screen.close();
        screens.clear();
    }

    /** The screen that the last click started, built as Android would build it. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Robolectric records started intents instead of launching them, and this call removes the
        // oldest one not yet taken. A start left unread earlier would come back here and fail the
        // class check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return build(type, intent);
    }

    private static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras come as name, value pairs, so extras must have an even length. For example,
        // open(T, "EXTRA_DISCOUNT_ID", "7") puts exactly one extra.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return build(type, intent).get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean shown(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The texts of the rows a screen added to a holder, in their order. */
    private static List<String> rows(Activity screen, int holder) {
        List<String> texts = new ArrayList<>();
        ViewGroup group = screen.findViewById(holder);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child of the holder must be a TextView; any other child would throw
            // ClassCastException here.
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** Row i as the list's own adapter draws it. */
    private static View row(ListView list, int i) {
        // Building the row with no convertView works for positions the list has not laid out yet,
        // such as row 23 after a fling.
        return list.getAdapter().getView(i, null, list);
    }

    private static void waitForRows(Activity screen, int holder) throws Exception {
        // Rows are added only after the screen's data arrives, so an empty holder means the answer
        // is still pending.
        Backend.waitFor(() -> ((ViewGroup) screen.findViewById(holder)).getChildCount() > 0);
    }

    /** A Glide logo that arrived (faded in, or straight from Glide's cache). */
    private static boolean logoLoaded(ImageView view) {
        // A null drawable or a placeholder fails both checks, so a wait on this keeps polling
        // until the real logo is set.
        Drawable d = view.getDrawable();
        return d instanceof GlideDrawable
                || d instanceof TransitionDrawable && ((TransitionDrawable) d).getDrawable(1) instanceof GlideDrawable;
    }

    /** Empties Glide's caches, so the next logos come from the stand-in, which wants a valid Bearer token. */
    private static void forgetLogos() throws Exception {
        Glide.get(RuntimeEnvironment.getApplication()).clearMemory();
        // Glide refuses to clear its disk cache on the main thread, so a separate thread does it,
        // and join holds the test until the cache is empty.
        Thread disk = new Thread(() -> Glide.get(RuntimeEnvironment.getApplication()).clearDiskCache());
        disk.start();
        disk.join();
    }

    private static JSONObject lastReview() throws Exception {
        JSONArray all = new JSONArray(Backend.get("/reviews"));
        // The last element is taken as the newest. An empty list gives an empty object, whose
        // optString("review") is "", so a wait for real text keeps polling.
        return all.length() == 0 ? new JSONObject() : all.getJSONObject(all.length() - 1);
    }

    /**
     * Opens the catalog from the home screen, waits for the five categories, checks their order
     * and that every logo loads with the token, then opens one category.
     */
    @Test
    public void catalogListsCategoriesByOrderWithLogosAndOpensOne() throws Exception {
        Backend.appWithToken();
        // Cached logos are cleared first, so each of the five must be fetched with the token just
        // obtained.
        forgetLogos();
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.but_catalog).performClick();
        DiscountCatalogActivity catalog = next(main, DiscountCatalogActivity.class).get();
        ListView lv = catalog.findViewById(R.id.lv_list);
        // The adapter fills only when the categories answer arrives, hence the wait for exactly
        // five.
        Backend.waitFor(() -> lv.getAdapter().getCount() == 5);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 5; i++) names.add(text(row(lv, i), R.id.tv_name));
        // Order: null (as 0), 1, 2, 3, 5
        assertEquals(Arrays.asList("Transports un auto", "Veselība un skaistums", "Sadzīves pakalpojumi",
                "Pārtika un veikali", "Izglītība un brīvais laiks"), names);
        // Idling lets the list lay out, so all five rows become real children whose logo views get
        // Glide loads.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, lv.getChildCount());
        for (int i = 0; i < 5; i++) {
            ImageView logo = lv.getChildAt(i).findViewById(R.id.iv_logo);
            Backend.waitFor(() -> logoLoaded(logo));
        }

        // Position 3 is "Pārtika un veikali" in the sorted order, and its category id is "1"; the
        // click must pass on both the id and the name.
        shadowOf(lv).performItemClick(3);
        Intent intent = shadowOf(catalog).getNextStartedActivity();
        assertEquals(DiscountListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("EXTRA_CATEGORY_ID"));
        assertEquals("Pārtika un veikali", intent.getStringExtra("EXTRA_CATEGORY_NAME"));
    }

    /**
     * Loads a category's first page of twenty, flings to its end to fetch the last four, checks
     * that a second fling asks for nothing, then opens a discount and the category map.
     */
    @Test
    public void categoryListPagesAtItsEndAndOpensDiscountAndMap() throws Exception {
        Backend.appWithToken();
        DiscountListActivity screen = open(DiscountListActivity.class,
                "EXTRA_CATEGORY_ID", "1", "EXTRA_CATEGORY_NAME", "Pārtika un veikali");
        ListView lv = screen.findViewById(R.id.lv_list);
        Backend.waitFor(() -> lv.getAdapter().getCount() == 20);
        assertEquals("Pārtika un veikali", text(screen, R.id.tv_header));
        // Row 0 counts two locations, while row 1 shows no count label at all.
        assertEquals("2 vietas", text(row(lv, 0), R.id.tv_locations));
        assertFalse(shown(row(lv, 1), R.id.tv_locations));

        // Each page request shows a new loading Dialog, so comparing the latest dialog tells
        // whether another page was requested.
        Dialog firstPage = ShadowDialog.getLatestDialog();
        lv.fling(20000);
        // Idling 500 ms lets the fling run out, and reaching the end triggers the next page
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // 20 rows from the first page plus 4 from the second gives 24.
        Backend.waitFor(() -> lv.getAdapter().getCount() == 24);
        assertEquals("Mājas Virtuve", text(row(lv, 23), R.id.tv_name));
        Dialog secondPage = ShadowDialog.getLatestDialog();
        assertNotSame(firstPage, secondPage);
        // the last page held 4, so the end asks for no more
        lv.fling(20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // 23 is the last of the 24 positions, so the list is still at its end, and the unchanged
        // dialog shows no third request was made.
        assertEquals(23, lv.getLastVisiblePosition());
        assertSame(secondPage, ShadowDialog.getLatestDialog());

        shadowOf(lv).performItemClick(0);
        Intent discount = shadowOf(screen).getNextStartedActivity();
        assertEquals(DiscountActivity.class.getName(), discount.getComponent().getClassName());
        assertEquals("1", discount.getStringExtra("EXTRA_DISCOUNT_ID"));
        assertEquals("Maiznīca \"Rīta Klaips\"", discount.getStringExtra("EXTRA_DISCOUNT_NAME"));
        assertEquals("Pārtika un veikali", discount.getStringExtra("EXTRA_CATEGORY_NAME"));
        // The show-list button opens the category map, carrying only the category id.
        screen.findViewById(R.id.but_show_list).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(DiscountCategoryMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("1", map.getStringExtra("EXTRA_CATEGORY_ID"));
    }

    /**
     * Opens the first discount of category 1 and checks its name, category, discount rows, links
     * and description, that the map panel shows and the loading dialog closes, and that links and
     * the locations row start the right intents.
     */
    @Test
    public void discountShowsItsSectionsAndOpensLocationsAndLinks() throws Exception {
        Backend.appWithToken();
        DiscountListActivity list = open(DiscountListActivity.class,
                "EXTRA_CATEGORY_ID", "1", "EXTRA_CATEGORY_NAME", "Pārtika un veikali");
        ListView lv = list.findViewById(R.id.lv_list);
        Backend.waitFor(() -> lv.getAdapter().getCount() == 20);
        shadowOf(lv).performItemClick(0);
        DiscountActivity screen = next(list, DiscountActivity.class).get();
        waitForRows(screen, R.id.ll_discount_holder);
        assertEquals("Maiznīca \"Rīta Klaips\"", text(screen, R.id.tv_name));
        assertEquals("Pārtika un veikali", text(screen, R.id.tv_category));
        assertEquals(Arrays.asList("12,5 % atlaide visai maizei", "10 % atlaide konditorejas izstrādājumiem"),
                rows(screen, R.id.ll_discount_holder));
        assertEquals(Arrays.asList("http://www.ritaklaips.example", "http://ritaklaips-veikals.example"),
                rows(screen, R.id.ll_web_holder));
        assertEquals("Svaiga maize un smalkmaizītes katru rītu no pulksten septiņiem.", text(screen, R.id.tv_description));
        assertTrue(shown(screen, R.id.ll_map));
        // The logo loads last. After it and 300 ms more, the loading dialog must be closed, not
        // merely covered.
        Backend.waitFor(() -> logoLoaded(screen.findViewById(R.id.iv_logo)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ViewGroup web = screen.findViewById(R.id.ll_web_holder);
        // Each link row starts an ACTION_VIEW intent whose data is exactly the row's text.
        for (int i = 0; i < web.getChildCount(); i++) {
            web.getChildAt(i).performClick();
            Intent browse = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            assertEquals(((TextView) web.getChildAt(i)).getText().toString(), browse.getDataString());
        }
        screen.findViewById(R.id.ll_locations).performClick();
        Intent locations = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocationsActivity.class.getName(), locations.getComponent().getClassName());
        // The locations row passes on the same discount id it was opened with.
        assertEquals("1", locations.getStringExtra("EXTRA_DISCOUNT_ID"));
    }

    /**
     * Places the user at one of company 7's own locations, then checks the distance list and the
     * intent from a row click.
     */
    @Test
    public void locationsListsTheTenNearestWithKmAndOpensOne() throws Exception {
        MainApplication gl = Backend.appWithToken();
        gl.act_latitude = 56.9530;   // the stored position: Elizabetes iela 21
        gl.act_longitude = 24.1170;
        DiscountActivity discount = open(DiscountActivity.class, "EXTRA_DISCOUNT_ID", "7");
        waitForRows(discount, R.id.ll_discount_holder);
        discount.findViewById(R.id.ll_locations).performClick();
        LocationsActivity screen = next(discount, LocationsActivity.class).get();
        ListView lv = screen.findViewById(R.id.lv_list);
        Backend.waitFor(() -> lv.getAdapter().getCount() > 0);
        // The company counts eleven locations in the category test below, yet only the ten nearest
        // are listed.
        assertEquals(10, lv.getAdapter().getCount());
        assertEquals("Aptieka \"Ozolzīle\"", text(screen, R.id.tv_header));
        // Distances are kilometres from the set position, shown with a decimal comma. The location
        // at the position itself shows "0 km", not "0,00 km".
        String[][] nearest = {{"Elizabetes iela 21, Rīga", "0 km"}, {"Lāčplēša iela 87, Rīga", "0,99 km"},
                {"Stabu iela 50, Rīga", "1,53 km"}};
        for (int i = 0; i < nearest.length; i++) {
            assertEquals(nearest[i][0], text(row(lv, i), R.id.tv_locations));
            assertEquals(nearest[i][1], text(row(lv, i), R.id.tv_dist));
        }
        shadowOf(lv).performItemClick(2);
        Intent location = shadowOf(screen).getNextStartedActivity();
        assertEquals(DiscountLocationActivity.class.getName(), location.getComponent().getClassName());
        assertEquals("7", location.getStringExtra("EXTRA_DISCOUNT_ID"));
        // Position 2, Stabu iela 50, carries location id 702.
        assertEquals("702", location.getStringExtra("EXTRA_LOCATION_ID"));
    }

    /**
     * Opens one location of company 7, checks what it shows, its links and its navigation intent,
     * then saves it to and removes it from my list.
     */
    @Test
    public void locationShowsItselfNavigatesAndTogglesMyList() throws Exception {
        MainApplication gl = Backend.appWithToken();
        LocationsActivity locations = open(LocationsActivity.class, "EXTRA_DISCOUNT_ID", "7");
        ListView lv = locations.findViewById(R.id.lv_list);
        Backend.waitFor(() -> lv.getAdapter().getCount() == 10);
        // The row order depends on the stored position, which this test does not set, so the loop
        // finds the row by its address instead of an index.
        int at = 0;
        while (!text(row(lv, at), R.id.tv_locations).equals("Ganību dambis 17, Rīga")) at++;
        shadowOf(lv).performItemClick(at);
        DiscountLocationActivity screen = next(locations, DiscountLocationActivity.class).get();
        waitForRows(screen, R.id.ll_discount_holder);
        assertEquals("Aptieka \"Ozolzīle\"", text(screen, R.id.tv_name));
        assertEquals("Ganību dambis 17, Rīga", text(screen, R.id.tv_address));
        assertEquals(Arrays.asList("12,5 % atlaide bērnu kopšanas līdzekļiem", "10 % atlaide vitamīniem",
                "5 % atlaide kosmētikai"), rows(screen, R.id.ll_discount_holder));
        assertEquals(Arrays.asList("http://www.ozolzile.example", "http://ozolzile-e-aptieka.example",
                "http://ozolzile-info.example"), rows(screen, R.id.ll_web_holder));
        assertEquals("Aptieku tīkls Rīgā un Pierīgā. Atlaide nav spēkā recepšu medikamentiem.",
                text(screen, R.id.tv_description));
        ((ViewGroup) screen.findViewById(R.id.ll_web_holder)).getChildAt(2).performClick();
        // The third link opens its own URL, which shows the link rows are not all bound to the
        // first one.
        assertEquals("http://ozolzile-info.example", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(shown(screen, R.id.ll_navig));
        screen.findViewById(R.id.ll_navig).performClick();
        Intent geo = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The geo URI carries the coordinates to four decimals and the address percent-encoded as
        // UTF-8: a space is %20, a comma is %2C, and "ī" is %C4%AB.
        assertEquals("geo:0,0?q=56.9820,24.1180(Gan%C4%ABbu%20dambis%2017%2C%20R%C4%ABga)", geo.getDataString());

        // My list is stored in two preference files under the same "companyId:locationId" key,
        // here "7:703".
        SharedPreferences prefs = screen.getSharedPreferences("MyListPrefs", Activity.MODE_PRIVATE);
        SharedPreferences cnt = screen.getSharedPreferences("MyListPrefsCnt", Activity.MODE_PRIVATE);
        ImageView icon = screen.findViewById(R.id.iv_my_list);
        assertEquals(R.mipmap.save_3x_not, shadowOf(icon.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.ll_my_list).performClick();
        // The stored value joins name, address, category name, the logo URL under api_root, and
        // both coordinates with ":::".
        assertEquals("Aptieka \"Ozolzīle\":::Ganību dambis 17, Rīga:::Veselība un skaistums:::" + gl.api_root
                + "/logos/2.png:::56.9820:::24.1180", prefs.getString("7:703", null));
        // The second file holds JSON whose Id field is the company id.
        assertEquals(7, new JSONObject(cnt.getString("7:703", "{}")).getInt("Id"));
        assertEquals(R.mipmap.save_3x_is, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(screen.getString(R.string.text_delete_from_my_list), text(screen, R.id.tv_my_list));
        // A second click deletes the key from both files and flips the icon and label back.
        screen.findViewById(R.id.ll_my_list).performClick();
        assertFalse(prefs.contains("7:703") || cnt.contains("7:703"));
        assertEquals(R.mipmap.save_3x_not, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(screen.getString(R.string.text_save_in_my_list), text(screen, R.id.tv_my_list));
    }

    /** Posts a review from the screen's feedback row; the screen is stopped meanwhile, as under it. */
    private static AddReviewActivity review(ActivityController<? extends Activity> under, String text) throws Exception {
        // The screen is paused and stopped by hand, so noticeOnce can later bring it back through
        // restart.
        under.get().findViewById(R.id.ll_feedback).performClick();
        under.pause().stop();
        AddReviewActivity review = next(under.get(), AddReviewActivity.class).get();
        review.findViewById(R.id.but_post).performClick();
        // Posting with the field empty must leave the screen open; the caller's count check shows
        // nothing was sent.
        assertFalse(review.isFinishing());
        ((EditText) review.findViewById(R.id.et_review)).setText(text);
        review.findViewById(R.id.but_post).performClick();
        // A filled post finishes the screen at once, before the server answers, so the text is
        // awaited on /reviews.
        assertTrue(review.isFinishing());
        Backend.waitFor(() -> text.equals(lastReview().optString("review")));
        return review;
    }

    /** Back on the screen, the notice shows once. */
    private static void noticeOnce(ActivityController<? extends Activity> under) throws Exception {
        MainApplication gl = (MainApplication) under.get().getApplication();
        // review_sent is set only when the server's answer arrives, which can come after the
        // screen finished.
        Backend.waitFor(() -> gl.review_sent);
        // Coming back runs restart, start and resume, which is when the screen shows the notice.
        under.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(under.get().getString(R.string.msg_review_sent), shadowOf(notice).getMessage().toString());
        // A further pause and resume must not show a new dialog, so the latest one must stay the
        // same object.
        under.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Sends one post from a discount screen and one from a location screen, checking the ids each
     * carries and that each notice shows exactly once.
     */
    @Test
    public void reviewsFromDiscountAndLocationReachTheServerAndAreNotedOnce() throws Exception {
        MainApplication gl = Backend.appWithToken();
        ActivityController<DiscountActivity> discount = build(DiscountActivity.class,
                new Intent(gl, DiscountActivity.class).putExtra("EXTRA_DISCOUNT_ID", "7"));
        waitForRows(discount.get(), R.id.ll_discount_holder);
        // Counted first, so the empty post tried inside review can be shown to have added nothing.
        int before = new JSONArray(Backend.get("/reviews")).length();
        review(discount, "Laba aptieka");
        JSONObject sent = lastReview();
        assertEquals(before + 1, new JSONArray(Backend.get("/reviews")).length());  // the empty one sent nothing
        assertEquals(7, sent.getInt("companyId"));
        // A post from the discount screen leaves locationId null.
        assertTrue(sent.isNull("locationId"));
        noticeOnce(discount);

        // The location screen sends locationId 703 together with the same company id.
        ActivityController<DiscountLocationActivity> location = build(DiscountLocationActivity.class,
                new Intent(gl, DiscountLocationActivity.class).putExtra("EXTRA_DISCOUNT_ID", "7")
                        .putExtra("EXTRA_LOCATION_ID", "703"));
        waitForRows(location.get(), R.id.ll_discount_holder);
        review(location, "Laipni farmaceiti");
        assertEquals(703, lastReview().getInt("locationId"));
        assertEquals(7, lastReview().getInt("companyId"));
        noticeOnce(location);
    }

    /**
     * The host screen starts the posting screen for a result as soon as it is created and stays
     * open until that result returns.
     */
    @Test
    public void reviewHostOpensReviewAndClosesWhenItReturns() throws Exception {
        Backend.appWithToken();
        AddReviewBGActivity host = open(AddReviewBGActivity.class, "EXTRA_DISCOUNT_ID", "27");
        Intent forResult = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(AddReviewActivity.class.getName(), forResult.getComponent().getClassName());
        AddReviewActivity review = build(AddReviewActivity.class, forResult).get();
        ((EditText) review.findViewById(R.id.et_review)).setText("Silts ūdens");
        review.findViewById(R.id.but_post).performClick();
        Backend.waitFor(() -> "Silts ūdens".equals(lastReview().optString("review")));
        assertEquals(27, lastReview().getInt("companyId"));
        // Posting alone does not close the host; here, receiving a RESULT_CANCELED result does.
        assertFalse(host.isFinishing());
        shadowOf(host).receiveResult(forResult, Activity.RESULT_CANCELED, null);
        assertTrue(host.isFinishing());
    }

    /**
     * Each of the three screens gets an unknown discount id, whose server error text must appear
     * as a toast with the loading dialog closed.
     */
    @Test
    public void errorDescriptionIsToastedAndTheDialogHidden() throws Exception {
        Backend.appWithToken();
        for (Class<? extends Activity> type : Arrays.asList(DiscountActivity.class, LocationsActivity.class,
                DiscountLocationActivity.class)) {
            int toasts = ShadowToast.shownToastCount();
            // 999 is an id the backend does not know. EXTRA_LOCATION_ID is read only by the
            // location screen.
            open(type, "EXTRA_DISCOUNT_ID", "999", "EXTRA_LOCATION_ID", "1");
            Backend.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Atlaide ar šādu id nav atrasta.", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // The same error reaching a location screen that was left (and let its dialog go) meanwhile.
        int toasts = ShadowToast.shownToastCount();
        // The queue holds the requests while the screen is built, paused and stopped, so the error
        // answer reaches a screen that has already been left.
        Backend.answeredAfter(() -> build(DiscountLocationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DiscountLocationActivity.class).putExtra("EXTRA_DISCOUNT_ID", "999")).pause().stop());
        // The toast must still show, and nothing may throw, for a screen that has already been
        // left.
        Backend.waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    // ---- the rules these jobs rest on: coordinate clean-up, paging, value formatting, sort orders

    /** The first page of a category as its list shows it: name -> "N vietas" ("" when hidden). */
    private static Map<String, String> listed(String category) throws Exception {
        DiscountListActivity screen = open(DiscountListActivity.class, "EXTRA_CATEGORY_ID", category);
        // Waits for the dialog to close instead of a row count, because a category may list few
        // rows or none.
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ListView lv = screen.findViewById(R.id.lv_list);
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = row(lv, i);
            // A hidden count label is stored as "", so hidden and shown rows sit in one map.
            rows.put(text(row, R.id.tv_name), shown(row, R.id.tv_locations) ? text(row, R.id.tv_locations) : "");
        }
        return rows;
    }

    /**
     * Checks which rows each category lists, and which location counts they show, once coordinates
     * are cleaned.
     */
    @Test
    public void cleanedCoordinatesWithOneDotCountAsLocations() throws Exception {
        Backend.appWithToken();
        Map<String, String> food = listed("1");
        // A coordinate counts only when, after trailing dots and commas are cut, it reads as a
        // number with a dot. A decimal comma or a trailing letter leaves it out.
        assertEquals(20, food.size());
        assertEquals("2 vietas", food.get("Piena Sēta"));                  // "56.9560." / "24.1171,"
        assertEquals("", food.get("Konditoreja \"Cukurgraudiņš\""));       // "56.9545." only
        assertEquals("", food.get("Gaļas Nams \"Kūpinātava\""));          // "56,9392 N"
        assertEquals("", food.get("Zaļais Dārzs"));                        // "56.9440 N"
        assertEquals("11 vietas", listed("2").get("Aptieka \"Ozolzīle\""));  // a null latitude does not count
        // a location with both coordinates null counts (the code's own rule), so 27 stays listed
        Map<String, String> leisure = listed("3");
        // Category 3 lists exactly these two companies, in this order.
        assertEquals(Arrays.asList("Peldbaseins \"Vilnis\"", "Deju Studija \"Solis\""), Arrays.asList(leisure.keySet().toArray()));
        assertEquals("2 vietas", leisure.get("Peldbaseins \"Vilnis\""));
        // no locations: listed; only "57"/"24" and "56.57.10"/"24.07.30": left out
        assertEquals(Arrays.asList("Ķīmiskā Tīrītava \"Spodrums\""), Arrays.asList(listed("5").keySet().toArray()));
    }

    /**
     * Company 27 has no usable coordinates, so every screen from the discount down to one location
     * shows its not-available panel instead of a map, distance or navigation.
     */
    @Test
    public void withoutUsableCoordinatesNoMapNoDistanceNoNavigation() throws Exception {
        Backend.appWithToken();
        DiscountActivity discount = open(DiscountActivity.class, "EXTRA_DISCOUNT_ID", "27");
        waitForRows(discount, R.id.ll_discount_holder);
        assertFalse(shown(discount, R.id.ll_map));
        assertTrue(shown(discount, R.id.ll_map_na));
        assertTrue(shown(discount, R.id.ll_locations));
        discount.findViewById(R.id.ll_locations).performClick();
        LocationsActivity locations = next(discount, LocationsActivity.class).get();
        ListView lv = locations.findViewById(R.id.lv_list);
        Backend.waitFor(() -> lv.getAdapter().getCount() == 2);
        // A location with no position shows no distance label.
        assertFalse(shown(row(lv, 0), R.id.tv_dist));
        shadowOf(lv).performItemClick(1);
        DiscountLocationActivity location = next(locations, DiscountLocationActivity.class).get();
        waitForRows(location, R.id.ll_discount_holder);
        // The address text still shows even though the location cannot be placed on a map.
        assertEquals("Pierīga (adrese tiks precizēta)", text(location, R.id.tv_address));
        assertFalse(shown(location, R.id.ll_navig));
        assertTrue(shown(location, R.id.ll_navig_na));
    }

    /**
     * Checks that discount rows are ordered by OrderId and their values reformatted, that the
     * location screen matches the discount screen, and the navigation intent for location 401.
     */
    @Test
    public void valuesAreFormattedAndRowsSortedByOrderId() throws Exception {
        Backend.appWithToken();
        DiscountActivity discount = open(DiscountActivity.class, "EXTRA_DISCOUNT_ID", "4");
        waitForRows(discount, R.id.ll_discount_holder);
        // OrderId 3, 1, 2 with "7", "10.0", "5,5"
        assertEquals(Arrays.asList("10 % atlaide svaigai gaļai", "5,5 % atlaide desām", "7 % atlaide kūpinājumiem"),
                rows(discount, R.id.ll_discount_holder));
        DiscountLocationActivity location = open(DiscountLocationActivity.class,
                "EXTRA_DISCOUNT_ID", "4", "EXTRA_LOCATION_ID", "401");
        waitForRows(location, R.id.ll_discount_holder);
        // The location screen lists the company's discounts the same way, in the same order and
        // format.
        assertEquals(rows(discount, R.id.ll_discount_holder), rows(location, R.id.ll_discount_holder));
        location.findViewById(R.id.ll_navig).performClick();
        assertEquals("geo:0,0?q=56.9392,24.1203(Maskavas%20iela%2012%2C%20R%C4%ABga)",
                shadowOf(location).getNextStartedActivity().getDataString());
        discount = open(DiscountActivity.class, "EXTRA_DISCOUNT_ID", "3");
        waitForRows(discount, R.id.ll_discount_holder);
        // This company's single value shows as "15,00", with both decimals kept.
        assertEquals(Arrays.asList("15,00 % atlaide biezpienam un sieram"), rows(discount, R.id.ll_discount_holder));
    }

    /**
     * A short fling must not trigger a page load.
     */
    @Test
    public void aScrollThatStopsShortOfTheEndLoadsNothing() throws Exception {
        Backend.appWithToken();
        DiscountListActivity screen = open(DiscountListActivity.class, "EXTRA_CATEGORY_ID", "1");
        ListView lv = screen.findViewById(R.id.lv_list);
        Backend.waitFor(() -> lv.getAdapter().getCount() == 20);
        Dialog firstPage = ShadowDialog.getLatestDialog();
        lv.fling(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A 2000 fling moves the list but stops before position 19, the last row of the first
        // page.
        assertTrue(lv.getFirstVisiblePosition() > 0 && lv.getLastVisiblePosition() < 19);
        // The same dialog as before means no second page was requested.
        assertSame(firstPage, ShadowDialog.getLatestDialog());
    }
}
