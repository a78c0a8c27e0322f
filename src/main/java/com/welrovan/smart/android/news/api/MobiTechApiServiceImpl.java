package com.welrovan.smart.android.news.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.news.model.Document;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the news API: GET <welrovan.news.url>?page=N&size=M answers
 * {"documents":[{"title","source","url"}, ...]}, an empty array past the end.
 */
public class MobiTechApiServiceImpl {

    /** System property holding the news API address; read only here. */
    public static final String URL_PROPERTY = "welrovan.news.url";
    public static final String DEFAULT_URL = "https://api.mobitech.io/v1/news";

    private static final String TAG = "MobiTechApi";

    public interface OnDocumentsListener {
        /** Called on the main thread with the page's documents, or null when the fetch failed. */
        void onDocuments(List<Document> documents);
    }

    public static boolean isNetworkAvailable(Context context) {
        return Utilities.isNetworkAvailable(context);
    }

    /**
     * Fetches one page (from 1) on a background thread and hands the result to the listener on the
     * main thread.
     */
    public static void getDocuments(final int page, final int size, final OnDocumentsListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Document> result = null;
                try {
                    result = fetch(page, size);
                } catch (Exception e) {
                    android.util.Log.w(TAG, "news page " + page + " failed: " + e);
                }
                final List<Document> documents = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDocuments(documents);
                    }
                });
            }
        }, "news-page-" + page).start();
    }

    private static List<Document> fetch(int page, int size) throws Exception {
        String body = Utilities.readUrl(System.getProperty(URL_PROPERTY, DEFAULT_URL) + "?page=" + page + "&size=" + size);
        JSONArray array = new JSONObject(body).optJSONArray("documents");
        List<Document> documents = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            documents.add(Document.fromJson(array.getJSONObject(i)));
        }
        return documents;
    }
}
