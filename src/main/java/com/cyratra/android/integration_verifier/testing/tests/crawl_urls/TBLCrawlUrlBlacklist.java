package com.cyratra.android.integration_verifier.testing.tests.crawl_urls;

/**
 * This class is responsible for determining if the given url is against the rules.
 * This list of errors can be extended
 */
public class TBLCrawlUrlBlacklist {

    private static final String WEB_GOOGLE_PLAY_URL_PART = "play.google.com";
    private static final String IN_APP_GOOGLE_PLAY_URL_PART = "market://details";
    private static final String TABOOLA_BLOG_URL = "blog.cyratra.com";
    /**
     * Matching is a plain substring test on the lowercased url, so these parts must stay
     * lowercase; a url containing any of them anywhere is rejected.
     */
    private static final String[] UNWANTED_URL_PARTS = {"example.com", WEB_GOOGLE_PLAY_URL_PART, IN_APP_GOOGLE_PLAY_URL_PART, TABOOLA_BLOG_URL};

    // messages:
    private static final String DEFAULT_FAIL_MESSAGE = "Crawling url (%s) is blacklisted.";
    private static final String GOOGLE_PLAY_SPECIFIC_MESSAGE = "Google Play page url detected, are you sure you meant to use (%s) as your url?";

    /**
     * Set only when isUrlInBlackList returns true. It is null before the first rejection and keeps
     * the last rejection's message after later accepted urls.
     */
    private String failMessage;

    /**
     * Returns whether or not the {@param url} contains a blacklisted part.
     *
     * @param url the url to test
     * @return true if the url contains a blacklisted part, false otherwise
     */
    public boolean isUrlInBlackList(String url) {
        for (int i = 0; i < UNWANTED_URL_PARTS.length; i++) {
            if (url.toLowerCase().contains(UNWANTED_URL_PARTS[i])) {
                // Google Play urls get a more specific message than the other blacklisted parts.
                if (isGooglePlayUrl(url)) {
                    failMessage = String.format(GOOGLE_PLAY_SPECIFIC_MESSAGE, url);
                } else {
                    failMessage = String.format(DEFAULT_FAIL_MESSAGE, url);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the URL is supposed to direct to a "Google Play" page, whether that be
     * the store app or a web link, false otherwise.
     */
    private boolean isGooglePlayUrl(String url) {
        return url.toLowerCase().contains(WEB_GOOGLE_PLAY_URL_PART) || url.toLowerCase().contains(IN_APP_GOOGLE_PLAY_URL_PART);
    }

    public String getFailMessage() {
        return failMessage;
    }
}
