/*
 * Posts a type, value and id to CZ, together with the stored mobile and token, through the
 * application's Volley queue. The reply and any failure are only logged under the type. A missing
 * mobile or token is sent as an empty string.
 */
package alvilin.cllpl.com.myapplication.util;

import android.content.Context;
import android.util.Log;

import alvilin.cllpl.com.myapplication.application.RiderApplication;

import java.util.HashMap;
import java.util.Map;

/** Posts a value of the rider's to CZ together with the rider's mobile and token. */
public class Valueutil {
    public static void requestDataCZ(Context context, String type, String value, String id) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("value", value);
        map.put("id", id);
        map.put("mobile", SpUtil.get("mobile", ""));
        map.put("token", SpUtil.get("token", ""));
        RiderApplication.getRequestQueue().add(new NormalPostRequest(BaseServerConfig.CZ,
                response -> Log.i("Valueutil", type + ": " + response),
                error -> Log.w("Valueutil", type + " failed: " + error), map));
    }
}
