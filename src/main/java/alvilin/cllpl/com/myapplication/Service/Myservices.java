/*
 * Keeps a foreground service alive with a looping audio clip, takes continuous AMap location
 * fixes, and posts selected fixes to the server. onCreate posts the notification and prepares the
 * player. Each onStartCommand starts playback, copies GPS state from LocatActivityUtil and calls
 * AMapLocationLayout, which schedules the next alarm and builds the location client only once. The
 * listener compares each fix with the previous one stored under "wmxx"/"wmyy" in SpUtil and
 * decides whether uploadLocation sends it. onDestroy stops audio and location, then may start this
 * service or HouTaiSetvive again.
 */
package alvilin.cllpl.com.myapplication.Service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.android.volley.DefaultRetryPolicy;

import alvilin.cllpl.com.myapplication.R;
import alvilin.cllpl.com.myapplication.application.RiderApplication;
import alvilin.cllpl.com.myapplication.util.ActivityUtil;
import alvilin.cllpl.com.myapplication.util.BaseServerConfig;
import alvilin.cllpl.com.myapplication.util.CheckItudeUtils;
import alvilin.cllpl.com.myapplication.util.LocatActivityUtil;
import alvilin.cllpl.com.myapplication.util.NormalPostRequest;
import alvilin.cllpl.com.myapplication.util.SpUtil;
import alvilin.cllpl.com.myapplication.util.TokenActivityUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

public class Myservices extends Service {
    private static final String TAG = "Myservices";
    /**
     * Overwritten from LocatActivityUtil.ok on every start command.
     */
    private boolean isGpsOpen;
    public String message;
    /**
     * use the foreground service to keep the process alive
     **/
    public static final int NOTICE_ID = 100;
    private LocationManager locationManager;
    //- 声明mlocationClient对象
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Assigned at the end of onCreate, so getInstance returns null until the first onCreate has
     * finished.
     */
    private static Myservices instance;
    private MediaPlayer mMediaPlayer;
    /**
     * Stays 0 until the first fix that reaches the distance branch has been uploaded; after that
     * the 20 m and count rules apply.
     */
    private int flag=0;
    /**
     * Counts fixes that moved 20 m or less; only the count-triggered upload resets it, so a move
     * over 20 m leaves it unchanged.
     */
    private int sameLocationCount = 0;

    public static synchronized Myservices getInstance() {
        return instance;
    }

    private static void setInstance(Myservices instance) {
        Myservices.instance = instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //利用builder创建
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.ic_launcher);

