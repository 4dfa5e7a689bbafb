/*
 * Wraps the Umeng SDK, and preInit must run before init. init records consent, starts the SDK and
 * registers for pushes; on success it stores the device token as "umengToken", and on failure it
 * only logs. Each sendNotification method picks one raw sound and hands it to notifyWithSound.
 * notifyWithSound shows the same running notification, under the one id DEFAULT_ID, with that
 * sound.
 */
package alvilin.cllpl.com.myapplication.helper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import alvilin.cllpl.com.myapplication.R;
import alvilin.cllpl.com.myapplication.util.NotificationHelper;
import alvilin.cllpl.com.myapplication.util.SpUtil;

/**
 * Umeng push: pre-initialisation, initialisation and registration (the device token is stored as
 * "umengToken" for MianHomePage.setUmeng). The vendor pushes that PushNotificationType handles
 * sound here as MyReceiver's JPush ones do.
 */
public class PushHelper {
    private static final String TAG = "PushHelper";
    private static final String APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";
    private static final String CHANNEL = "Umeng";
    /**
     * Every notification here uses this id.
     */
    private static final int DEFAULT_ID = 1;

    public static void preInit(Context context) {
        UMConfigure.preInit(context, APP_KEY, CHANNEL);
    }

    public static void init(Context context) {
        // Consent is recorded as granted first, then the SDK is started, then push registration
        // begins. umengToken stays unset until onSuccess runs.
        UMConfigure.submitPolicyGrantResult(context, true);
        UMConfigure.init(context, APP_KEY, CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, MESSAGE_SECRET);
        PushAgent.getInstance(context).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "umeng token: " + deviceToken);
                SpUtil.put("umengToken", deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
                Log.e(TAG, "umeng register failed: " + code + " " + message);
            }
        });
    }

    public static boolean isMainProcess(Context context) {
        return UMUtils.isMainProgress(context);
    }

    public static void sendNotificationToInvite(Context context) {
        notifyWithSound(context, R.raw.xinrenwu);
    }

    public static void sendNotificationToInviteqp(Context context) {
        notifyWithSound(context, R.raw.daiquhuo);
    }

    public static void sendNotificationToInvitetk(Context context) {
        notifyWithSound(context, R.raw.tuikuan);
    }

    public static void sendNotificationToTUIJIAN(Context context) {
        notifyWithSound(context, R.raw.tuijian);
    }

    public static void sendNotificationToInvitezd(Context context) {
        notifyWithSound(context, R.raw.zhuandan);
    }

    public static void sendNotificationToInvitequ(Context context) {
        notifyWithSound(context, R.raw.quxiao);
    }

    public static void sendNotificationsuperridermusic(Context context) {
        notifyWithSound(context, R.raw.superrider);
    }

    public static void sendNotificationToReminder(Context context) {
        notifyWithSound(context, R.raw.reminder);
    }

    public static void sendNotificationToInviteChuCan(Context context) {
        notifyWithSound(context, R.raw.chucan);
    }

    private static void notifyWithSound(Context context, int rawId) {
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId);
        NotificationHelper helper = new NotificationHelper(context, sound);
        // Title and text are fixed; only the sound differs between the nine callers.
        NotificationCompat.Builder builder = helper.getNotification("和易骑手", "和易骑手app正在运行", sound);
        helper.notify(DEFAULT_ID, builder);
        // When the helper holds a player, stopMediaPlayer is called once the sound finishes
        // playing.
        if (helper.mPlayer != null) {
            helper.mPlayer.setOnCompletionListener(helper::stopMediaPlayer);
        }
    }
}
