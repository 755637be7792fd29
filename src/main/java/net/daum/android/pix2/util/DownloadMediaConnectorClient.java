/*
 * Requests a scan of one file through MediaScannerConnection and passes its completion to an
 * optional callback. setScanner must be given the connection before it connects, because
 * onMediaScannerConnected scans through that stored connection.
 */
package net.daum.android.pix2.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

class DownloadMediaConnectorClient implements MediaScannerConnection.MediaScannerConnectionClient {

    MediaScannerConnection mediaScannerConnection;
    String filePath;
    MediaUtils.OnScanComplete onScanComplete;

    public DownloadMediaConnectorClient(String filePath, MediaUtils.OnScanComplete onScanComplete) {
        this.filePath = filePath;
        this.onScanComplete = onScanComplete;
    }

    public void setScanner(MediaScannerConnection msc) {
        this.mediaScannerConnection = msc;
    }

    @Override
    public void onMediaScannerConnected() {
        this.mediaScannerConnection.scanFile(filePath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Completions for other paths are ignored and leave the connection open; only the matching
        // path triggers the callback and the disconnect.
        if (path.equals(this.filePath)) {
            if (onScanComplete != null) {
                onScanComplete.onScanCompleted(path, uri);
            }
            this.mediaScannerConnection.disconnect();
        }
    }
}
