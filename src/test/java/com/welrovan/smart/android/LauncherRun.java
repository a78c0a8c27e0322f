package com.welrovan.smart.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyratra.android.TBLContextProvider;
import com.welrovan.smart.android.news.adapter.ContentFeedAdapter;
import com.welrovan.smart.android.settings.ui.SettingsActivity;
import com.welrovan.smart.android.settings.ui.ThemesActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The start (not a test): runs the app in Robolectric as the host starts it, against the stub
 * server on 127.0.0.1, and prints what the news page shows; then opens ThemesActivity (a launcher
 * entry of its own) and SettingsActivity (from the Launcher's search settings) and prints their
 * titles. Run: mvn -B -q test -Dtest=LauncherRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class LauncherRun {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            server.pointSettingsHere();
            // The host creates the manifest's providers when the process starts; Robolectric doesn't.
            Robolectric.setupContentProvider(TBLContextProvider.class, "com.welrovan.smart.android.tblcontextprovider");
            // "feed" 0 turns the widget mode off, so the page shows the news feed.
            RuntimeEnvironment.getApplication().getSharedPreferences("GameZop", Context.MODE_PRIVATE)
                    .edit().putInt("feed", 0).commit();
            System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
            System.out.println("News from " + server.url("/news"));

            Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
            RecyclerView list = launcher.findViewById(R.id.recyclerView);
            ContentFeedAdapter feed = (ContentFeedAdapter) list.getAdapter();
            for (long end = System.currentTimeMillis() + 15000; (feed.getCount() == 0 || feed.isLoading())
                    && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            System.out.println("== Launcher: the news page shows (" + feed.getCount() + " documents loaded)");
            print(launcher.getWindow().getDecorView());

            Activity themes = Robolectric.buildActivity(ThemesActivity.class).setup().get();
            System.out.println("== ThemesActivity opened: " + themes.getTitle());
            launcher.onSearchSetting();
            Intent settings = shadowOf(launcher).getNextStartedActivity();
            System.out.println("== SettingsActivity opened: "
                    + Robolectric.buildActivity(SettingsActivity.class, settings).setup().get().getTitle());
        } finally {
            server.stop();
        }
    }

    private static void print(View v) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
