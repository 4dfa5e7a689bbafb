/*
 * Shows a dialog asking to ignore battery optimisation, unless the app already does. reason is
 * spliced into the message after 为了, and 确定 opens the system request screen for this package.
 */
package alvilin.cllpl.com.myapplication.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/** Guides the rider to put the app on the battery-optimisation whitelist, so it keeps running. */
public class IntentWrapper {
    public static void whiteListMatters(Activity activity, String reason) {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager skips this check, so the dialog still shows.
        if (pm != null && pm.isIgnoringBatteryOptimizations(activity.getPackageName())) {
            return;
        }
        // 取消 only dismisses the dialog. Nothing is remembered, so the next call asks again.
        new AlertDialog.Builder(activity)
                .setTitle("需要忽略电池优化")
                .setMessage("为了" + reason + "，请在接下来的界面中允许本应用忽略电池优化。")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                                Uri.parse("package:" + activity.getPackageName()))))
                .show();
    }
}
