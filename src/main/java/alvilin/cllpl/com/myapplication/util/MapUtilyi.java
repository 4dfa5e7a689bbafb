/*
 * Requests one AMap location fix on the main thread. Only when the fix succeeds does it pass the
 * listener a map with "mCurrentLantitude" and "mCurrentLongitude" as Double values. A failed fix,
 * or a client that cannot be created, is only logged, so in those cases the listener is never
 * called.
 */
package alvilin.cllpl.com.myapplication.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

import java.util.HashMap;

/** Takes one AMap fix and hands its latitude and longitude to the listener. */
public class MapUtilyi {
    public interface OnLocationListener {
        void onLocation(HashMap<String, Object> map);
    }

    public static void getAddress(Context context, OnLocationListener listener) {
        // the client delivers on the thread that made it: the main one
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                AMapLocationClient client = new AMapLocationClient(context.getApplicationContext());
                AMapLocationClientOption option = new AMapLocationClientOption();
                // One fix per request; each call builds a fresh client.
                option.setOnceLocation(true);
                client.setLocationOption(option);
                client.setLocationListener(location -> {
                    // The client is stopped and destroyed before the result is handled, so each
                    // call's client lives only until its first callback.
                    client.stopLocation();
                    client.onDestroy();
                    if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("mCurrentLantitude", location.getLatitude());
                        map.put("mCurrentLongitude", location.getLongitude());
                        listener.onLocation(map);
                    } else {
                        Log.e("MapUtilyi", "location failed: " + (location == null ? "null" : location.getErrorInfo()));
                    }
                });
                client.startLocation();
            } catch (Exception e) {
                Log.e("MapUtilyi", "location client: " + e.getMessage());
            }
        });
    }
}
