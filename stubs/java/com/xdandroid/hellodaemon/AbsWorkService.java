/*
 * Small working replacement of the HelloDaemon keep-alive library (not served here): the base of a
 * work service. Each start asks shouldStopService; to stop, it calls stopWork and cancels the
 * wake-up; to run, it calls startWork unless isWorkRunning says the work is on, and schedules the
 * wake-up alarm that restarts the service every DaemonEnv interval.
 */
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class AbsWorkService extends Service {

    public static void cancelJobAlarmSub() {
        DaemonEnv.cancelWakeUp();
    }

    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    public abstract void onServiceKilled(Intent rootIntent);

    protected int onStart(Intent intent, int flags, int startId) {
        Boolean shouldStop = shouldStopService(intent, flags, startId);
        if (shouldStop != null) {
            if (shouldStop) {
                stopWork(intent, flags, startId);
                cancelJobAlarmSub();
            } else {
                Boolean running = isWorkRunning(intent, flags, startId);
                if (running == null || !running) {
                    startWork(intent, flags, startId);
                }
                DaemonEnv.scheduleWakeUp();
            }
        }
        return START_STICKY;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return onStart(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        onStart(intent, 0, 0);
        return onBind(intent, null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onServiceKilled(rootIntent);
    }

    @Override
    public void onDestroy() {
        onServiceKilled(null);
    }
}
