/*
 * Tracks the device and sends its coordinates to a server from one background thread. Strat starts
 * the thread once. Each pass sleeps, refreshes LocatActivityUtil's state, then calls
 * AMapLocationLayout, which builds an AMap client only on its first call, so later passes add
 * nothing. Each successful fix is compared with the last fix stored under the SpUtil keys wmxx and
 * wmyy to decide whether uploadLocation sends it. Stop ends the loop, destroys the client and
 * clears the shared instance.
 */
package alvilin.cllpl.com.myapplication.util;

import android.location.LocationManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import alvilin.cllpl.com.myapplication.application.RiderApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one background loop that periodically starts AMap location updates and uploads fixes
 * through uploadLocation.
 */
public class SendFriendMessage {

    /**
     * Stays 0 until the first fix that reaches the distance check on this object, so that fix is
     * sent whatever the distance.
     */
    private int flag = 0;
    /**
     * Counts fixes within 20 m of the previous one; on the sixth one a fix is sent and the count
     * resets. A move of more than 20 m does not reset it.
     */
    private int shu =0;
    /**
     * Written by Strat and Stop on the caller's thread and read by the worker loop, so volatile
     * makes the change visible to the loop.
     */
    private volatile boolean isRunning = false;
    private static SendFriendMessage instance;
    private SendFriendMessage(){

    }
    /**
     * Creates the object on the first call, and again after Stop has cleared it.
     */
    public static SendFriendMessage getInstance() {
        if(instance == null){
            instance = new SendFriendMessage();
        }
        return instance;
    }

    public  boolean isRunning()
    {
        return isRunning;
    }

