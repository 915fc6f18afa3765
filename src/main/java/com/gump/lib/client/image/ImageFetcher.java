package com.gump.lib.client.image;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads pictures into the app's cache.
 */
public class ImageFetcher {

    /**
     * Downloads the picture at url into a cache file named after the url and returns that file.
     */
    public static File downloadBitmap(Context context, String url) throws IOException {
        // The name comes only from the url's hash. The same url reuses and overwrites one file,
        // and urls whose hashes collide share a file.
        File file = new File(context.getCacheDir(), "img_" + Integer.toHexString(url.hashCode()));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            // Runs even when opening or copying throws; the IOException still reaches the caller.
            connection.disconnect();
        }
        return file;
    }
}
