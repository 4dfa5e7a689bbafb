/*
 * Runs a periodic job on top of AbsWorkService. startWork subscribes to a 5-second RxJava
 * interval, and each tick reads the coordinates stored under "wmxx"/"wmyy", the keys Myservices
 * writes, and uploads them only when they exist and CheckItudeUtils.checkItude returns false. The
 * static flag and disposable are shared with the base class through isWorkRunning and
 * shouldStopService. Stopping goes through stopService, which sets the flag and disposes the
 * subscription.
 */
package alvilin.cllpl.com.myapplication.Service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.android.volley.DefaultRetryPolicy;
import com.xdandroid.hellodaemon.AbsWorkService;

import alvilin.cllpl.com.myapplication.application.RiderApplication;
import alvilin.cllpl.com.myapplication.util.ActivityUtil;
import alvilin.cllpl.com.myapplication.util.BaseServerConfig;
import alvilin.cllpl.com.myapplication.util.CheckItudeUtils;
import alvilin.cllpl.com.myapplication.util.NormalPostRequest;
import alvilin.cllpl.com.myapplication.util.SpUtil;
import alvilin.cllpl.com.myapplication.util.TokenActivityUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * 工作服务的实现类
 */
public class TraceServiceImpl extends AbsWorkService {
    //是否 任务完成, 不再需要服务运行?
    public static boolean sShouldStopService;
    /**
     * Static so stopService can cancel the work without an instance. isWorkRunning treats non-null
     * and not disposed as running.
     */
    public static Disposable sDisposable;
    private final int num=0;
    private AMapLocationClientOption mLocationOption;
    //- 声明mlocationClient对象
    private AMapLocationClient mLocationClient;
    private Timer timer;
    private int flag=0;
    private int sameLocationCount = 0;

    /**
     * The flag is set before disposing, so shouldStopService already answers true once the job
     * ends. Disposing also runs the doOnDispose hook, so cancelJobAlarmSub runs twice on this
     * path.
     */
    public static void stopService() {
        //我们现在不再需要服务运行了, 将标志位置为 true
        sShouldStopService = true;
        //取消对任务的订阅
        if (sDisposable != null) sDisposable.dispose();
        //取消 Job / Alarm / Subscription
        cancelJobAlarmSub();
    }

    /**
     * 任务是否正在运行?
     * @return 任务正在运行, true; 任务当前不在运行, false; 无法判断, 什么也不做, null.
     */
    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        //若还没有取消订阅, 就说明任务仍在运行.
        return sDisposable != null && !sDisposable.isDisposed();
    }


    /**
     * 是否 任务完成, 不再需要服务运行?
     * @return 应当停止服务, true; 应当启动服务, false; 无法判断, 什么也不做, null.
     */
    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        // Auto-boxed from the static boolean, so this never returns null.
        return sShouldStopService;
    }

    /**
     * 服务被杀死时调用.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onServiceKilled(Intent rootIntent) {
        System.out.println("保存数据到磁盘。");
    }

    /**
     * 任务主体方法, 内部执行任务
     */
    @SuppressLint("CheckResult")
    @Override
    public void startWork(Intent intent, int flags, int startId) {
        //以定时 5 秒为例
        sDisposable = Observable.interval(5, TimeUnit.SECONDS)
                //取消任务时取消 Job / Alarm / Subscription
                .doOnDispose(AbsWorkService::cancelJobAlarmSub)
                .subscribe(count -> {
                    Log.e("aaa", " 每 5 秒采集一次数据... count = " + count);
                    if(num==0){
                        // An empty stored point or a passing checkItude does nothing. Only a
                        // failing check uploads, and the same stored point is sent again on every
                        // tick until it changes. That is 12 uploads per minute.
                        if(Objects.requireNonNull(SpUtil.get("wmxx", "")).equals("")){
                        }else {
                            if(CheckItudeUtils.checkItude(SpUtil.get("wmxx",""),SpUtil.get("wmyy",""))){
                            }else {
                                // 上传接口
                                String wmxx= SpUtil.get("wmxx","");
                                String wmyy= SpUtil.get("wmyy","");
                                Log.e("aaa","-----------XX"+wmxx+"YY"+wmyy);
                                uploadLocation(wmxx,wmyy);
                            }
                        }
                    }

                });
    }

    // 切记!!! 当任务完成时, 一定要取消订阅, 否则这个服务将会一直运行.
    @SuppressLint("CheckResult")
    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        stopService();
    }

    /**
     * Builds the same query-string request as Myservices.uploadLocation: seconds timestamp, empty
     * map, responses only logged, errors and exceptions dropped, and a 30 s timeout with one
     * retry.
     */
    private void uploadLocation(final String xx, final String yy) {
        final long time = System.currentTimeMillis()/1000;
        try {
            Map<String,String> map = new HashMap<>();
            StringBuilder url= new StringBuilder();
            url.append("&city=").append(ActivityUtil.getCity()).append("&xx=").append(xx)
                    .append("&yy=").append(yy).append("&edition=").append(SpUtil.get("version",""))
                    .append("&mobile=").append(SpUtil.get("mobile","")).append("&time=").append(time)
                    .append("&token=").append(SpUtil.get("token", "")).append("&token_time=").append(TokenActivityUtil.Token_time(RiderApplication.getContext()))
                    .append("&imei=").append(SpUtil.get("imei", "")).append("&version=").append(SpUtil.get("version", ""));
            Log.e("aaa", "3-------向后台传值-------url:" + BaseServerConfig.CZ);
            NormalPostRequest normalPostRequest = new NormalPostRequest(
                    BaseServerConfig.CZ+url, response -> {
                try {
                    response.getString("code");
                    Log.e("aaa", "-------onResponse-------" + response);
                } catch (JSONException e) {
                }

            }, error -> {

            }, map);
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RiderApplication.getRequestQueue().add(normalPostRequest);

        }catch (Exception ignored){

        }

    }

    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return null;
    }
}
