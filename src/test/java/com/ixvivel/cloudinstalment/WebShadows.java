package com.ixvivel.cloudinstalment;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

import static org.robolectric.Shadows.shadowOf;

/** What a phone's media scanner, downloads and WebView provider do, which Robolectric lacks. */
final class WebShadows {

    /** A camera intent's file:// output (app target below 30) is scanned as the intent starts: it stays. */
    @Implements(MediaStore.class)
    public static class MediaScanner extends ShadowMediaStore {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }

    /** The WebView's reading of a file chooser's answer: the picked file, none when cancelled. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class FileChooser {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // -1 is Activity.RESULT_OK. Any other code, or no data Uri, gives null, the cancelled
            // answer.
            return resultCode != -1 || data == null || data.getData() == null ? null : new Uri[] {data.getData()};
        }
    }

    /** The phone's downloads, as a file chooser offers them: a document's id is a plain number, it names no file path. */
    public static class Downloads extends ContentProvider {
        /** Puts the provider on the phone and gives one of its documents. */
        static Uri document(Context app) {
            // The provider is registered under the downloads documents authority with the
            // DocumentsContract interface filter, so its Uris count as document Uris.
            ProviderInfo provider = new ProviderInfo();
            provider.authority = "com.android.providers.downloads.documents";
            provider.packageName = app.getPackageName();
            provider.name = Downloads.class.getName();
            shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
            shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(provider.packageName, provider.name),
                    new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
            // Id "12" is a bare number and maps to no path, which is the case the failing pick
            // needs.
            return DocumentsContract.buildDocumentUri(provider.authority, "12");
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row of nulls for whatever columns are asked, so a reader finds no file path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[projection.length]);
            return cursor;
        }
        /**
         * Every document reports image/png, so a type check alone does not reject it.
         */
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
