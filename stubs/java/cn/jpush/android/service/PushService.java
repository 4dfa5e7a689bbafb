/*
 * Stand-in for JPush's PushService (a vendor push service that needs JPush's SDK and server, not
 * served here). It only lets MyReceiver start it; it receives nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