            //设置状态栏显示的通知文本提示
            builder.setContentTitle("KeepAppAlive");
            //设置通知栏显示内容
            builder.setContentText("DaemonService is runing...");
            // 通过builder.build()方法生成Notification对象，并发送通知,id=100
            startForeground(NOTICE_ID, builder.build());
        } else {
            startForeground(NOTICE_ID, new Notification());
        }

        // MediaPlayer.create returns null when it cannot prepare the resource, which is why
        // startPlayMusic and stopPlayMusic check for null.
        mMediaPlayer = MediaPlayer.create(getApplicationContext(),R.raw.wu);
        // 循环播放
        mMediaPlayer.setLooping(true);
        setInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("aaa","启动services");
        //播放语音
        startPlayMusic();
        Log.e("aaa","======服务起来了==========");
        // Runs before the two static fields are read, so they reflect this start.
        LocatActivityUtil.LocatActivity(RiderApplication.getContext());
        this.locationManager = LocatActivityUtil.lm;
        this.isGpsOpen = LocatActivityUtil.ok;
        // Anything AMapLocationLayout throws, such as a failure in the client constructor, is
        // rethrown unchecked and ends the start command with a crash.
        try {
            AMapLocationLayout();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // START_STICKY lets the system recreate the service after it is killed and call
        // onStartCommand again with a null intent. The intent is never read here.
        return START_STICKY;
    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only cancels on API 18+, the same versions that got the built notification in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationManager systemService = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            systemService.cancel(NOTICE_ID);
        }
        Log.d(TAG, "DaemonService---->onDestroy，前台service被杀死");
        //停止音频
        stopPlayMusic();
        // Android 10 以下重启自己
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Android 10 the service starts itself again from its own onDestroy.
            startService(new Intent(getApplicationContext(), Myservices.class));
        }
        Log.e("aaa","=================HouTaiSetvive onDestroy  111111==============");
        //关闭高德的定位，否则异常关闭service时定位没有关闭
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            //销毁定位客户端之后，若要重新开启定位请重新New一个AMapLocationClient对象
            mLocationClient = null;
            mLocationOption = null;
        }
        //如果不是主动退出
        String stopservice=SpUtil.get("stop_service","");
        if(stopservice!=null){
            if(!stopservice.equals("1")){
                Log.e("aaa","=================HouTaiSetvive onDestroy 222222==============");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(this, HouTaiSetvive.class));
                }else{
                    startService(new Intent(this, HouTaiSetvive.class));
                }
                super.onDestroy();
            }
        }

    }

    //启动音频
    private void startPlayMusic() {
        if (mMediaPlayer != null) {
            Log.e(TAG,"启动后台播放音乐");
            // 启动
            mMediaPlayer.start();
        }
    }
    //关闭音频
    private void stopPlayMusic() {
        if (mMediaPlayer != null) {
            Log.e(TAG,"关闭后台播放音乐");
            // 停止
            mMediaPlayer.stop();
            // After release the player cannot be started again. A new one only comes from the next
            // onCreate.
            mMediaPlayer.release();
        }
    }


    /**
     * startAlarm sends this service a start command after one minute. That call comes back here,
     * sets the next alarm and keeps the running client, so the chain repeats about once a minute.
     */
    private void AMapLocationLayout() throws Exception {
        // Scheduled before the early return, so every start command, including the ones the alarm
        // itself sends, books the next alarm.
        startAlarm();
        System.out.println("五秒执行了");
        if (mLocationClient != null) {
            return;
        }
        //初始化定位
        mLocationClient = new AMapLocationClient(RiderApplication.getContext());
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors );
        //返回地址信息
        mLocationOption.setNeedAddress(true);
        //持续定位
        mLocationOption.setOnceLocation(false);
        //强制刷新WIFI
        mLocationOption.setWifiScan(true);
        //允许模拟位置
        mLocationOption.setMockEnable(true);
        //定位间隔5秒
        mLocationOption.setInterval(5000);
        //网络请求超时时间8秒
        mLocationOption.setHttpTimeOut(8000);
        //关闭定位缓存
        mLocationOption.setLocationCacheEnable(false);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        //异步获取定位结果
        mLocationClient.setLocationListener(location -> {
            // Upload rule. With no stored point, upload. If checkItude rejects the stored point,
            // upload. Otherwise the first fix uploads, and later ones upload when they move more
            // than 20 m or on every sixth small move. At the 5000 ms interval, a rider standing
            // still is uploaded about every 30 s (6 × 5 s).
            if (location != null) {
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    //定位来源
                    location.getLocationType();
                    //获取纬度
                    location.getLatitude();
                    //获取经度
                    location.getLongitude();
                    final String xx = String.valueOf(location.getLatitude());
                    final String yy = String.valueOf(location.getLongitude());
                    // requireNonNull throws if SpUtil.get returns null. An empty string means no
                    // earlier fix has been stored.
                    if(Objects.requireNonNull(SpUtil.get("wmxx", "")).equals("")){
                        uploadLocation(xx, yy);
                        SpUtil.put("wmxx", xx);
                        SpUtil.put("wmyy", yy);
                    }else {
                        if(CheckItudeUtils.checkItude(SpUtil.get("wmxx",""),SpUtil.get("wmyy",""))){
                            float realxx= Float.parseFloat(xx);
                            float realyy = Float.parseFloat(yy);
                            float oldxx=Float.parseFloat(SpUtil.get("wmxx",""));
                            float oldyy = Float.parseFloat(SpUtil.get("wmyy",""));
                            Log.e("aaa","=======xx======="+realxx+"======yy======="+realyy);
                            //获取两点坐标距离
                            float distanceBetween = AMapUtils.calculateLineDistance(new LatLng(realxx,realyy),new LatLng(oldxx,oldyy));
                            //第一次上传时
                            if(flag==0){
                                uploadLocation(xx,yy);
                                flag=1;
                            }else {
                                //大于20米需要上传
                                if(distanceBetween>20) {
                                    uploadLocation(xx,yy);
                                }else {
                                    //不超过20米时累计到6次再上传
                                    sameLocationCount ++;
                                    if(sameLocationCount==6){
                                        uploadLocation(xx,yy);
                                        sameLocationCount=0;
                                    }
                                }
                            }
                            // The stored point is replaced after every fix, uploaded or not, so
                            // distance is measured from the previous fix. Example: drifting 5 m
                            // per fix never exceeds 20 m, so only every sixth fix is sent.
                            SpUtil.put("wmxx", xx);
                            SpUtil.put("wmyy", yy);

                        }else {
                            // 上传接口
                            uploadLocation(xx,yy);
                            SpUtil.put("wmxx", xx);
                            SpUtil.put("wmyy", yy);
                        }
                    }

                    //获取精度信息
                    location.getAccuracy();
                    //获取地址
                    location.getAddress();
                    //国家信息
                    location.getCountry();
                    //省信息
                    location.getProvince();
                    //城市信息
                    location.getCity();
                    //城区信息
                    location.getDistrict();
                    //街道信息
                    location.getStreet();
                    //街道门牌号信息
                    location.getStreetNum();
                    //城市编码
                    location.getCityCode();
                    //地区编码
                    location.getAdCode();
                    //获取当前定位点的AOI信息
                    location.getAoiName();
                    //获取当前室内定位的建筑物Id
                    location.getBuildingId();
                    //获取当前室内定位的楼层
                    location.getFloor();

                }else{
                    //display error info
                    Log.e("aaa","location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                    // On error nothing is stored and flag and sameLocationCount stay unchanged.
                    System.out.println("五秒定位失败"  );
                }

            }
        });
    }

    private void uploadLocation(final String xx, final String yy) {
        // Seconds since the epoch, sent as the time parameter.
        final long time = System.currentTimeMillis()/1000;
        try {
            Map<String,String> map = new HashMap<>();
            StringBuilder url= new StringBuilder();
            // Every value goes into a query string starting with "&" that is appended to
            // BaseServerConfig.CZ. The map passed to the request stays empty.
            url.append("&city=").append(ActivityUtil.getCity()).append("&xx=").append(xx)
            .append("&yy=").append(yy).append("&edition=").append(SpUtil.get("version",""))
                    .append("&mobile=").append(SpUtil.get("mobile","")).append("&time=").append(time)
            .append("&token=").append(SpUtil.get("token", "")).append("&token_time=").append(TokenActivityUtil.Token_time(RiderApplication.getContext()))
             .append("&imei=").append(SpUtil.get("imei", "")).append("&version=").append(SpUtil.get("version", ""));
            Log.e("aaa", "1-------向后台传值-------url:" + BaseServerConfig.CZ);
            NormalPostRequest normalPostRequest = new NormalPostRequest(
                    BaseServerConfig.CZ+url, response -> {
                // The response only has its "code" read and is logged. Parse errors and request
                // errors are dropped, so a failed upload is neither retried here nor recorded.
                try {
                    response.getString("code");
                    Log.e("aaa", "-------onResponse-------" + response);
                } catch (JSONException e) {
                }

            }, error -> {

            }, map);
            // 30 s timeout with one retry. Volley's default backoff multiplier of 1 makes the
            // retry wait 30 + 30 × 1 = 60 s.
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RiderApplication.getRequestQueue().add(normalPostRequest);

        }catch (Exception e){

        }

    }

    public void startAlarm() {
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT and the same intent means each call replaces the
        // pending alarm rather than adding another.
        PendingIntent pendingIntent
                = PendingIntent.getService(this, 0, new Intent(this, Myservices.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // 1 × 60 × 1000 = 60000 ms from now, in wall-clock time to match RTC_WAKEUP.
        long triggerAtTime = System.currentTimeMillis() + 1 * 60 * 1000;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6+ this variant also fires in Doze. From KitKat, plain set may be
            // deferred, hence setExact there.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        }
    }



}