    /**
     * A Thread can be started only once, so this guard stops a second Strat from throwing;
     * restarting after Stop needs the new object that getInstance then builds.
     */
    public  void Strat()
    {
        if (isRunning)
            return;
        isRunning = true;
        runThread.start();
    }
    public  void Stop()
    {
        isRunning = false;
        // Dropping the instance means the next getInstance builds a fresh object, with a thread
        // that has not yet been started.
        instance = null;
        // Wakes a sleeping pass, so it ends without building a client.
        runThread.interrupt();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * The loop re-checks isRunning after each pass. An interrupt from Stop during the sleep lands
     * in the catch, and the next check sees false and exits.
     */
    private  Thread runThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (isRunning)
            {
                try
                {
                    // 1,000,000 ms is about 16 min 40 s, so the first client is built that long
                    // after Strat.
                    Thread.sleep(1000000);
                    LocatActivityUtil.LocatActivity(RiderApplication.getContext());
                    locationManager = LocatActivityUtil.lm;
                    isGpsOpen = LocatActivityUtil.ok;
                    AMapLocationLayout();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * Non-null means the client is already built; AMapLocationLayout returns early, and Stop
     * destroys it.
     */
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private LocationManager locationManager;
    private boolean isGpsOpen;


    /**
     * Builds the client on the first call (later passes keep it), asking for a fix every 5 s with
     * caching off, and uploads fixes by distance and count.
     */
    private void  AMapLocationLayout(){

        System.out.println("五秒执行了");
        // Repeated passes must not create a second client, so only the first pass configures and
        // starts one.
        if (mLocationClient != null) {
            return;
        }
        //初始化定位
        mLocationClient = new AMapLocationClient(RiderApplication.getContext());
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为仅设备模式（Device_Sensors），Battery_Saving为低功耗模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiScan(true);
        mLocationOption.setMockEnable(true); //是否允许模拟位置，默认为true，允许模拟位置
        //5S
        mLocationOption.setInterval(5000);
        //设置网络请求超时时间
        mLocationOption.setHttpTimeOut(8000);
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        //异步获取定位结果
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Null fixes are ignored, and failed fixes are only logged.
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        //定位成功回调信息，设置相关消息
                        amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                        amapLocation.getLatitude();//获取纬度
                        amapLocation.getLongitude();//获取经度
                        String xx = String.valueOf(amapLocation.getLatitude());
                        String yy = String.valueOf(amapLocation.getLongitude());
                        // An empty stored latitude means no earlier fix is stored, so this fix is
                        // sent at once and stored.
                        if(!SpUtil.get("wmxx","").equals("")){
                            // If the stored pair fails CheckItudeUtils.checkItude, the fix is sent
                            // and replaces it without a distance check.
                            if(CheckItudeUtils.checkItude(SpUtil.get("wmxx",""),SpUtil.get("wmyy",""))){
                                float xxx = Float.parseFloat(xx);
                                float yyy = Float.parseFloat(yy);
                                float xx2 = Float.parseFloat(SpUtil.get("wmxx",""));
                                float yy2 = Float.parseFloat(SpUtil.get("wmyy",""));
                                Log.e("aaa","=======xx======="+ xxx +"======yy======="+yyy);
                                LatLng latLng1 = new LatLng(xxx, yyy);
                                LatLng latLng2 = new LatLng(xx2, yy2);
                                // Gives the distance in metres between this fix and the stored
                                // one.
                                float distance = AMapUtils.calculateLineDistance(latLng1, latLng2);
                                if(flag == 0){
                                    //第一次上传
                                    uploadLocation(xx,yy);
                                    flag = 1;
                                }else{
                                    // Example: with fixes every 5 s, a move of 35 m sends the fix,
                                    // while moves of 8 m add to shu and only every sixth such fix
                                    // is sent.
                                    if(distance > 20){
                                        //大于二十米
                                        uploadLocation(xx,yy);
                                    }else{
                                        shu++;
                                        //每六次定位上传一次
                                        if(shu ==6){
                                            uploadLocation(xx,yy);
                                            shu = 0;
                                        }
                                    }
                                }
                                // The stored pair is updated on every fix, not only when one is
                                // sent, so the 20 m test compares consecutive fixes rather than
                                // this fix and the last one sent.
                                SpUtil.put("wmxx",xx);
                                SpUtil.put("wmyy",yy);
                            }else{
                                uploadLocation(xx,yy);
                                SpUtil.put("wmxx",xx);
                                SpUtil.put("wmyy",yy);
                            }
                        }else{
                            uploadLocation(xx,yy);
                            SpUtil.put("wmxx",xx);
                            SpUtil.put("wmyy",yy);
                        }

                        // These getters' results are discarded; they have no effect on what is
                        // sent.
                        amapLocation.getAccuracy();//获取精度信息

                        amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                        amapLocation.getCountry();//国家信息
                        amapLocation.getProvince();//省信息
                        amapLocation.getCity();//城市信息
                        amapLocation.getDistrict();//城区信息
                        amapLocation.getStreet();//街道信息
                        amapLocation.getStreetNum();//街道门牌号信息
                        amapLocation.getCityCode();//城市编码
                        amapLocation.getAdCode();//地区编码
                        amapLocation.getAoiName();//获取当前定位点的AOI信息
                        amapLocation.getBuildingId();//获取当前室内定位的建筑物Id
                        amapLocation.getFloor();//获取当前室内定位的楼层

                    } else {
                        //定位失败
                        Log.e("aaa", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                        System.out.println("五秒定位失败");
                    }
                }
            }
        });
    }


    private void uploadLocation(String xx,String yy) {
        // Unix time in seconds, sent as the time parameter.
        long seconds = System.currentTimeMillis() / 1000;
        try {
            HashMap<String,String> hashMap = new HashMap<String, String>();
            // Every value goes into the query string appended to BaseServerConfig.CZ; the map
            // passed as the body stays empty.
            String url = BaseServerConfig.CZ+ "&city=" + ActivityUtil.getCity() +  "&xx=" + xx + "&yy=" + yy + "&edition=" + SpUtil.get("version","") + "&mobile=" + SpUtil.get("mobile","")+ "&time=" + String.valueOf(seconds) + "&token=" + SpUtil.get("token","")  + "&token_time=" + TokenActivityUtil.Token_time(RiderApplication.getContext()) + "&imei=" + SpUtil.get("imei","") + "&version=" + SpUtil.get("version","");
            Log.e("aaa","-------向后台传值-------xx:"+xx+" yy:"+yy);
            NormalPostRequest normalPostRequest = new NormalPostRequest(url,
                    new Response.Listener<JSONObject>() {
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // A reply without a code field throws JSONException, which is
                                // swallowed, so the reply is ignored.
                                String code= jsonObject.getString("code");
                                Log.e("aaa","-------onResponse-------"+jsonObject.toString());
                                if(BaseServerConfig.CODE_SUCCESS.equals(code)){

                                }
                            } catch (JSONException e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    }, hashMap);
            // Volley adds timeout times multiplier on each retry, so the first try waits 30 s and
            // the one retry waits 60 s.
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            // Queued on the app-wide Volley queue, which delivers the listeners' callbacks on the
            // main thread.
            RiderApplication.getRequestQueue().add(normalPostRequest);
        } catch (Exception e) {
        }

    }
}
