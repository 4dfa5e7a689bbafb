/*
 * A sticky, started-only service that keeps one AMap client running per service instance and
 * reports fixes that move more than 20 m from the point stored under "wmxx" and "wmyy". On API 26
 * and later, onCreate makes it a foreground service. On each start, onStartCommand refreshes GPS
 * state through LocatActivityUtil. It builds the client if consent is stored, and it starts a
 * worker thread once. Every 2 s the thread retries building the client, so consent given later
 * takes effect without another start. AMapLocationLayout is synchronized and returns early once a
 * client exists. onDestroy ends the loop, releases the client and, unless "stop_service" is "1",
 * starts the service again.
 */
package alvilin.cllpl.com.myapplication.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.android.volley.DefaultRetryPolicy;

import alvilin.cllpl.com.myapplication.application.RiderApplication;
import alvilin.cllpl.com.myapplication.util.ActivityUtil;
import alvilin.cllpl.com.myapplication.util.BaseServerConfig;
import alvilin.cllpl.com.myapplication.util.CheckItudeUtils;
import alvilin.cllpl.com.myapplication.util.LocatActivityUtil;
import alvilin.cllpl.com.myapplication.util.LogUtil;
import alvilin.cllpl.com.myapplication.util.NormalPostRequest;
import alvilin.cllpl.com.myapplication.util.SpUtil;
import alvilin.cllpl.com.myapplication.util.TokenActivityUtil;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;

public class HouTaiSetvive extends Service {

    private static final String TAG = "HouTaiSetvive";
    private static final String CHANNEL_NAME = "ForegroundServiceChannel";
    private static final String CHANNEL_ID = "11111";
    /**
     * This is the loop condition of the upload thread. Only onDestroy clears it.
     */
    private boolean isrun = true;

