/*
 * Robolectric tests drive NearestActivity and NearestSettingsActivity through one
 * ActivityController. openNearest sets the nearest screen up and waits for a marker count.
 * openSettings clicks but_settings, stops the nearest screen and builds the settings screen from
 * the captured intent. markersOnReturn restarts and resumes the stopped controller and counts
 * markers once the main looper is idle. Shared state is the MainApplication from
 * Backend.appWithToken: tests read or change its fields (allList, categoryVisib, act_latitude,
 * without_filter) while the nearest screen is stopped, and the marker counts after return show
 * what it drew from them.
 */
package lv.alsaren.TrisPlusKarte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 13 (nearest) and job 14 (its category filter), and the rules the nearest markers follow. */
@RunWith(RobolectricTestRunner.class)
public class NearestTest {

    /**
     * Expected texts of but_toggle: the first while no category is ticked, the second once at
     * least one is, as the settings test checks after each tap.
     */
    static final String SELECT_ALL = "Atzīmēt visas", CLEAR_ALL = "Noņemt visas";

    /** Opens the nearest screen and waits until it has loaded and drawn (my position + markers). */
    static ActivityController<NearestActivity> openNearest(int markers) throws Exception {
        // setup() takes the activity through create, start and resume, so the map and its loading
        // have begun when this returns.
        ActivityController<NearestActivity> nearest = Robolectric.buildActivity(NearestActivity.class).setup();
        GoogleMap map = MapTest.map(nearest.get());
        // The count includes the my-position marker, so it is one more than the number of
        // locations drawn.
        Backend.waitFor(() -> map.getMarkers().size() == markers);
        return nearest;
    }

    /** Leaves the nearest screen for its settings screen and returns that one, set up. */
    static NearestSettingsActivity openSettings(ActivityController<NearestActivity> nearest) {
        nearest.get().findViewById(R.id.but_settings).performClick();
        // Robolectric records a started activity instead of launching it; this takes the intent
        // the click produced.
        Intent next = shadowOf(nearest.get()).getNextStartedActivity();
        assertEquals(NearestSettingsActivity.class.getName(), next.getComponent().getClassName());
        // The nearest screen is paused and stopped as if covered, so markersOnReturn can later
        // restart and resume the same controller.
        nearest.pause().stop();
        // Built from the captured intent, so the settings screen sees whatever extras the nearest
        // screen put in it.
        return Robolectric.buildActivity(NearestSettingsActivity.class, next).setup().get();
    }

    /** Back on the nearest screen: how many markers it shows now. */
    static int markersOnReturn(ActivityController<NearestActivity> nearest) {
        // Restart is only valid on a stopped controller, so this follows openSettings or an
        // explicit pause().stop().
        nearest.restart().resume();
        // Runs the work the resume posted to the main looper, so the markers are redrawn before
        // they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        return MapTest.map(nearest.get()).getMarkers().size();
    }

