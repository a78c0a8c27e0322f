package com.welrovan.smart.android.theme.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The theme catalogue: a GET of the theme server, read off the main thread; answers are handed
 * back on the main thread. The last loaded catalogue is kept for lookups by package.
 */
public class ThemeUtils {

    private static final String TAG = "ThemeUtils";
    private static final ThemeUtils INSTANCE = new ThemeUtils();

    public interface Callback<T> {
        void onResult(T result);
    }

    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "themes");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private volatile List<ThemePojo> mThemes;

    private ThemeUtils() {}

    public static ThemeUtils get() {
        return INSTANCE;
    }

    /**
     * The catalogue's address: system property welrovan.themes.url.
     */
    static String catalogueUrl() {
        return System.getProperty("welrovan.themes.url", "https://themes.welrovan.com/v1/themes.json");
    }

    /**
     * Loads the catalogue; the callback gets its themes, or an empty list when it can't be had.
     */
    public void loadThemes(Callback<List<ThemePojo>> callback) {
        mExecutor.execute(() -> {
            List<ThemePojo> themes = fetchThemes();
            mMain.post(() -> callback.onResult(themes == null ? new ArrayList<>() : themes));
        });
    }

    /**
     * The catalogue's theme of the package, else the installed app of the package as a theme,
     * else null.
     */
    public ThemePojo getThemeByPackage(Context context, String packageName) {
        List<ThemePojo> themes = mThemes;
        if (themes != null) {
            for (ThemePojo theme : themes) {
                if (theme.getPackageName().equals(packageName)) {
                    return theme;
                }
            }
        }
        AppModel app = AppModel.load(context, packageName);
        return app == null ? null : new ThemePojo(app.getLabel(), packageName, null, null);
    }

    /**
     * Finds a catalogue theme that is not installed and whose package is not in recommendedBefore;
     * the callback runs on the main thread, and not at all when there is none.
     */
    public void getRecommendTheme(Context context, List<String> recommendedBefore, Callback<ThemePojo> callback) {
        List<String> skip = new ArrayList<>(recommendedBefore);
        mExecutor.execute(() -> {
            List<ThemePojo> themes = mThemes != null ? mThemes : fetchThemes();
            if (themes == null) {
                return;
            }
            for (ThemePojo theme : themes) {
                if (!skip.contains(theme.getPackageName()) && !theme.isInstalled()) {
                    mMain.post(() -> callback.onResult(theme));
                    return;
                }
            }
        });
    }

    /**
     * Shows the placeholder, then the image at url once it has loaded (if the view still wants it).
     */
    public static void loadImage(ImageView view, String url) {
        view.setImageResource(R.drawable.theme_placeholder);
        view.setTag(R.id.theme_image_url, url);
        if (url == null) {
            return;
        }
        INSTANCE.mExecutor.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = Utilities.openUrl(url)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.w(TAG, "image " + url + ": " + e);
            }
            Bitmap loaded = bitmap;
            INSTANCE.mMain.post(() -> {
                if (loaded != null && url.equals(view.getTag(R.id.theme_image_url))) {
                    view.setImageBitmap(loaded);
                }
            });
        });
    }

    private List<ThemePojo> fetchThemes() {
        String base = catalogueUrl();
        try {
            JSONArray array = new JSONObject(Utilities.readUrl(base)).getJSONArray("themes");
            List<ThemePojo> themes = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Image paths may be relative to the catalogue.
                for (String key : new String[]{"icon", "promo"}) {
                    if (o.has(key)) {
                        o.put(key, new URL(new URL(base), o.getString(key)).toString());
                    }
                }
                themes.add(new ThemePojo(o.toString()));
            }
            mThemes = themes;
            return themes;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "catalogue " + base + ": " + e);
            return null;
        }
    }
}
