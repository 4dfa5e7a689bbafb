/*
 * Checks whether a service with a given fully qualified class name is among the running services
 * that ActivityManager reports.
 */
package alvilin.cllpl.com.myapplication.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtils {
    public static Boolean isServiceRunning( Context mContext, String className) {
        Boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 entries are returned, so a service beyond them is not found.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        // An empty list returns false at once.
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // Needs an exact match of the full class name.
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
