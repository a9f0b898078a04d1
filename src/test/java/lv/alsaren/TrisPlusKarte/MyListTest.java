/*
 * Robolectric tests of My list, which is kept in two SharedPreferences files, MyListPrefs and
 * MyListPrefsCnt, both keyed by discount and location id. The first test saves a location from the
 * online location screen and reaches My list through the side menu. It then checks the row's three
 * taps, opens the offline location screen from the saved intent, and toggles the save off and on
 * again. Both files must end with the very same values. The second test writes both files
 * directly, goes offline and checks that only OK in the delete dialog removes the entry. The
 * helpers read text views, find a menu row, lay out the list and take the next started intent.
 */
package lv.alsaren.TrisPlusKarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 8 (My list) and job 9 (the saved location screen). */
@RunWith(RobolectricTestRunner.class)
public class MyListTest {

    /**
     * The key joins discount 7 and location 702, the ids the first test opens.
     */
    private static final String KEY = "7:702";
    private static final String CATEGORY = "Veselība un skaistums";
    private static final String ADDRESS = "Stabu iela 50, Rīga";

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // The activity form searches the whole decor view.
        return text(a.getWindow().getDecorView(), id);
    }

    /** The drawer row with this title. */
    private static View menuRow(Activity a, int title) {
        ViewGroup rows = (ViewGroup) a.findViewById(R.id.ll_drawer_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.tv_title);
            // Rows are matched by displayed text, so the title resource is resolved on each pass.
            if (t != null && t.getText().toString().equals(a.getString(title))) return rows.getChildAt(i);
        }
        // A missing row fails the test and names the title that was searched for.
        throw new AssertionError("no menu row " + a.getString(title));
    }

    /** The row views of My list, laid out as the list draws them. */
    private static ListView rows(MyListActivity list) {
        ListView lv = (ListView) list.findViewById(R.id.lv_list);
        // A ListView creates its row views only during layout, so it is measured and laid out at
        // 480 by 2000 pixels before any child is read; without this, getChildAt(0) would be null.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 2000);
        return lv;
    }

    private static Intent next(Activity a) {
        // Each call consumes one started intent, so consecutive calls return consecutive starts.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void savedLocationIsListedOpenedOfflineAndSavedAgainWithItsCategory() throws Exception {
        MainApplication gl = Backend.appWithToken();
        Intent open = new Intent(gl, DiscountLocationActivity.class)
                .putExtra("EXTRA_DISCOUNT_ID", "7").putExtra("EXTRA_LOCATION_ID", "702");
        DiscountLocationActivity loc = Robolectric.buildActivity(DiscountLocationActivity.class, open).setup().get();
        // Saving waits until the address has loaded, so the stored entry holds the full location.
        Backend.waitFor(() -> text(loc, R.id.tv_address).length() > 0);
        loc.findViewById(R.id.ll_my_list).performClick();
        menuRow(loc, R.string.menu_my_list).performClick();
        // The controller is kept, so that the list can be paused and resumed at the end.
        ActivityController<MyListActivity> listCtl = Robolectric.buildActivity(MyListActivity.class, next(loc)).setup();
        MyListActivity list = listCtl.get();

        View row = rows(list).getChildAt(0);
        // One saved location gives exactly one row.
        assertEquals(1, rows(list).getChildCount());
        assertEquals("Aptieka \"Ozolzīle\"", text(row, R.id.tv_title));
        assertEquals(ADDRESS, text(row, R.id.tv_address));
        assertEquals(CATEGORY, text(row, R.id.tv_category));
        row.findViewById(R.id.ll_navig).performClick();
        // The navigation intent is a geo URI with the coordinates and a percent-encoded address
        // label.
        assertEquals("geo:0,0?q=56.9620,24.1360(Stabu%20iela%2050%2C%20R%C4%ABga)", next(list).getDataString());
        row.findViewById(R.id.ll_content).performClick();
        // The content tap passes the category name along.
        assertEquals(CATEGORY, next(list).getStringExtra("CATEGORY_NAME"));
        row.findViewById(R.id.tv_arr).performClick();
        // The arrow's intent is kept and is later used to open the offline screen.
        Intent saved = next(list);
        assertEquals(CATEGORY, saved.getStringExtra("CATEGORY_NAME"));

        StartTest.offline(gl);
        // The offline screen is built only after the app is set offline, and its content must
        // still show.
        DiscountLocationOfflineActivity off = Robolectric.buildActivity(DiscountLocationOfflineActivity.class, saved).setup().get();
        assertEquals("Aptieka \"Ozolzīle\"", text(off, R.id.tv_name));
        assertEquals(ADDRESS, text(off, R.id.tv_address));
        ViewGroup discounts = (ViewGroup) off.findViewById(R.id.ll_discount_holder);
        assertEquals("12,5 % atlaide bērnu kopšanas līdzekļiem", text(discounts.getChildAt(0), R.id.tv_desc));
        assertEquals("10 % atlaide vitamīniem", text(discounts.getChildAt(1), R.id.tv_desc));
        // The location has three web entries.
        assertEquals(3, ((ViewGroup) off.findViewById(R.id.ll_web_holder)).getChildCount());
        assertEquals("Aptieku tīkls Rīgā un Pierīgā. Atlaide nav spēkā recepšu medikamentiem.", text(off, R.id.tv_description));
        off.findViewById(R.id.ll_navig).performClick();
        assertEquals("geo:0,0?q=56.9620,24.1360(Stabu%20iela%2050%2C%20R%C4%ABga)", next(off).getDataString());

        SharedPreferences prefs = gl.getSharedPreferences("MyListPrefs", Context.MODE_PRIVATE);
        SharedPreferences cnt = gl.getSharedPreferences("MyListPrefsCnt", Context.MODE_PRIVATE);
        // Both stored values are captured before toggling, so that saving again can be compared
        // against them.
        String value = prefs.getString(KEY, null), json = cnt.getString(KEY, null);
        off.findViewById(R.id.ll_my_list).performClick();
        // Removing the entry clears it from both files, and the button label goes back to the save
        // text.
        assertFalse(prefs.contains(KEY) || cnt.contains(KEY));
        assertEquals(off.getString(R.string.text_save_in_my_list), text(off, R.id.tv_my_list));
        off.findViewById(R.id.ll_my_list).performClick();
        // Saving again from the offline screen must rebuild the same entry in both files, category
        // included.
        assertEquals(value, prefs.getString(KEY, null));
        assertEquals(json, cnt.getString(KEY, null));

        // Pausing and resuming makes the list reload its rows, and the resaved row must still show
        // its category.
        listCtl.pause().resume();
        assertEquals(CATEGORY, text(rows(list).getChildAt(0), R.id.tv_category));
    }

    @Test
    public void deleteAsksFirstAndOnlyOkRemovesTheEntryFromBothFiles() throws Exception {
        // No token is set, since the entry is written straight into the files.
        MainApplication gl = Backend.app();
        String key = "27:2701";
        SharedPreferences prefs = gl.getSharedPreferences("MyListPrefs", Context.MODE_PRIVATE);
        SharedPreferences cnt = gl.getSharedPreferences("MyListPrefsCnt", Context.MODE_PRIVATE);
        // The stored value is fields joined by ":::"; with this entry, the row hides its
        // navigation button.
        prefs.edit().putString(key, "Peldbaseins \"Vilnis\":::Rīga (adrese tiks precizēta):::Izglītība un brīvais laiks:::"
                + gl.api_root + "/logos/3.png:::null:::null").commit();
        // The second file holds a JSON object for the same key.
        cnt.edit().putString(key, "{\"Id\":27}").commit();
        StartTest.offline(gl);
        MyListActivity list = Robolectric.buildActivity(MyListActivity.class).setup().get();
        View row = rows(list).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.ll_navig).getVisibility());

        row.findViewById(R.id.ll_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dialog's click handling before the files are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel leaves the entry in both files and the row in the list.
        assertTrue(prefs.contains(key) && cnt.contains(key));
        assertEquals(1, rows(list).getChildCount());

        // The same row view is tapped again, so a second dialog is opened after the first was
        // cancelled.
        row.findViewById(R.id.ll_delete).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.msg_do_you_whana_continue), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK removes the key from both files, and the relaid list has no rows.
        assertFalse(prefs.contains(key) || cnt.contains(key));
        assertEquals(0, rows(list).getChildCount());
    }
}
