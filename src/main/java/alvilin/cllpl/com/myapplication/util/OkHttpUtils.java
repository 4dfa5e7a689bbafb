/*
 * Sends asynchronous GET requests through one shared OkHttp client; the callback runs on an OkHttp
 * worker thread, not the main thread.
 */
package alvilin.cllpl.com.myapplication.util;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void oKHttpGet(String url, Callback callback) {
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
