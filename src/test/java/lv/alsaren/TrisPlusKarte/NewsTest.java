/*
 * Tests open the news list from the home screen's news button and compare its rows with JSON
 * fetched straight from /api/news/. One test opens the first item and checks its title, author,
 * date, HTML content and image. The other checks that only stopping at the last row loads more,
 * and that the pages together give every server id once, in server order. Robolectric's main
 * looper runs nothing by itself, so each step idles it, and image loading needs the clock moved
 * forward.
 */
package lv.alsaren.TrisPlusKarte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lv.alsaren.TrisPlusKarte.model.NewsItem;

/** Job 15: the news list from api_root2, its paging, and one news item. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Needs a token, or home sends the click elsewhere; it returns once the first page of 20 rows
     * is there and the looper has run.
     */
    private static NewsListActivity openFromHome() throws Exception {
        Backend.appWithToken();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.but_news).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class, next).setup().get();
        ListView lv = news.findViewById(R.id.lv_list);
        Backend.waitFor(() -> lv.getCount() == 20);
        shadowOf(Looper.getMainLooper()).idle();
        return news;
    }

    /** Scrolls the real list to its last row and lets the scrolling stop there. */
    private static void scrollToEnd(NewsListActivity news) {
        ListView lv = news.findViewById(R.id.lv_list);
        // Robolectric delivers no scroll state by itself, so the listener is then called with IDLE
        // as if a user's scroll had stopped on the last row.
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Characters 0-4 give the year, 5-7 the month and 8-10 the day, so a pub_date beginning
     * yyyy-MM-dd becomes dd.MM.yyyy, the form the screens show.
     */
    private static String ddMMyyyy(String pubDate) {
        return pubDate.substring(8, 10) + "." + pubDate.substring(5, 7) + "." + pubDate.substring(0, 4);
    }

    @Test
    public void newsListShowsItemsAndOpensOne() throws Exception {
        NewsListActivity news = openFromHome();
        // limit=1 and offset=0 fetch the item the list should begin with.
        JSONArray server = new JSONArray(Backend.get("/api/news/?limit=1&offset=0"));
        ListView lv = news.findViewById(R.id.lv_list);
        View row = lv.getChildAt(0);
        assertEquals(server.getJSONObject(0).getString("title"), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(ddMMyyyy(server.getJSONObject(0).getString("pub_date")),
                ((TextView) row.findViewById(R.id.tv_pubdate)).getText().toString());
        // A loaded image comes as Picasso's own drawable (the error image is a plain resource).
        ImageView rowImage = row.findViewById(R.id.iv_image);
        // Each check moves the clock 250 ms; the drawable class is matched by its simple name.
        Backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return rowImage.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });

        shadowOf(lv).performItemClick(0);
        Intent next = shadowOf(news).getNextStartedActivity();
        NewsItemActivity item = Robolectric.buildActivity(NewsItemActivity.class, next).setup().get();
        assertEquals(server.getJSONObject(0).getString("title"), ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(server.getJSONObject(0).getString("author_username"),
                ((TextView) item.findViewById(R.id.tv_author_username)).getText().toString());
        assertEquals(ddMMyyyy(server.getJSONObject(0).getString("pub_date")),
                ((TextView) item.findViewById(R.id.tv_pub_date)).getText().toString());
        WebView wv = item.findViewById(R.id.wv_content);
        // The loaded HTML ends with the item's content, whatever the screen puts before it.
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.endsWith(server.getJSONObject(0).getString("content")));
        ImageView iv = item.findViewById(R.id.iv_image);
        // Picasso hands its result on after a delay on its own thread: the clock has to move.
        Backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The loaded image has been scaled to the screen's width in pixels.
            return iv.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == item.getResources().getDisplayMetrics().widthPixels;
        });
    }

    @Test
    public void pagingFollowsWithNoneSkippedOrRepeatedOnlyAtTheEnd() throws Exception {
        NewsListActivity news = openFromHome();
        ListView lv = news.findViewById(R.id.lv_list);
        // Stopping anywhere but at the last row loads nothing.
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, lv.getCount());

        // All ids in server order, the list the paged rows must equal.
        JSONArray all = new JSONArray(Backend.get("/api/news/?limit=100&offset=0"));
        scrollToEnd(news);
        // After the first end-scroll, waits until the list holds at least as many rows as the
        // server returns.
        Backend.waitFor(() -> lv.getCount() >= all.length());
        // A second stop at the true end must add no repeated rows, which the ordered id comparison
        // below would show.
        scrollToEnd(news);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) ids.add(((NewsItem) lv.getItemAtPosition(i)).getItem_id());
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) expected.add(all.getJSONObject(i).getInt("id"));
        assertEquals(expected, ids);
    }
}
