/*
 * Small working replacement of the HelloDaemon keep-alive library (not served here): remembers
 * the work service and its wake-up interval, starts services, and owns the wake-up alarm that
 * AbsWorkService schedules and cancels.
 */
package com.xdandroid.hellodaemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

public final class DaemonEnv {
    static Context sApp;
    static Class<? extends AbsWorkService> sServiceClass;
    static int sWakeUpInterval;
    static boolean sInitialized;

    private DaemonEnv() {
    }

    public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass, Integer wakeUpInterval) {
        sApp = app.getApplicationContext();
        sServiceClass = serviceClass;
        if (wakeUpInterval != null) sWakeUpInterval = wakeUpInterval;
        sInitialized = true;
    }

    /** Starts the service once initialize has run; before that it does nothing. */
    public static void startServiceMayBind(Class<? extends Service> serviceClass) {
        if (!sInitialized) return;
        sApp.startService(new Intent(sApp, serviceClass));
    }

    static void scheduleWakeUp() {
        if (!sInitialized || sWakeUpInterval <= 0) return;
        AlarmManager am = (AlarmManager) sApp.getSystemService(Context.ALARM_SERVICE);
        long first = System.currentTimeMillis() + sWakeUpInterval;
        am.setRepeating(AlarmManager.RTC_WAKEUP, first, sWakeUpInterval, wakeUpIntent());
    }

    static void cancelWakeUp() {
        if (!sInitialized) return;
        AlarmManager am = (AlarmManager) sApp.getSystemService(Context.ALARM_SERVICE);
        am.cancel(wakeUpIntent());
    }

    private static PendingIntent wakeUpIntent() {
        return PendingIntent.getService(sApp, 1, new Intent(sApp, sServiceClass),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
