/*
 * Small stream helpers: one opens a file on disk, one opens a bundled asset, and close shuts
 * either down without letting an IOException escape. Streams returned here belong to the caller,
 * who closes them, usually with close in a finally block.
 */
package net.daum.android.pix2.util;

import android.content.Context;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /**
     * Opens a local image file by its path.
     */
    public static InputStream getInputStream(Context context, String path) throws IOException {
        // A missing file throws FileNotFoundException, which is an IOException.
        return new FileInputStream(path);
    }

    /**
     * Opens a file under the app's assets, e.g. "template/1280/heart.png".
     */
    public static InputStream getInputStreamFromAsset(Context context, String assetPath) throws IOException {
        return context.getAssets().open(assetPath);
    }

    /**
     * Closes quietly; null is ignored, so it can run in any finally block.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