    /** The settings row (checkbox, name) of the category with this name; rows are rebuilt on each tap. */
    static View row(NearestSettingsActivity settings, String name) {
        LinearLayout rows = settings.findViewById(R.id.ll_categories);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tv_title);
            if (title.getText().toString().equals(name)) return rows.getChildAt(i);
        }
        // A missing category fails the test with its name rather than a NullPointerException.
        throw new AssertionError("no row " + name);
    }

    static String toggleText(NearestSettingsActivity settings) {
        return ((Button) settings.findViewById(R.id.but_toggle)).getText().toString();
    }

    /**
     * With no fix at first, 31 markers means the 30 nearest locations plus my position.
     */
    @Test
    public void nearestAsksPermissionFollowsPositionShowsNearestThirtyAndOpensSettingsAndLocation() throws Exception {
        MainApplication gl = Backend.appWithToken();
        // Unfiltered at first: the 30 nearest of the stand-in's usable locations, and my position.
        ActivityController<NearestActivity> controller = openNearest(31);
        NearestActivity nearest = controller.get();
        // Opening the screen asks for fine location and nothing else.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(nearest).getLastRequestedPermission().requestedPermissions);
        assertEquals(5, gl.categoryHashMap.size());
        assertEquals(32, gl.allList.getJSONArray("List").length());
        GoogleMap map = MapTest.map(nearest);
        // Before any fix arrives, the my-position marker sits at (56.9496, 24.1052).
        assertEquals(new LatLng(56.9496, 24.1052), MapTest.marker(map, gl.getString(R.string.text_My_location), null).getPosition());
        Set<String> shown = new HashSet<>();
        for (Marker m : map.getMarkers()) shown.add(m.getSnippet());
        // One address among the 30 nearest is shown and one farther away is left out.
        assertTrue(shown.contains("Tallinas iela 52, Rīga"));
        assertFalse(shown.contains("Krasta iela 46, Rīga"));

        // Robolectric delivers no permission answer by itself: the permission is granted in the
        // shadow app and the result callback is called by hand.
        shadowOf(gl).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        nearest.onRequestPermissionsResult(NearestActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(56.97);
        fix.setLongitude(24.15);
        fix.setTime(System.currentTimeMillis());
        // The simulated GPS fix reaches the screen's listener through the LocationManager on the
        // main looper, which the idle below runs.
        shadowOf((LocationManager) gl.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The fix is written into the application's act_latitude and act_longitude.
        assertEquals(56.97, gl.act_latitude, 0);
        assertEquals(24.15, gl.act_longitude, 0);

        // Tapping the info window of this place's marker starts an intent carrying its discount id
        // 10 and location id 1001.
        Intent next = MapTest.clickInfoWindow(nearest, map, MapTest.marker(map, "Kafejnīca \"Pie Ozola\"", null));
        assertEquals("10", next.getStringExtra("EXTRA_DISCOUNT_ID"));
        assertEquals("1001", next.getStringExtra("EXTRA_LOCATION_ID"));

        NearestSettingsActivity settings = openSettings(controller);
        // One row per category, five in all, matching categoryHashMap.
        assertEquals(5, ((LinearLayout) settings.findViewById(R.id.ll_categories)).getChildCount());
    }

    @Test
    public void settingsTicksSelectsClearsFiltersAndCloseRestoresWhatItOpenedWith() throws Exception {
        MainApplication gl = Backend.appWithToken();
        ActivityController<NearestActivity> nearest = openNearest(31);

        NearestSettingsActivity settings = openSettings(nearest);
        assertEquals(SELECT_ALL, toggleText(settings));
        // A tick writes "Y" for category 2 at once, and the toggle button switches to its
        // clear-all label.
        row(settings, "Veselība un skaistums").findViewById(R.id.cb_active).performClick();
        assertEquals("Y", gl.categoryVisib.get(2));
        assertEquals(CLEAR_ALL, toggleText(settings));
        // Close finishes the screen and puts back the "N" it opened with, so the marker count
        // stays 31.
        settings.findViewById(R.id.but_close).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("N", gl.categoryVisib.get(2));
        assertEquals(31, markersOnReturn(nearest));

        settings = openSettings(nearest);
        // Toggle ticks all five, then clears all five, its label following each time.
        settings.findViewById(R.id.but_toggle).performClick();
        assertEquals("[Y, Y, Y, Y, Y]", gl.categoryVisib.values().toString());
        assertEquals(CLEAR_ALL, toggleText(settings));
        settings.findViewById(R.id.but_toggle).performClick();
        assertEquals("[N, N, N, N, N]", gl.categoryVisib.values().toString());
        assertEquals(SELECT_ALL, toggleText(settings));
        // Tapping a row's title ticks its checkbox too; tapping a title twice leaves it as it was.
        row(settings, "Veselība un skaistums").findViewById(R.id.tv_title).performClick();
        assertTrue(((CheckBox) row(settings, "Veselība un skaistums").findViewById(R.id.cb_active)).isChecked());
        row(settings, "Transports un auto").findViewById(R.id.tv_title).performClick();
        row(settings, "Transports un auto").findViewById(R.id.tv_title).performClick();
        // Keys print in order 1 to 5: only category 2 is ticked.
        assertEquals("{1=N, 2=Y, 3=N, 4=N, 5=N}", gl.categoryVisib.toString());
        // Filter keeps the selection and finishes the screen.
        settings.findViewById(R.id.but_filter).performClick();
        assertTrue(settings.isFinishing());
        // Category 2: discount 7's 11 usable locations and discount 26's one, and my position.
        assertEquals(13, markersOnReturn(nearest));

        settings = openSettings(nearest);
        // Reopening shows the saved selection; a new tick then Close undoes only the change made
        // in this visit.
        assertTrue(((CheckBox) row(settings, "Veselība un skaistums").findViewById(R.id.cb_active)).isChecked());
        row(settings, "Pārtika un veikali").findViewById(R.id.cb_active).performClick();
        settings.findViewById(R.id.but_close).performClick();
        assertEquals("{1=N, 2=Y, 3=N, 4=N, 5=N}", gl.categoryVisib.toString());
        assertEquals(13, markersOnReturn(nearest));
    }

    /**
     * Builds one discount in the list format: each (latitude, longitude) pair becomes a location
     * with id and address from id * 100 + pair index, so discount 2's third pair is 202 and
     * "A202". Coordinates are written as two-decimal strings in Locale.US, so the separator is a
     * dot.
     */
    static JSONObject discount(int id, int category, double... latLng) throws Exception {
        JSONArray locations = new JSONArray();
        for (int i = 0; i < latLng.length; i += 2) {
            locations.put(new JSONObject().put("Id", id * 100 + i / 2).put("CompanyId", id).put("Address", "A" + (id * 100 + i / 2))
                    .put("Latitude", String.format(Locale.US, "%.2f", latLng[i]))
                    .put("Longitude", String.format(Locale.US, "%.2f", latLng[i + 1])));
        }
        return new JSONObject().put("Id", id).put("CategoryId", category).put("Name", "D" + id).put("Locations", locations);
    }

    @Test
    public void nearestKeepsVisibleCategoriesWithinTwoDegreesAndAtMostFiftyNearestFirst() throws Exception {
        MainApplication gl = Backend.appWithToken();
        // My position is set before opening, so distances are measured from (56.0, 24.0).
        gl.act_latitude = 56.0;
        gl.act_longitude = 24.0;
        // Categories come from the stand-in (category 5 has a null Color); the list is replaced.
        ActivityController<NearestActivity> nearest = openNearest(31);
        // 52 points due north, 0.01 apart: 56.01 up to 56.52.
        double[] near = new double[104];
        for (int k = 0; k < 52; k++) {
            near[2 * k] = 56.01 + 0.01 * k;
            near[2 * k + 1] = 24.0;
        }
        // Discount 2 has points 1.95 and 2.05 degrees off in latitude, then the same in longitude;
        // discount 3 is 0.5 degrees east.
        gl.allList = new JSONObject().put("List", new JSONArray()
                .put(discount(1, 1, near))
                .put(discount(2, 2, 57.95, 24.0, 58.05, 24.0, 56.0, 25.95, 56.0, 26.05))
                .put(discount(3, 5, 56.0, 24.5)));
        // Filtering on, so only categories marked "Y" are drawn.
        gl.without_filter = false;
        gl.categoryVisib.put(2, "Y");
        gl.categoryVisib.put(5, "Y");
        nearest.pause().stop();
        GoogleMap map = MapTest.map(nearest.get());
        // 4 markers: A200 and A202 at 1.95 degrees, A300 of category 5 despite its null Color, and
        // my position; A201 and A203 at 2.05 are dropped.
        assertEquals(4, markersOnReturn(nearest));
        Set<String> shown = new HashSet<>();
        for (Marker m : map.getMarkers()) shown.add(m.getSnippet());
        assertTrue(shown.containsAll(Arrays.asList("A200", "A202", "A300")));

        gl.categoryVisib.put(1, "Y");
        gl.categoryVisib.put(2, "N");
        gl.categoryVisib.put(5, "N");
        nearest.pause().stop();
        // Only category 1: its 52 points are cut to the 50 nearest plus my position, so 51.
        assertEquals(51, markersOnReturn(nearest));
        shown.clear();
        for (Marker m : map.getMarkers()) shown.add(m.getSnippet());
        // A149 at 0.50 degrees is the 50th nearest; A150 and A151 lie beyond the cut.
        assertTrue(shown.contains("A149"));
        assertFalse(shown.contains("A150"));
        assertFalse(shown.contains("A151"));
    }
}
