package alvilin.cllpl.com.myapplication.util;

import android.content.Context;

import de.greenrobot.event.EventBus;

import alvilin.cllpl.com.myapplication.MessageEvent.MessageEventTC;

/**
 * The server answered 70001 (logged in elsewhere or disabled): MianHomePage logs the rider out
 * when it receives MessageEventTC "1".
 */
public class LogUtils {
    public static void logout(Context context) {
        EventBus.getDefault().post(new MessageEventTC("1"));
    }
}
