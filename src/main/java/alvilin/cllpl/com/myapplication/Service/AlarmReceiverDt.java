/*
 * Handles a broadcast by taking one AMap location fix when the stored privacy consent flag is "1",
 * and then always starting HouTaiSetvive, whether or not the fix was attempted. Each fix is
 * compared with the last reported point, which SpUtil keeps under "wmxx" and "wmyy" as latitude
 * and longitude strings. HouTaiSetvive reads and writes the same keys, so both compare against one
 * shared point. A fix is sent to the server when no point is stored yet, or when it lies more than
 * 20 m from the stored point. The report is a Volley POST whose reply is ignored.
 */
package alvilin.cllpl.com.myapplication.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.android.volley.DefaultRetryPolicy;

import alvilin.cllpl.com.myapplication.application.RiderApplication;
import alvilin.cllpl.com.myapplication.util.ActivityUtil;
import alvilin.cllpl.com.myapplication.util.BaseServerConfig;
import alvilin.cllpl.com.myapplication.util.LogUtil;
import alvilin.cllpl.com.myapplication.util.NormalPostRequest;
import alvilin.cllpl.com.myapplication.util.SpUtil;
import alvilin.cllpl.com.myapplication.util.TokenActivityUtil;

import java.util.HashMap;

public class AlarmReceiverDt extends BroadcastReceiver {

    private static final String TAG = "AlarmReceiverDt";
    /**
     * Kept in a field because the location listener and uploadLocation run after onReceive has
     * returned and still need a Context.
     */
    private Context mcontext;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;


    @Override
    public void onReceive(Context context, Intent intent) {

        // This must be set before AMapLocationLayout, which builds its client from this context.
        mcontext = context;

        //服务隐私授权
        LogUtil.i(TAG,"IMEI"+SpUtil.get("isFuWuYinSi","0"));
        // A missing flag reads as "0", so without consent no location is taken, but the service
        // below is still started.
        if ("1".equals(SpUtil.get("isFuWuYinSi","0")) ){
            try {
                AMapLocationLayout();
            } catch (Exception e) {
                // A failure while building the client is rethrown unchecked, so it leaves
                // onReceive before the service start below is reached.
                throw new RuntimeException(e);
            }

        }

        // This runs on every broadcast, and repeated starts reach the service's onStartCommand
        // again.
        context.startService(new Intent(context, HouTaiSetvive.class));


    }

    /**
     * 高德定位
     */
    private void AMapLocationLayout() throws Exception {
        System.out.println("五秒执行了");
        // A new client is built per broadcast. Despite the 5000 ms interval, the listener stops and
        // destroys it after the first result, success or failure, so each broadcast handles one fix.
        mLocationClient = new AMapLocationClient(mcontext);
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false); //可选，是否单次定位
        mLocationOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mLocationOption.setMockEnable(true); //可选，是否允许模拟位置
        mLocationOption.setInterval(5000); //可选，设置定位间隔
        mLocationClient.setLocationOption(mLocationOption);
        //可选，设置定位请求超时时间
        mLocationOption.setHttpTimeOut(8000);
        //可选，设置是否使用缓存定位
        mLocationOption.setLocationCacheEnable(false);
        mLocationClient.startLocation();
        //异步获取定位结果
        mLocationClient.setLocationListener(location -> {
            if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                location.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                location.getLatitude();//获取纬度
                location.getLongitude();//获取经度
                String xx = String.valueOf(location.getLatitude());
                String yy = String.valueOf(location.getLongitude());
                System.out.println("五秒高德->经度:" + xx + "   五秒高德->纬度:" + yy);
                System.out.println("经纬度存值:"+ SpUtil.get("wmxx", ""));
                // An empty stored latitude means no point yet, so the first successful fix is
                // uploaded at once and becomes the reference point.
                if ( "".equals(SpUtil.get("wmxx","")) ){
                    uploadLocation(xx,yy);
                    SpUtil.put("wmxx", xx);
                    SpUtil.put("wmyy", yy);
                    System.out.println("经纬度存值1----wmxx-----"+xx+"----wmxx----"+xx);
                }else {
                    System.out.println("经纬度存值2");
                    //计算经度差值
                    float mx = Float.parseFloat(xx);
                    float my = Float.parseFloat(yy);
                    // Both stored strings are assumed to hold numbers. They are written only from
                    // fixes or from the fixed fallback pair below.
                    float wmxx = Float.parseFloat(SpUtil.get("wmxx", ""));
                    float wmyy = Float.parseFloat(SpUtil.get("wmyy", ""));
                    // The distance is in metres and computed from float copies of both points.
                    // LatLng takes latitude first, matching how xx and yy were read.
                    float lineDistance = AMapUtils.calculateLineDistance(new LatLng(mx, my), new LatLng(wmxx, wmyy));
                    System.out.println("经纬度差值:"+lineDistance);
                    // The test is strictly greater than, and the stored point moves only when it
                    // passes, so small drifts add up against the old point. Example: fixes at 12
                    // m, 19 m and 25 m from the stored point give uploads on the third fix only.
                    if ( lineDistance > 20){
                        System.out.println("经纬度存值3");
                        uploadLocation(xx,yy);
                        SpUtil.put("wmxx", xx);
                        // The point is stored right after the request is queued, not after the
                        // server answers, so it moves even if the upload later fails.
                        SpUtil.put("wmyy", yy);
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
                // The client is stopped and released on the first success, so its 5000 ms interval
                // never yields a second fix.
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            } else {
                // On failure with no stored pair, fixed values are stored, and the next
                // successful fix is measured against them. A stored real point stays.
                if ("".equals(SpUtil.get("wmxx", ""))) {
                    SpUtil.put("wmxx", "39.12404");
                    SpUtil.put("wmyy", "116.378537");
                }
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                LogUtil.e("AmapError","location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
                System.out.println("五秒定位失败");
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
        });
    }

    private void uploadLocation(String xx,String yy){
        // Whole seconds since the epoch, sent as the time parameter.
        long unixTimestamp = System.currentTimeMillis() / 1000L;
        try{
            HashMap<String, String> params = new HashMap<>();
            // All data travels in the query string appended to BaseServerConfig.CZ. The params map
            // stays empty.
            String url = BaseServerConfig.CZ + "&city=" + ActivityUtil.getCity()
                    + "&xx=" + xx + "&yy=" + yy + "&edition=" + SpUtil.get("version", "")+ "&mobile=" + SpUtil.get("mobile", "")
                    + "&time=" + unixTimestamp+ "&token=" + SpUtil.get("token","") + "&token_time=" + TokenActivityUtil.Token_time(mcontext) + "&imei="+ SpUtil.get("imei","");
            //日志中隐藏token
            System.out.println("2-------向后台传值-------url:" + url.replaceAll("&token=[^&]*", "&token=***"));
            NormalPostRequest normalPostRequest = new NormalPostRequest(url, response -> {
            }, error -> {

            }, params);
            // Each attempt waits 30 s, and a backoff multiplier of 1.0 keeps that timeout
            // unchanged across Volley's default retries.
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    1.0f));
            // Both listeners are empty, so the outcome is never observed. The surrounding catch
            // also swallows any failure while building the URL or request.
            RiderApplication.getRequestQueue().add(normalPostRequest);
        }catch(Exception ignored){
        }

    }

}
