package alvilin.cllpl.com.myapplication.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import alvilin.cllpl.com.myapplication.R;
import alvilin.cllpl.com.myapplication.application.RiderApplication;

public class ActivityUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The rider server root (setting server_root); BaseServerConfig's paths are relative to it. */
    public static String getServerRoot() {
        return RiderApplication.getContext().getString(R.string.server_root);
    }

    /** The root of the server's images (setting image_root). */
    public static String getImageRoot() {
        return RiderApplication.getContext().getString(R.string.image_root);
    }

    /** The rider's city as stored at login; every request sends it as "city". */
    public static String getCity() {
        return SpUtil.get("city", "");
    }
}
