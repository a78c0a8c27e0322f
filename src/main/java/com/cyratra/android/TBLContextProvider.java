package com.cyratra.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Declared in the host's manifest so that the system creates it when the process starts, before
 * the Application's onCreate: it hands the application Context to the SDK, whose init takes none.
 * It serves no data.
 */
public class TBLContextProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        Taboola.getTaboolaImpl().setApplicationContext(getContext().getApplicationContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
