/*
 * Links saved images to the system media store. refreshSDCard asks the media scanner to index one
 * file and reports back through OnScanComplete. getPath maps an image uri back to a file path or a
 * remote address.
 */
package net.daum.android.pix2.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaUtils {

    /**
     * Reports the scanned file and its media store uri; both are null when saving failed.
     */
    public interface OnScanComplete {
        void onScanCompleted(String path, Uri uri);
    }

    /**
     * Scans one file into the media store. The callback may be null and arrives off the UI thread.
     */
    public static void refreshSDCard(Context context, String filePath, OnScanComplete onScanComplete) {
        DownloadMediaConnectorClient client = new DownloadMediaConnectorClient(filePath, onScanComplete);
        MediaScannerConnection msc = new MediaScannerConnection(context, client);
        // The client needs the connection before it comes up.
        client.setScanner(msc);
        // connect() returns at once and the service answers through client's callbacks later, so
        // refreshSDCard never waits for the scan.
        msc.connect();
    }

    /**
     * A file uri gives its path and a media store uri its row's _data. A provider that holds the
     * image remotely names it in the last path segment ("https://..."), which is returned as is.
     * Anything else gives null.
     */
    public static String getPath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // A null scheme also ends up here and gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.startsWith("http")) {
            return last;
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(index);
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }
}
