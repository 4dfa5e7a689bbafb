/*
 * Filters and dispatches an incoming push. A push is dropped when no mobile number is stored, or
 * when isTimestampLessThanTenMinutes rejects it as stale or already seen. A "neworder" push is
 * recorded on the server before the duplicate check. A push that passes then plays the sound for
 * its type, and a dedup key is stored in ACache so the same push is not sounded twice. mContext
 * and pushOrderId are static, overwritten by each PushMessage call and read by the cache helpers,
 * so those helpers rely on PushMessage having set mContext first. Concurrent pushes share these
 * fields.
 */
package alvilin.cllpl.com.myapplication.helper;

import android.content.Context;
import android.util.Log;

import alvilin.cllpl.com.myapplication.ACache.ACache;
import alvilin.cllpl.com.myapplication.util.BaseServerConfig;
import alvilin.cllpl.com.myapplication.util.LogUtil;
import alvilin.cllpl.com.myapplication.util.OkHttpUtils;
import alvilin.cllpl.com.myapplication.util.SpUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PushNotificationType {

    static String TAG = "PushNotificationType";
    /**
     * The context is set by each PushMessage call and used by the ACache helpers.
     */
    static Context mContext;
    static String pushOrderId;

    /**
     * 推送内容处理
     * @param mContext Context
     * @param order_id 订单ID
     * @param type 推送类型
     * @param push_type   PUSH类型
     * @param manufacturer  门店
     * @param mOrderId  覆盖消息
     * @param timestamp  推送时间戳
     */
    public static void PushMessage(Context mContext,String order_id,String type,String push_type,String manufacturer,String mOrderId,String timestamp){

        PushNotificationType.mContext = mContext;

        //订单号
        pushOrderId = "Push_" + mOrderId + "_" + order_id + "_" + timestamp;

        //拦截未登录推送
        if ("".equals(SpUtil.get("mobile","")) ){
            LogUtil.i(TAG,"未登录拦截推送");
            return;
        }
        //拦截超时推送
        if (!PushNotificationType.isTimestampLessThanTenMinutes(timestamp,mOrderId)){
            LogUtil.i(TAG,"PushDemo  "+manufacturer+"   推送超时");
            return;
        }

        LogUtil.i(TAG,"PushDemo ++ +++" + pushOrderId);
        //超级骑手推送订单记录
        if (type.equals("neworder")){
            superRiderPush(order_id,manufacturer);
        }
        //查询推送订单ID
        if (!isCacheValueNull(pushOrderId)){
            return;
        }

        //切换推送
        switch(type){

            case "neworder": //新订单瓦片云
                //声音推送
                PushHelper.sendNotificationsuperridermusic(mContext);
                Log.e(TAG, "PushDemo: "+ manufacturer+"新订单响了order");
                break;

            case "dingdan": //订单  task
                //声音推送
                PushHelper.sendNotificationToInvite(mContext);
                // The "dingdan" and "tjd" types also report the order through ordinaryRider after
                // the sound.
                ordinaryRider(order_id);  //普通骑手推送广播
                break;

            case "tjd": //推荐订单  order
                //声音推送
                Log.e(TAG, "PushDemo: "+ manufacturer+"响了Tjd");
                PushHelper.sendNotificationToTUIJIAN(mContext);
                ordinaryRider(order_id);  //普通骑手推送广播
                break;

            case "zd": //抢单成功
                //声音推送
                PushHelper.sendNotificationToInvitezd(mContext);
                break;

            case "qxzd": //取消抢单
                //声音推送
                PushHelper.sendNotificationToInvitequ(mContext);
                break;

            case "riderCD": //提醒
                //声音推送
                PushHelper.sendNotificationToReminder(mContext);
                break;

            case "khtk": //客户退款
                //声音推送
                PushHelper.sendNotificationToInvitetk(mContext);
                break;

            case "xtzp": //系统转派
                //声音推送
                PushHelper.sendNotificationToInviteqp(mContext);
                break;

            case "chucan": //重派
                //声音推送
                PushHelper.sendNotificationToInviteChuCan(mContext);
                break;
        }


        Log.e(TAG, "PushDemo: " + manufacturer + "响了" + type);
        //新订单消息保存
        putCacheValue(pushOrderId, order_id);
    }


    /**
     * 查询推送订单号
     * @param mOrderId
     * @return
     */
    private static boolean isCacheValueNull(String mOrderId){
        // A null result covers both a key never stored and one whose lifetime has run out.
        return ACache.get(mContext).getAsString(mOrderId) == null;
    }

    /**
     * 保存订单号
     * @param mOrderId
     * @param order_id
     */
    private static void putCacheValue(String mOrderId,String order_id){
        ACache.get(mContext).put(mOrderId,order_id,50000);
    }

    /**
     * 记录最后推送时间
     * @param mOrderId
     * @param time
     */
    private static void putCache(String mOrderId,String time){
        ACache.get(mContext).put(mOrderId,time,5);
    }


    /**
     * 普通骑手接单（新订单推送后的一起上报）
     * @param order_id  订单ID
     */
    public static void ordinaryRider(String order_id){
        // The order id is URL-encoded. The rider id from SpUtil is appended as stored.
        String url = BaseServerConfig.Limit
                + "&orderId=" + encodeParam(order_id)+ "&riderId=" +SpUtil.get("id","");
        LogUtil.i(TAG, "PushStatus："+url);
        OkHttpUtils.oKHttpGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    LogUtil.i(TAG, "PushStatus: 完成");
                } else {
                    LogUtil.w(TAG, "PushStatus: 失败");
                }
            }
        });
    }


    /**
     * 记录超级骑手推送订单
     * @param order_id
     * @param push_type
     */
    public static void superRiderPush(String order_id,String push_type){
        // The second argument is sent as the manufacturer parameter. PushMessage passes its
        // manufacturer value here.
        String url = "http://push.example/backstageimportant/Important/HcOrderController/setPushNotificationRecord"
                + "?&orderId=" + encodeParam(order_id) + "&riderId=" + SpUtil.get("id", "")
                + "&city=" + SpUtil.get("city","")+ "&super_rider=" + SpUtil.get("0","")
                + "&name=" + SpUtil.get("name","") + "&manufacturer=" + encodeParam(push_type);
        LogUtil.i(TAG, "记录超级骑手："+url);
        OkHttpUtils.oKHttpGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    LogUtil.i(TAG, "记录超级骑手: 完成");
                } else {
                    LogUtil.w(TAG, "记录超级骑手骑手: 失败");
                }
            }
        });
    }


    /**
     * URL参数编码
     * @param value 参数值
     * @return 编码后的参数值
     */
    private static String encodeParam(String value) {
        if (value == null) {
            // A null value becomes the text "null" in the URL.
            return String.valueOf(value);
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java platforms, so this fallback returns the raw value
            // only in theory.
            return value;
        }
    }


    /**
     * 校验当前时间与推送时间的时间差是否小于十分钟
     * @param timestamp 推送时间
     * @return true:小于十分钟   false:不小于十分钟或已处理过
     */
    public static boolean isTimestampLessThanTenMinutes(String timestamp,String mOrderId) {
        // An empty timestamp passes without caching anything, so the only later guard is the dedup
        // key in PushMessage.
        if ("".equals(timestamp)){
            return true;
        }
        // When mOrderId has no entry yet, it is cached first, so a repeat arriving within the
        // short lifetime takes the false branch. The timestamp must be numeric milliseconds, or
        // parseLong throws out of PushMessage.
        if (isCacheValueNull(mOrderId)){
            putCache(mOrderId,timestamp);
            Long time = Long.parseLong(timestamp);
            Long currentTimeMillis = System.currentTimeMillis(); // 获取当前时间戳

            long timeDifferenceMillis = currentTimeMillis - time; // 计算时间差，单位为毫秒

            long tenMinutesInMillis = 10 * 60 * 1000; // 十分钟的毫秒数

            // Example: now is 1,000,000 ms and the push time is 500,000 ms, so the difference of
            // 500,000 is below 600,000 and the push is accepted.
            return timeDifferenceMillis < tenMinutesInMillis; // 判断时间差是否小于十分钟
        }else {
            return false;
        }
    }



}
