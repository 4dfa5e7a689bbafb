package alvilin.cllpl.com.myapplication.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import alvilin.cllpl.com.myapplication.util.ServiceUtils;
import alvilin.cllpl.com.myapplication.util.SpUtil;

/**
 * Keep-alive on screen on/off: starts the location service again when it is not running, unless
 * the rider stopped it ("stop_service" "1").
 */
public class MyReceiverBh extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("1".equals(SpUtil.get("stop_service", ""))) return;
        if (!ServiceUtils.isServiceRunning(context, HouTaiSetvive.class.getName())) {
            context.startService(new Intent(context, HouTaiSetvive.class));
        }
    }
}
