/*
 * Lets Robolectric tests answer media queries by registering this provider under
 * MediaStore.AUTHORITY. install replaces a static row and then registers the class, so values must
 * be installed before the code under test queries. query projects that row onto whatever columns
 * are requested and leaves the others null, call wraps its argument as a file URI, and the
 * remaining operations change nothing.
 */
package com.seldenix.face;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Test stand-in for the platform's media provider, which Robolectric lacks: a query gets one row
 * of the values given to install (none when none were given), and a file scan gives back the
 * scanned file's URI.
 */
public class MediaStoreStub extends ContentProvider {

    /**
     * Static so that install can fill it before Robolectric creates the provider instance; it is
     * cleared on each install, so rows never carry over from one install to the next.
     */
    private static final Map<String, Object> ROW = new HashMap<String, Object>();

    /** Registers the stub; columnsAndValues alternate a column name and its value. */
    public static void install(Object... columnsAndValues) {
        ROW.clear();
        // Reads pairs: an odd number of arguments throws ArrayIndexOutOfBoundsException, and a
        // name that is not a String throws ClassCastException.
        for (int i = 0; i < columnsAndValues.length; i += 2)
            ROW.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        // Registers the provider again on every install, so each test gets a fresh registration
        // under the media authority.
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // With no installed values the cursor has columns but no rows, so a caller's moveToFirst
        // fails.
        if (!ROW.isEmpty()) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                values[i] = ROW.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // Ignores the method name and treats arg as a file path, returning its file URI under
        // EXTRA_STREAM.
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
