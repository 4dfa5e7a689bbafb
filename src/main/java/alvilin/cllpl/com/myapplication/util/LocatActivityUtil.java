package alvilin.cllpl.com.myapplication.util;

import android.content.Context;
import android.location.LocationManager;
import android.widget.Toast;

/** Looks up the location manager and whether GPS is on; asks the rider to turn GPS on when off. */
public class LocatActivityUtil {
    public static LocationManager lm;
    public static boolean ok;

    public static void LocatActivity(Context context) {
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        ok = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!ok) {
            Toast.makeText(context, "请打开GPS定位", Toast.LENGTH_SHORT).show();
        }
    }
}
