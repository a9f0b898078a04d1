/*
 * Robolectric tests that open the discount map and the category map the way a user reaches them,
 * then check the markers and the camera on the screen's GoogleMap. The helper map pulls the
 * GoogleMap out of the screen's map fragment. The helper marker finds one marker by its title and
 * optional snippet. The helper clickInfoWindow taps a marker's info window and checks which screen
 * that started. Markers appear only after the backend answers, so each test calls Backend.waitFor
 * until the expected marker count is reached before it reads any position.
 */
package lv.alsaren.TrisPlusKarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 11 (a discount's map) and job 12 (a category's map), reached from the screens before them. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * The fragment under R.id.map is cast to SupportMapFragment, so a layout holding another
     * fragment type there makes the cast throw.
     */
    static GoogleMap map(FragmentActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getGoogleMap();
    }

    static Marker marker(GoogleMap map, String title, String snippet) {
        for (Marker m : map.getMarkers()) {
            // A null snippet matches any snippet, so the first marker with that title in
            // getMarkers order wins; callers pass null only for titles that appear once, such as
            // my position.
            if (title.equals(m.getTitle()) && (snippet == null || snippet.equals(m.getSnippet()))) return m;
        }
        // Throwing here fails the test with the searched title and address, rather than letting a
        // null marker fail later with less to go on.
        throw new AssertionError("no marker " + title + " / " + snippet);
    }

    /** Taps the marker's info window and returns the DiscountLocationActivity intent it started. */
    static Intent clickInfoWindow(Activity activity, GoogleMap map, Marker marker) {
        map.clickInfoWindow(marker);
        // This consumes the started intent from the shadow's queue; if the tap started nothing,
        // next is null and the check below fails.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiscountLocationActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void discountMapShowsItsLocationsAndMyPositionFitsCameraAndOpensLocation() throws Exception {
        MainApplication gl = Backend.appWithToken();
        // My position is set before any screen is built, so the my-location marker lands on 56.90,
        // 24.00.
        gl.act_latitude = 56.90;
        gl.act_longitude = 24.00;
        Intent start = new Intent(gl, DiscountActivity.class).putExtra("EXTRA_DISCOUNT_ID", "7");
        DiscountActivity discount = Robolectric.buildActivity(DiscountActivity.class, start).setup().get();
        View mapRow = discount.findViewById(R.id.ll_map);
        // The map row is clicked only once it is visible, that is after the discount has loaded.
        Backend.waitFor(() -> mapRow.getVisibility() == View.VISIBLE);
        mapRow.performClick();
        // The intent the row started is handed to the map screen, so the map gets exactly the
        // extras the app passes.
        DiscountMapActivity screen = Robolectric.buildActivity(DiscountMapActivity.class,
                shadowOf(discount).getNextStartedActivity()).setup().get();
        GoogleMap map = map(screen);
        // Discount 7 has 12 locations; 712 has a null latitude. The other 11 come in all the forms.
        Backend.waitFor(() -> map.getMarkers().size() == 12);
        Marker me = marker(map, gl.getString(R.string.text_My_location), null);
        assertEquals(new LatLng(56.90, 24.00), me.getPosition());
        // All these branches share one title, so the address in the snippet is what tells them
        // apart.
        assertEquals(new LatLng(56.9820, 24.1180), marker(map, "Aptieka \"Ozolzīle\"", "Ganību dambis 17, Rīga").getPosition());
        assertEquals(new LatLng(56.9470, 24.1290), marker(map, "Aptieka \"Ozolzīle\"", "Lāčplēša iela 87, Rīga").getPosition());
        assertEquals(new LatLng(56.9540, 24.0180), marker(map, "Aptieka \"Ozolzīle\"", "Kurzemes prospekts 1, Rīga").getPosition());

        LatLngBounds bounds = map.getCameraUpdate().getBounds();
        // My position is the south-west corner, so it lies inside the fitted camera; the
        // north-east corner 56.9890, 24.1920 comes from the locations.
        assertEquals(new LatLngBounds(new LatLng(56.90, 24.00), new LatLng(56.9890, 24.1920)), bounds);

        Marker elizabetes = marker(map, "Aptieka \"Ozolzīle\"", "Elizabetes iela 21, Rīga");
        // The custom info window must show the marker's address in tv_address.
        View window = map.getInfoWindowView(elizabetes);
        assertEquals("Elizabetes iela 21, Rīga", ((TextView) window.findViewById(R.id.tv_address)).getText().toString());
        Intent next = clickInfoWindow(screen, map, elizabetes);
        assertEquals("7", next.getStringExtra("EXTRA_DISCOUNT_ID"));
        // The Elizabetes marker carries location 701 together with discount 7 into the location
        // screen.
        assertEquals("701", next.getStringExtra("EXTRA_LOCATION_ID"));
    }

    @Test
    public void categoryMapShowsAllCategoryLocationsMovingSharedSpotApartAndOpensLocation() throws Exception {
        MainApplication gl = Backend.appWithToken();
        Intent start = new Intent(gl, DiscountListActivity.class)
                .putExtra("EXTRA_CATEGORY_ID", "1").putExtra("EXTRA_CATEGORY_NAME", "Pārtika un veikali");
        DiscountListActivity list = Robolectric.buildActivity(DiscountListActivity.class, start).setup().get();
        // The started intent is kept, so that each round below rebuilds the category map from the
        // same extras.
        list.findViewById(R.id.but_show_list).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();

        // Discounts 3 and 12 share a spot: 12's marker is moved by a random -3..3 times 0.0001 on
        // each axis (0 on both happens 1 time in 49), so a few openings must show it moved.
        LatLng spot = new LatLng(56.9565, 24.1235);
        boolean moved = false;
        // Up to 4 openings are made, and the loop stops at the first one that shows a move; all 4
        // staying put has a chance of (1/49)^4, about 1 in 5.8 million.
        for (int round = 0; round < 4 && !moved; round++) {
            DiscountCategoryMapActivity screen = Robolectric.buildActivity(DiscountCategoryMapActivity.class, open).setup().get();
            assertEquals("Pārtika un veikali", ((TextView) screen.findViewById(R.id.tv_header)).getText().toString());
            GoogleMap map = map(screen);
            // Category 1: 24 discounts with 32 locations, all with usable coordinates, and my position.
            Backend.waitFor(() -> map.getMarkers().size() == 33);
            assertNotNull(marker(map, gl.getString(R.string.text_My_location), null));
            // This title appears once in the category, so no address is needed to find it.
            assertEquals(new LatLng(56.9392, 24.1203), marker(map, "Gaļas Nams \"Kūpinātava\"", null).getPosition());
            assertEquals(new LatLng(56.9560, 24.1171), marker(map, "Piena Sēta", "Dzirnavu iela 60, Rīga").getPosition());
            // Discount 3's marker keeps the shared spot exactly; only discount 12's marker is
            // moved.
            assertEquals(spot, marker(map, "Piena Sēta", "Brīvības iela 40, Rīga").getPosition());
            Marker shared = marker(map, "Lauku Labumi", null);
            double dLat = shared.getPosition().latitude - spot.latitude;
            double dLng = shared.getPosition().longitude - spot.longitude;
            // The largest possible move is 3 × 0.0001 = 0.0003 on each axis; 0.00031 leaves room
            // for floating-point error.
            assertTrue(Math.abs(dLat) < 0.00031 && Math.abs(dLng) < 0.00031);
            // 0.00005 is half of one step, so any nonzero step on either axis counts as a move.
            moved = Math.abs(dLat) > 0.00005 || Math.abs(dLng) > 0.00005;
            // The info window is tapped only in the first round; the moved marker must still open
            // discount 12, location 1201.
            if (round == 0) {
                Intent next = clickInfoWindow(screen, map, shared);
                assertEquals("12", next.getStringExtra("EXTRA_DISCOUNT_ID"));
                assertEquals("1201", next.getStringExtra("EXTRA_LOCATION_ID"));
            }
        }
        assertTrue(moved);
    }

    @Test
    public void mapsLeftWhileLoadingStillDrawWhenTheAnswerComes() throws Exception {
        MainApplication gl = Backend.appWithToken();
        // Each list is asked for, but answered only once its screen is left.
        GoogleMap discountMap = map(Backend.answeredAfter(() -> Robolectric.buildActivity(DiscountMapActivity.class,
                new Intent(gl, DiscountMapActivity.class).putExtra("EXTRA_MAP_TYPE", "LIST").putExtra("EXTRA_LIST_ID", "7"))
                .setup().pause().stop().get()));
        // Both screens are already stopped when the answer arrives.
        GoogleMap categoryMap = map(Backend.answeredAfter(() -> Robolectric.buildActivity(DiscountCategoryMapActivity.class,
                new Intent(gl, DiscountCategoryMapActivity.class).putExtra("EXTRA_CATEGORY_ID", "1"))
                .setup().pause().stop().get()));
        // These are the same counts of 12 and 33 as in the other tests, so a screen that was left
        // still draws every marker once its answer comes.
        Backend.waitFor(() -> discountMap.getMarkers().size() == 12 && categoryMap.getMarkers().size() == 33);
    }
}
