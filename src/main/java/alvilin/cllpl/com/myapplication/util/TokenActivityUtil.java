/*
 * Reads the stored token time and renews the login token. TokenActivity posts the stored mobile,
 * token and imei to HQTOKEN through the application's Volley queue. On a success code, the text of
 * the reply's resultCode is parsed as an object, and its token and token_time replace the stored
 * ones for later requests to read.
 */
package alvilin.cllpl.com.myapplication.util;

import android.content.Context;
import android.util.Log;

import alvilin.cllpl.com.myapplication.application.RiderApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login token's time, and its refresh when the server answers 60001 (token expired).
 */
public class TokenActivityUtil {

    public static String Token_time(Context context) {
        // Returns "" when no token time has been stored yet.
        return SpUtil.get("token_time", "");
    }

    /** Fetches a new token from HQTOKEN and stores it with its time for the next requests. */
    public static void TokenActivity(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", SpUtil.get("mobile", ""));
        map.put("token", SpUtil.get("token", ""));
        map.put("imei", SpUtil.get("imei", ""));
        NormalPostRequest request = new NormalPostRequest(BaseServerConfig.HQTOKEN, response -> {
            try {
                if (BaseServerConfig.CODE_SUCCESS.equals(response.getString("code"))) {
                    JSONObject result = new JSONObject(response.getString("resultCode"));
                    SpUtil.put("token", result.getString("token"));
                    SpUtil.put("token_time", result.getString("token_time"));
                }
            } catch (JSONException e) {
                // A malformed reply, like a failed request, is only logged, so the old token and
                // time stay stored.
                Log.e("TokenActivityUtil", "token reply: " + e.getMessage());
            }
        }, error -> Log.e("TokenActivityUtil", "token request failed: " + error), map);
        RiderApplication.getRequestQueue().add(request);
    }
}
