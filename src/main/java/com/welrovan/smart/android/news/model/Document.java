package com.welrovan.smart.android.news.model;

import org.json.JSONObject;

/**
 * One news document of the news API: its title, the name of its source and the url of the full
 * article.
 */
public class Document {

    private final String title;
    private final String source;
    private final String url;

    public Document(String title, String source, String url) {
        this.title = title;
        this.source = source;
        this.url = url;
    }

    /** Reads one entry of the API's "documents" array; missing fields become empty strings. */
    public static Document fromJson(JSONObject json) {
        return new Document(json.optString("title"), json.optString("source"), json.optString("url"));
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }
}
