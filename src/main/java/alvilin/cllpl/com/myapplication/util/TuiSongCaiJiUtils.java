/*
 * Posts a title and content to XHTCZ, together with the stored mobile and version and the current
 * city, through the application's Volley queue. The reply and any failure are only logged under
 * the title, so the caller gets no result back.
 */
package alvilin.cllpl.com.myapplication.util;

import android.content.Context;
import android.util.Log;

import alvilin.cllpl.com.myapplication.application.RiderApplication;

import java.util.HashMap;
import java.util.Map;

/** Reports what the rider received or looked at to the information endpoint XHTCZ. */
public class TuiSongCaiJiUtils {
    public static void requestTuiSong(Context context, String title, String content) {
        Map<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("content", content);
        map.put("mobile", SpUtil.get("mobile", ""));
        map.put("city", ActivityUtil.getCity());
        map.put("version", SpUtil.get("version", ""));
        RiderApplication.getRequestQueue().add(new NormalPostRequest(BaseServerConfig.XHTCZ,
                response -> Log.i("TuiSongCaiJiUtils", title + ": " + response),
                error -> Log.w("TuiSongCaiJiUtils", title + " failed: " + error), map));
    }
}
