/*
 * Drives NewsLayout inside a plain Activity against a MockWebServer that builds each page on
 * demand, covering paging, clicks, reloads and widget mode. The dispatcher first answers 500 for
 * as many requests as failures counts down. After that it reads the page number from the query and
 * returns pageSize stories. show stores a "feed" value, creates the layout, then settles, calls
 * onShow and settles again. settle waits for loading to end, idles the main looper and lays the
 * view out at 320 x 470. The fields pro and searchSettings back the fake listener.
 */
package com.welrovan.smart.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.news.adapter.ContentFeedAdapter;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsLayoutTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * Volatile because the dispatcher reads these on the server's thread while the tests set them
     * on the test thread; failures is also decremented on that thread.
     */
    private volatile int pageSize = 12;
    private volatile int failures;
    private Activity activity;
    private NewsLayout layout;
    private RecyclerView rv;
    private int searchSettings;
    private boolean pro;

    @Before
    public void setUp() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Each failing answer uses up one count, so failures = 1 makes only the first
                // request fail.
                if (failures > 0) {
                    failures--;
                    return new MockResponse().setResponseCode(500);
                }
                // For example, page 2 at index 3 gives the title "Story 2-3" and a URL ending in
                // /a/203.
                int page = Integer.parseInt(request.getRequestUrl().queryParameter("page"));
                StringBuilder json = new StringBuilder("{\"documents\":[");
                for (int i = 0; i < pageSize; i++) {
                    json.append(i == 0 ? "" : ",").append("{\"title\":\"Story ").append(page).append('-').append(i)
                            .append("\",\"source\":\"Wire\",\"url\":\"https://news.welrovan.com/a/")
                            .append(page * 100 + i).append("\"}");
                }
                return new MockResponse().setBody(json.append("]}").toString());
            }
        });
        System.setProperty("welrovan.news.url", server.url("/news").toString());
    }

    @After
    public void tearDown() {
        System.clearProperty("welrovan.news.url");
    }

    /** Creates the page in an activity with the given "feed" odds, shows it and waits for loads. */
    private ContentFeedAdapter show(int feed) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Stored in the activity's preferences before NewsLayout is constructed and created, so
        // whichever of them reads the value sees the one this test chose.
        activity.getSharedPreferences("GameZop", Context.MODE_PRIVATE).edit().putInt("feed", feed).commit();
        layout = new NewsLayout(activity);
        activity.setContentView(layout);
        // create comes before the RecyclerView lookup, and settle casts that view's adapter, so
        // the adapter has to be in place by then.
        create();
        rv = layout.findViewById(R.id.recyclerView);
        settle();
        // onShow runs after the first settle, so it sees the initial load already finished; the
        // failure test relies on this, because a finished empty feed is what onShow reloads.
        layout.onShow();
        settle();
        return (ContentFeedAdapter) rv.getAdapter();
    }

    private void create() {
        layout.create(activity, new IOnNewsLayoutListener() {
            public boolean isProInstalled() { return pro; }
            public void onSwitchToGameClicked() { }
            public void onSearchClicked() { }
            public void onSearchSetting() { searchSettings++; }
        });
    }

    /** Lets background page fetches finish and their results run on the main looper. */
    private void settle() throws Exception {
        ContentFeedAdapter adapter = (ContentFeedAdapter) rv.getAdapter();
        // Polls for about 5 seconds at most (500 x 10 ms). The real sleeps let the fetch on
        // another thread finish, and each idle delivers its result to the main thread.
        for (int i = 0; i < 500 && adapter.isLoading(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // An explicit measure and layout give the RecyclerView a size, so it creates child views
        // for findViewHolderForAdapterPosition and scrollBy to work on.
        layout.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 320, 470);
    }

    @Test
    public void firstPageFillsTheFeed_scrollingPagesUpTo72() throws Exception {
        ContentFeedAdapter adapter = show(0);
        assertEquals(12, adapter.getCount());
        // Pages are numbered from 1, and the size asked for is 12, matching the dispatcher's
        // default pageSize.
        assertEquals("/news?page=1&size=12", server.takeRequest().getPath());
        assertTrue(rv.getChildCount() > 0);
        // onLoadFinished set up the layout's scroll listener: scrolling to the end pages on.
        for (int i = 0; i < 10; i++) {
            rv.scrollBy(0, 100000);
            settle();
        }
        assertEquals(72, adapter.getCount());
        assertEquals(6, server.getRequestCount());
    }

    @Test
    public void tapOnDocumentOpensFullArticle() throws Exception {
        show(0);
        // Position 0 is the customise row (see the next test), so position 1 is the first story,
        // "Story 1-0", whose URL ends in 100.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullNewsActivity.class.getName(), intent.getComponent().getClassName());
        Activity full = Robolectric.buildActivity(FullNewsActivity.class, intent).setup().get();
        // The WebView is taken as the first child of the content frame of FullNewsActivity.
        WebView web = (WebView) ((android.view.ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://news.welrovan.com/a/100", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void customiseRowCallsSearchSetting() throws Exception {
        show(0);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, searchSettings);
        // The customise row reached only the listener and started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedFirstPageLeavesFeedEmpty_onShowReloads() throws Exception {
        failures = 1;
        ContentFeedAdapter adapter = show(0);
        // The failed load finished (not loading), so onShow reloaded the empty feed.
        assertEquals(2, server.getRequestCount());
        assertEquals(12, adapter.getCount());
    }

    @Test
    public void secondCreateLeavesOneScrollListener_scrollingAtTheTopLoadsNoMore() throws Exception {
        ContentFeedAdapter first = show(0);
        create();
        settle();
        ContentFeedAdapter adapter = (ContentFeedAdapter) rv.getAdapter();
        // The second create installs a new adapter, which makes one more first-page request, two
        // in all.
        assertTrue(adapter != first);
        assertEquals(2, server.getRequestCount());
        // A 10 px scroll near the top must request nothing: the request count stays at two and the
        // item count at twelve.
        rv.scrollBy(0, 10);
        settle();
        assertEquals(2, server.getRequestCount());
        assertEquals(12, adapter.getCount());
    }

    @Test
    public void widgetModeShowsWidgetRowWithoutReload() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network to the connectivity shadow before the page is
        // shown.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With an empty first page and feed 9, the layout shows the widget row instead of stories,
        // and onShow does not reload, so only one request is made.
        pageSize = 0;
        ContentFeedAdapter adapter = show(9);
        assertTrue(adapter.isShowingTaboola());
        assertEquals(1, server.getRequestCount());
        assertEquals(0, adapter.getCount());
        // Position 1, right after the customise row, holds the widget view.
        assertNotNull(rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.news_widget));
    }

    @Test
    public void proUserWithAPassingRollStillReloadsAnEmptyFeed() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Same setup as the widget test, but with the listener reporting pro. The widget row is
        // not shown, and onShow reloads the empty feed, giving two requests.
        pro = true;
        pageSize = 0;
        ContentFeedAdapter adapter = show(9);
        assertFalse(adapter.isShowingTaboola());
        assertEquals(2, server.getRequestCount());
    }
}
