package com.ixvivel.cloudinstalment;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/** What a phone's media scanner and WebView provider do, which Robolectric lacks. */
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
            return resultCode != -1 || data == null || data.getData() == null ? null : new Uri[] {data.getData()};
        }
    }
}