    /**
     * It stays null until the first onStartCommand, which creates and starts the thread once per
     * service instance.
     */
    private Thread uploadGpsThread;
    private LocationManager locationManager;
    //GPS状态
    private boolean isGpsOpen;
    AMapLocationClient mLocationClient;
    AMapLocationClientOption mLocationOption;
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start the service, not bind to it.
        return null;
    }


    @Override
    public void onCreate() {
        System.out.println("onCreate invoke");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before a notification can be posted on it on API 26 and
            // later.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            // An empty notification on that channel is enough for startForeground with id 1.
            // Services launched through startForegroundService, as in onDestroy, must make this
            // call.
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID).build();
            startForeground(1, notification);
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG,"======服务起来了==========");
        LocatActivityUtil.LocatActivity(RiderApplication.getContext());
        // Both values are read right after LocatActivity runs with the application context.
        locationManager = LocatActivityUtil.lm;
        isGpsOpen = LocatActivityUtil.ok;

        //服务隐私授权
        if ("1".equals(SpUtil.get("isFuWuYinSi","0"))){
            try {
                // The first start with consent builds the client; later starts keep it.
                AMapLocationLayout();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }


        //创建上传gps坐标的线程
        if (uploadGpsThread == null) {
            // The loop calls AMapLocationLayout every 2 s. After the client exists, each call
            // returns at once, so the loop mainly waits for consent to appear.
            uploadGpsThread = new Thread(() -> {
                while (isrun) {
                    //服务隐私授权
                    if ("1".equals(SpUtil.get("isFuWuYinSi","0"))){
                        try {
                            AMapLocationLayout();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // An interrupt is only printed and the loop continues. Only isrun going
                        // false ends the thread.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            uploadGpsThread.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not read here, so a null intent on restart is harmless.
        return Service.START_STICKY;
    }


    @Override
    public void onDestroy() {

        LogUtil.i(TAG,"=================HouTaiSetvive onDestroy  111111==============");
        // The thread sees this after its current sleep and exits the loop.
        isrun = false;
        // Stopping and nulling the client releases AMap resources for this instance.
        if (mLocationClient !=null ){
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationOption = null;
            mLocationClient = null;
        }
        // SpUtil returns "" when nothing is stored, so the service restarts unless "stop_service"
        // is exactly "1". Example: "" leads to a restart, "1" does not.
        if ( SpUtil.get("stop_service","")!=null && !"1".equals(SpUtil.get("stop_service",""))){
            LogUtil.i(TAG,"=================HouTaiSetvive onDestroy 222222==============");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Here the API level decides the start call. On API 26 and later, the new
                // instance's onCreate calls startForeground as that call requires.
                startForegroundService(new Intent(this, HouTaiSetvive.class));
            }else {
                startService(new Intent(this, HouTaiSetvive.class));
            }
            super.onDestroy();
        }
    }



    /**
     * Both counters are instance fields, so a new service instance starts them at 0. The comment
     * in the listener explains how they change.
     */
    private int shu=0;
    private int flag = 0;

    /**
     * 高德定位
     */
    private synchronized void AMapLocationLayout() throws Exception {
        // One client per service instance: later start commands and the upload thread keep it.
        if (mLocationClient != null) {
            // An early return keeps the running client, so repeated calls from start commands and
            // the thread don't create a second one.
            return;
        }
        // The client is built on the application context, not on the service itself.
        mLocationClient = new AMapLocationClient(RiderApplication.getContext());
        mLocationOption = new AMapLocationClientOption();

        //设置定位模式为仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false); //可选，是否单次定位
        mLocationOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mLocationOption.setMockEnable(true); //可选，是否允许模拟位置
        mLocationOption.setInterval(5000); //可选，设置定位间隔
        //可选，设置定位请求超时时间
        mLocationOption.setHttpTimeOut(8000);
        //可选，设置是否使用缓存定位
        mLocationOption.setLocationCacheEnable(false);

        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
        //异步获取定位结果
        mLocationClient.setLocationListener(location -> {
            LogUtil.i(TAG,"更新le------"+location);
            if(location !=null ){
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    location.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                    location.getLatitude();//获取纬度
                    location.getLongitude();//获取经度
                    LogUtil.i(TAG,"更新经纬度"+"xx"+location.getLatitude()+"  yy"+location.getLongitude());
                    String xx = String.valueOf(location.getLatitude());
                    String yy = String.valueOf(location.getLongitude());
                    // When no point is stored, or CheckItudeUtils.checkItude rejects the stored
                    // pair, the fix replaces it without being uploaded, unlike the broadcast
                    // receiver.
                    if ( "".equals(Objects.requireNonNull(SpUtil.get("wmxx", ""))) ||
                            !CheckItudeUtils.checkItude(SpUtil.get("wmxx", ""),SpUtil.get("wmyy", ""))) {
                        SpUtil.put("wmxx", xx);
                        SpUtil.put("wmyy", yy);
                    }else {
                        //计算经度差值
                        float mx = Float.parseFloat(xx);
                        float my = Float.parseFloat(yy);

                        //从缓存中拿到经纬度
                        float wmxx = Float.parseFloat(SpUtil.get("wmxx", ""));
                        float wmyy = Float.parseFloat(SpUtil.get("wmyy", ""));
                        LogUtil.i(TAG, "=======xx=======" + mx + "======yy=======" + my);
                        // The distance is in metres between float copies of the new fix and the
                        // stored point, with latitude passed first.
                        float lineDistance = AMapUtils.calculateLineDistance(new LatLng(mx, my), new LatLng(wmxx, wmyy));

                        // The first comparison in a service instance only sets flag. Later fixes
                        // over 20 m from the stored point are reported and stored; those within
                        // 20 m raise shu, which wraps back to 0 on reaching 6.
                        if (flag == 0) {
                            flag = 1;

                        } else {
                            if (lineDistance > 20) {
                                // Example: with flag already 1, a fix 35 m from the stored point
                                // is uploaded and becomes the new point. A next fix 10 m away
                                // raises shu to 1.
                                uploadLocation(xx, yy);
                                SpUtil.put("wmxx", xx);
                                SpUtil.put("wmyy", yy);
                            } else {
                                shu += 1;
                                if (shu == 6) {

                                    shu = 0;
                                }
                            }
                        }
                    }

                    location.getAccuracy();//获取精度信息
                    location.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                    location.getCountry();//国家信息
                    location.getProvince();//省信息
                    location.getCity();//城市信息
                    location.getDistrict();//城区信息
                    location.getStreet();//街道信息
                    location.getStreetNum();//街道门牌号信息
                    location.getCityCode();//城市编码
                    location.getAdCode();//地区编码
                    location.getAoiName();//获取当前定位点的AOI信息
                    location.getBuildingId();//获取当前室内定位的建筑物Id
                    location.getFloor();//获取当前室内定位的楼层
                } else {
                    // A failure is only logged. The client keeps running at its 5000 ms interval,
                    // and no fallback point is stored here.
                    LogUtil.i(TAG,"location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
                    System.out.println("五秒定位失败");
                }
            }

        });
    }


    /**
     * The request matches the broadcast receiver's, plus an extra version parameter and a listener
     * that logs the reply.
     */
    private void uploadLocation(String xx,String yy){
        long unixTimestamp = System.currentTimeMillis() / 1000L;
        try{
            HashMap<String, String> params = new HashMap<>();
            String url = BaseServerConfig.CZ + "&city=" + ActivityUtil.getCity()
                    + "&xx=" + xx + "&yy=" + yy + "&edition=" + SpUtil.get("version", "")+ "&mobile=" + SpUtil.get("mobile", "")
                    + "&time=" + unixTimestamp+ "&token=" + SpUtil.get("token","") + "&token_time=" + TokenActivityUtil.Token_time(RiderApplication.getContext()) + "&imei="+ SpUtil.get("imei","") +"&version="+SpUtil.get("version", "");
            //日志中隐藏token
            LogUtil.i(TAG,"-------向后台传值-------url:" + url.replaceAll("&token=[^&]*", "&token=***"));
            NormalPostRequest normalPostRequest = new NormalPostRequest(url, response -> {
                try {
                    // getString throws JSONException when "code" is missing. That skips the log
                    // line below, and the exception is ignored.
                    response.getString("code");
                    LogUtil.i(TAG,"-------onResponse-------" + response);
                } catch (JSONException ignored) {
                }
            }, error -> {

            }, params);
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    1.0f));
            RiderApplication.getRequestQueue().add(normalPostRequest);
        }catch(Exception ignored){
        }

    }


}
