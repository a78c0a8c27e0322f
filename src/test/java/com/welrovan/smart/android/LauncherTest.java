/*
 * Boots the real Launcher activity with its news endpoint pointed at a local MockWebServer, then
 * checks what the page renders and where the listener callbacks send the user. setUp runs before
 * each test. It installs a dispatcher that returns two stories for page 1 and an empty list for
 * any other page, publishes the server URL through a system property, and stores feed 0 so the
 * page shows the feed. The first test polls the view tree until the fetched titles appear. The
 * second inspects the package manager and the intents each callback starts.
 */
package com.welrovan.smart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovan.smart.android.settings.ui.SettingsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() {
        // Every page other than 1 gets an empty document list, so the feed ends after exactly the
        // two stories of the first page.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                boolean first = "1".equals(request.getRequestUrl().queryParameter("page"));
                String docs = first ? "{\"title\":\"Rain due in the north\",\"source\":\"Daily\",\"url\":\"https://example.com/a\"},"
                        + "{\"title\":\"Markets close higher\",\"source\":\"Ledger\",\"url\":\"https://example.com/b\"}" : "";
                return new MockResponse().setBody("{\"documents\":[" + docs + "]}");
            }
        });
        // Set here, before either test builds a Launcher, so the page's fetches reach this server.
        System.setProperty("welrovan.news.url", server.url("/news").toString());
        // "feed" 0 turns the widget mode off, so the page shows the feed.
        RuntimeEnvironment.getApplication().getSharedPreferences("GameZop", Context.MODE_PRIVATE)
                .edit().putInt("feed", 0).commit();
    }

    @Test
    public void launcherStartsAsTheHostDoesAndShowsTheNewsPage() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LauncherApplication);
        // The application must register the wallpaper receiver itself at startup, before any
        // activity has been built.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof WallpaperChangedReceiver));
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        List<String> texts = new ArrayList<>();
        // The fetch runs off the main thread, so each pass sleeps for real, advances the paused
        // main looper by 50 ms and rescans the visible text. It gives up after 10 seconds and lets
        // the assertion below print whatever was collected.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            texts.clear();
            collect(launcher.getWindow().getDecorView(), texts);
            // This is the last title in the response, so its appearance means the first page has
            // been bound.
            if (texts.contains("Markets close higher")) break;
        }
        assertTrue(texts.toString(), texts.contains("Rain due in the north") && texts.contains("Markets close higher"));
    }

    @Test
    public void listenerOpensGamesSearchAndSettingsAndSeesThePro() {
        // The games URL is fixed through a property so the started intent's data can be compared
        // exactly; the property is cleared at the end of the test.
        System.setProperty("welrovan.games.url", "http://127.0.0.1:9/games.html");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertFalse(launcher.isProInstalled());
        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.welrovan.smart.android.pro";
        // isProInstalled turns from false to true once a package with the pro name is installed,
        // so the check reads the package manager each time it is called.
        shadowOf(launcher.getPackageManager()).installPackage(pro);
        assertTrue(launcher.isProInstalled());

        launcher.onSwitchToGameClicked();
        // getNextStartedActivity consumes started intents in order, so each call below checks the
        // intent from the click just before it.
        Intent games = shadowOf(launcher).getNextStartedActivity();
        assertEquals("http://127.0.0.1:9/games.html", games.getDataString());
        launcher.onSearchClicked();
        assertEquals(Intent.ACTION_WEB_SEARCH, shadowOf(launcher).getNextStartedActivity().getAction());
        launcher.onSearchSetting();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        System.clearProperty("welrovan.games.url");
    }

    /**
     * Depth-first walk that adds the text of every shown TextView, including those inside nested
     * groups. Views that are not shown are skipped, so only what a user would see is counted.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
