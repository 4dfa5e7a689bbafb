/*
 * Handles JPush broadcasts by first making sure the push service is running, then branching on the
 * intent action. Notification broadcasts carry a JSON extra whose type field, from 1 to 8, picks a
 * raw sound resource and one of the sendNotification helpers. Each helper builds a notification
 * through NotificationHelper and posts it with the same id. Types 1, 2, 4 and 5 also post EventBus
 * events and report the push through TuiSongCaiJiUtils with the order id taken from msg. Only type
 * 2 chains playback: when its sound finishes, the handler stops that player and plays the voice
 * clip named by addExtra.
 */
package alvilin.cllpl.com.myapplication.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.service.PushService;

import de.greenrobot.event.EventBus;

import alvilin.cllpl.com.myapplication.MessageEvent.MessageEventDQH;
import alvilin.cllpl.com.myapplication.MessageEvent.MessageEventQD;
import alvilin.cllpl.com.myapplication.MessageEvent.MessageEventXRW;
import alvilin.cllpl.com.myapplication.MessageEvent.MessageEventZNYY;
import alvilin.cllpl.com.myapplication.R;
import alvilin.cllpl.com.myapplication.util.NotificationHelper;
import alvilin.cllpl.com.myapplication.util.Player;
import alvilin.cllpl.com.myapplication.util.ServiceUtils;
import alvilin.cllpl.com.myapplication.util.SpUtil;
import alvilin.cllpl.com.myapplication.util.ToastCommom;
import alvilin.cllpl.com.myapplication.util.TuiSongCaiJiUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    /**
     * Every helper passes this same id to NotificationHelper.notify, whatever the notification
     * type.
     */
    private static final  int DEFAULT_ID=1;
    /**
     * Last msg field read from a notification extra. The order id is split out of it on the colon.
     */
    private String msg;
    private Player player;
    private NotificationHelper mNotificationHelper;

    /**
     * Path of the voice clip the handler plays after the type 2 sound. It is set only when an
     * extra has both addExtra and msg, so otherwise it keeps its earlier value in this instance.
     */
    private  String yuyin_url = "";
    /**
     * Handles only what == 1 messages, which come from the completion listener in
     * sendNotificationToInviteqp with the finished MediaPlayer as obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1)
            {
                try{
                    //注意这里需要进行转换工作
                    MediaPlayer mMediaPlayer= (MediaPlayer) msg.obj;
                    Log.e("aaa","=====handleMessage=======" + mMediaPlayer);
                    // The notification sound is stopped before the voice clip starts, so the two
                    // do not overlap.
                    mNotificationHelper.stopMediaPlayer(mMediaPlayer);

                    // A voice clip started by an earlier message is stopped before a new Player
                    // replaces the field. Otherwise the old one would keep playing with no
                    // reference left to stop it.
                    if(player != null){
                        player.stop();
                    }

                    Log.e("aaa", "----语音订单url 1------" + yuyin_url);

                    // The three checks skip a null path, a blank one, and the literal text null,
                    // such as a JSON null read with getString. In each of those cases only the
                    // notification sound is stopped.
                    if (yuyin_url != null) {
                        Log.e("aaa", "----语音订单url 2------" + yuyin_url);
                        if (!yuyin_url.trim().equals("")) {
                            Log.e("aaa", "----语音订单url 3------" + yuyin_url);
                            if (!"null".equals(yuyin_url.trim())) {
                                Log.e("aaa", "----语音订单url 4------" + yuyin_url);
                                player = new Player();
                                // The stored path is appended to a fixed base address, so addExtra
                                // must hold a path starting where that base ends.
                                player.playUrl("http://audio-cdn.example" + yuyin_url);
                                Log.e("aaa", "----语音订单url 5------" + yuyin_url);
                                player.onCompletion(player.mediaPlayer);
                            }
                        }
                    }
                }catch (Exception e)
                {
                    Log.e("aaa", "=========Handler Exception=========" + e.getMessage());
                }

            }
        }
    };


    /**
     * Second colon-separated piece of msg. It keeps the previous value when a new msg has no
     * usable second piece.
     */
    private String orderId = "";

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));


        // The check runs for every action, before the dispatch below. The service is started only
        // when ServiceUtils reports that no service with that class name is running.
        Intent serBackGround = new Intent(context, PushService.class);
        boolean ishas = ServiceUtils.isServiceRunning(context, "cn.jpush.android.service.PushService");
        Log.e("aaa", "-------------PushService是否开启-------------------=" + ishas);
        if (!ishas) {
            //开启后台服务
            context.startService(serBackGround);
        }
        Log.e("aaa", "-------------极光推送-------------------");

        // A registration broadcast only logs the id and does nothing else.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            // A custom message is shown as a toast, and 3000 is passed on to ToastCommom as its
            // duration.
            ToastCommom.ToastShow(context, bundle.getString("cn.jpush.android.MESSAGE"), 3000);

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            Log.e("aaa", "=========推送消息=======" + extras + "----message---------" + bundle.getString("cn.jpush.android.MESSAGE"));


            try {

                // A malformed extra or a missing type field throws JSONException here, so no
                // sound, event or report happens for that notification.
                JSONObject jsonObject = new JSONObject(extras);
                String type = jsonObject.getString("type");

                Log.e("aaa", "type===++++" + type);
                Log.e("aaa", "是否有字段======" + jsonObject.has("addExtra"));
                // Both fields must be present. If either is missing, yuyin_url and orderId stay as
                // they were before.
                if (jsonObject.has("addExtra")  && jsonObject.has("msg")) {

                    yuyin_url = jsonObject.getString("addExtra");
                    msg = jsonObject.getString("msg");

                    if (msg.contains(":")) {
                        // Example: "abc:123" gives orderId "123", and "a:b:c" gives "b". For
                        // "abc:", split drops the trailing empty string, so the length is 1 and
                        // orderId stays unchanged.
                        String [] msgArray = msg.split(":");
                        if (msgArray.length >= 2) {
                            orderId = msgArray[1];
                        }
                    }
                }
                Log.e("aaa", "======yuyin_url=====" + yuyin_url + "-----orderId----******" + orderId);

                // The type is compared as text. A value outside "1" to "8" plays nothing and posts
                // no event, but the notification id is still read and logged.
                if (type.equals("1")) {
                    sendNotificationToInvite(context);
                    //发送事件通知
                    MessageEventXRW mec = new MessageEventXRW("1");
                    EventBus.getDefault().post(mec);

                    // This reports the order id parsed from msg, which may be left over from an
                    // earlier notification.
                    TuiSongCaiJiUtils.requestTuiSong(context, "jpush-新任务", orderId);

                } else if (type.equals("2")) {
                    // This is the only branch whose sound is followed by the addExtra voice clip.
                    sendNotificationToInviteqp(context);

                    //发送事件通知
                    MessageEventDQH mdqh = new MessageEventDQH("1");
                    EventBus.getDefault().post(mdqh);

                    TuiSongCaiJiUtils.requestTuiSong(context, "jpush-待取货", orderId);

                } else if (type.equals("3")) {
                    sendNotificationToInvitetk(context);
                } else if (type.equals("4")) {
                    sendNotificationToTUIJIAN(context);

                    // Type 4 also requires title and orderId fields. If either is missing, the
                    // exception skips the stored values, both events and the report, although the
                    // sound has already started.
                    String title = jsonObject.getString("title");
                    String recommendOrderId = jsonObject.getString("orderId");
                    // Both values are stored through SpUtil under the keys title and orderId.
                    SpUtil.put("title", title);
                    SpUtil.put("orderId", recommendOrderId);


                    //发送事件通知
                    MessageEventQD mec = new MessageEventQD("1");
                    EventBus.getDefault().post(mec);


                    // Type 4 posts two separate events, MessageEventQD and then MessageEventZNYY.
                    MessageEventZNYY mesz = new MessageEventZNYY("1");
                    EventBus.getDefault().post(mesz);

                    // The report uses the msg-derived orderId, not the recommendOrderId just read
                    // and stored.
                    TuiSongCaiJiUtils.requestTuiSong(context, "jpush-推荐单", orderId);

                } else if (type.equals("5")) {
                    sendNotificationToInvitezd(context);

                    MessageEventXRW mec = new MessageEventXRW("1");
                    EventBus.getDefault().post(mec);

                    TuiSongCaiJiUtils.requestTuiSong(context, "jpush-转单", orderId);

                } else if (type.equals("6")) {

                    sendNotificationToInvitequ(context);


                } else if (type.equals("7")) {
                    sendNotificationTokouRenminbi(context);
                } else if (type.equals("8")) {

                    sendNotificationsuperridermusic(context);
                }


                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                // Bundle.getInt returns 0 when the key is absent.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            } catch (JSONException e) {
                Log.e("aaa", "------极光推送 11111111-------" + e.getMessage());
            }

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");


        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to "+connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Each sound helper follows the same steps. It builds a resource URI for one raw sound and
     * replaces mNotificationHelper with a new helper around it. It then posts the notification
     * and, if the helper exposes a player, sets a listener that stops that player when playback
     * ends.
     */
    private void sendNotificationTokouRenminbi(Context context) {
        Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.kourenminbi);
        mNotificationHelper = new NotificationHelper(context,alarmSound);
        NotificationCompat.Builder nb = mNotificationHelper.getNotification("和易骑手", "和易骑手app正在运行", alarmSound);
        mNotificationHelper.notify(DEFAULT_ID,nb);
        // When mPlayer is null, the notification is still posted, but no completion listener is
        // set.
        if(mNotificationHelper!=null&&mNotificationHelper.mPlayer!=null){
            mNotificationHelper.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The listener reads the mNotificationHelper field at completion time. If a
                    // later notification has replaced the field by then, the newer helper is the
                    // one asked to stop this player.
                    mNotificationHelper.stopMediaPlayer(mediaPlayer);
                }
            });
        }
    }


    /**
     * Used for type 8, with the superrider sound.
     */
    private void sendNotificationsuperridermusic(Context context){
        Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.superrider);
        mNotificationHelper = new NotificationHelper(context,alarmSound);
        NotificationCompat.Builder nb = mNotificationHelper.getNotification("和易骑手", "和易骑手app正在运行", alarmSound);
        mNotificationHelper.notify(DEFAULT_ID, nb);
        if (mNotificationHelper != null && mNotificationHelper.mPlayer != null) {
            mNotificationHelper.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mNotificationHelper.stopMediaPlayer(mediaPlayer);
                }
            });
        }
    }


    /**
     * Used for type 6, with the quxiao sound, and posts no events.
     */
    private void sendNotificationToInvitequ(Context context) {
        Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.quxiao);
        mNotificationHelper = new NotificationHelper(context,alarmSound);
        NotificationCompat.Builder nb = mNotificationHelper.getNotification("和易骑手", "和易骑手app正在运行", alarmSound);
        mNotificationHelper.notify(DEFAULT_ID, nb);
        if (mNotificationHelper != null && mNotificationHelper.mPlayer != null) {
            mNotificationHelper.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mNotificationHelper.stopMediaPlayer(mediaPlayer);
                }
            });
        }
    }

    /*******
     * 推荐单   通知
     *
     * @param context
     */
    public void sendNotificationToTUIJIAN(Context context) {
        // Used for type 4, with the tuijian sound. The caller reads the stored title and orderId
        // fields only after this returns.
        Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.tuijian);
        mNotificationHelper = new NotificationHelper(context, alarmSound);
        NotificationCompat.Builder nb = mNotificationHelper.getNotification("和易骑手", "和易骑手app正在运行", alarmSound);
        mNotificationHelper.notify(DEFAULT_ID,nb);
        if(mNotificationHelper!=null&&mNotificationHelper.mPlayer!=null){
            mNotificationHelper.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mNotificationHelper.stopMediaPlayer(mediaPlayer);
                }
            });
        }
    }


    /*******
     * 新任务   通知
     *
     * @param context
     */
    public void sendNotificationToInvite(Context context) {
        // Used for types 1 and handles the xinrenwu sound.
        Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.xinrenwu);
        mNotificationHelper = new NotificationHelper(context,alarmSound);
        NotificationCompat.Builder nb = mNotificationHelper.getNotification("和易骑手", "和易骑手app正在运行", alarmSound);
        mNotificationHelper.notify(DEFAULT_ID,nb);
        if(mNotificationHelper!=null&&mNotificationHelper.mPlayer!=null){
            mNotificationHelper.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mNotificationHelper.stopMediaPlayer(mediaPlayer);
                }
            });
        }
    }


    /**
     *
     * 转单   通知
     */
    public void sendNotificationToInvitezd(Context context) {

        // Used for type 5, with the zhuandan sound.
        Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.zhuandan);
        mNotificationHelper = new NotificationHelper(context,alarmSound);
        NotificationCompat.Builder nb = mNotificationHelper.getNotification("和易骑手", "和易骑手app正在运行", alarmSound);
        mNotificationHelper.notify(DEFAULT_ID,nb);
        if(mNotificationHelper!=null&&mNotificationHelper.mPlayer!=null){
            mNotificationHelper.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mNotificationHelper.stopMediaPlayer(mediaPlayer);
                }
            });
        }


    }

    /*******
     * 待取货   通知
     *
     * @param context
     */
    public void sendNotificationToInviteqp(Context context) {
        // Unlike the other helpers, the whole body is inside a try, so a failure building or
        // posting this notification is only logged.
        try {

            Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.daiquhuo);
            mNotificationHelper = new NotificationHelper(context,alarmSound);
            NotificationCompat.Builder nb = mNotificationHelper.getNotification("和易骑手", "和易骑手app正在运行", alarmSound);
            mNotificationHelper.notify(DEFAULT_ID, nb);
            if (mNotificationHelper != null && mNotificationHelper.mPlayer != null) {
                Log.e("aaa", "========mNotificationHelper MediaPlayer=======" + mNotificationHelper.mPlayer);
                mNotificationHelper.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {

                        Log.e("aaa", "=====MediaPlayer=======" + mediaPlayer);

                        // stop this sound and play the voice order on the handler
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = mediaPlayer;
                        handler.sendMessage(message);
                    }
                });
            }
        } catch (Exception e) {
            Log.e("aaa", "========sendNotificationToInviteqp Exception======" + e.getMessage());
        }
    }


    public void sendNotificationToInvitetk(Context context) {
        // Used for type 3, with the tuikuan sound, and posts no events or reports.
        Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.tuikuan);
        mNotificationHelper = new NotificationHelper(context,alarmSound);
        NotificationCompat.Builder nb = mNotificationHelper.getNotification("和易骑手", "和易骑手app正在运行", alarmSound);
        mNotificationHelper.notify(DEFAULT_ID,nb);
        if(mNotificationHelper!=null&&mNotificationHelper.mPlayer!=null){
            mNotificationHelper.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mNotificationHelper.stopMediaPlayer(mediaPlayer);
                }
            });
        }
    }


    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Picks the getter by key: getInt for the notification id, getBoolean for the connection
        // flag, and getString for other keys. The JSON extra is expanded into one entry per field.
        // Entries are appended with no separator. For example, an extra of {"type":"1"} adds
        // "key:cn.jpush.android.EXTRA, value: [type - 1]".
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("key:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("key:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or absent extra adds nothing to the result and only logs an info line.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("key:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // A malformed extra adds nothing, and the other keys are still printed.
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("key:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
