/*
 * A content provider that serves files from the static dir by the last segment of the URI,
 * reporting each as text/plain with that segment as its display name, so the app's picker handling
 * reads and writes real files. Insert, delete and update change nothing and return null or 0.
 */
package com.valvirel.watasiha.normalmemo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stands for the documents that the system's picker hands back: content://docs/NAME is the file
 * NAME in dir. A name starting with "unreadable" can't be opened.
 */
public class DocumentsForTests extends ContentProvider {
    /**
     * Set by BackupTest before each test; openFile resolves names against it, so it must be set
     * before the first open.
     */
    static File dir;

    static Uri uri(String name) {
        return Uri.parse("content://docs/" + name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Always one row in one column, the display name taken from the last path segment,
        // whatever projection was asked for.
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
        cursor.addRow(new Object[] {uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Names starting with "unreadable" throw FileNotFoundException before the disk is touched,
        // which gives the import its error path.
        if (uri.getLastPathSegment().startsWith("unreadable")) {
            throw new FileNotFoundException(uri.toString());
        }
        // The mode string is turned into flags by parseMode; a "w" mode also creates and
        // truncates, so an export writes a new file into dir.
        return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "text/plain";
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
