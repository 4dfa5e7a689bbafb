/*
 * Loads a remote image into an ImageView. The placeholder is set at once. A new thread for each
 * call then downloads and decodes the image, with 10-second connect and read timeouts. The result
 * is posted back to the main thread, the only thread that touches the view.
 */
package com.common.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Shows loadingRes, loads the image at url off the main thread, then shows it, or failRes. */
public class BitmapHelp {
    public static void displayOnImageView(Context context, ImageView imageView, String url, int loadingRes, int failRes) {
        imageView.setImageResource(loadingRes);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Only a 200 reply is decoded. Any other status, an exception, or a stream that
                // BitmapFactory cannot decode leaves bitmap null, and failRes is shown.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
                connection.disconnect();
            } catch (Exception ignored) {
            }
            // The lambda needs an effectively final copy of the reassigned bitmap.
            Bitmap loaded = bitmap;
            main.post(() -> {
                if (loaded != null) {
                    imageView.setImageBitmap(loaded);
                } else {
                    imageView.setImageResource(failRes);
                }
            });
        }).start();
    }
}
