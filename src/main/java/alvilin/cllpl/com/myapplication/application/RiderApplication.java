/*
 * Sets up process-wide state at startup and, only when the stored consent flag equals "1", starts
 * the tracing service and the third-party SDKs. onCreate fills the static context, the main-thread
 * handler and the Volley queue before it calls onSdk, because every SDK call reads mContext. Other
 * classes then reach these objects through the static getters, for example getRequestQueue for
 * network requests.
 */
package alvilin.cllpl.com.myapplication.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.heytap.msp.push.HeytapPushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.xdandroid.hellodaemon.DaemonEnv;

import alvilin.cllpl.com.myapplication.Service.TraceServiceImpl;
import alvilin.cllpl.com.myapplication.helper.PushHelper;
import alvilin.cllpl.com.myapplication.util.SpUtil;

public class RiderApplication extends Application {
    /**
     * These static fields are set once in onCreate and are null until then, so the getters only
     * return usable values after the application has been created.
     */
    private static RiderApplication instance;
    private static Context mContext;
    private static Handler mMainThreadHandler;

    private static RequestQueue mRequestQueue;


    public static void onSdk(){

        // The flag defaults to "0", so when nothing is stored, none of the services or SDKs below
        // are started.
        String isFuWuYinSi = SpUtil.get("isFuWuYinSi", "0");
        boolean agreed = isFuWuYinSi.equals("1");
        Log.e("eee", isFuWuYinSi + "onCreate-agreed :" + agreed);
        if (agreed) {
            DaemonEnv.initialize(mContext, TraceServiceImpl.class, 360000);

            TraceServiceImpl.sShouldStopService = false;
            DaemonEnv.startServiceMayBind(TraceServiceImpl.class);
            // AMap is told about the privacy status before any location use, because that SDK will
            // not create location clients until it has been told.
            AMapLocationClient.updatePrivacyShow(mContext,true,true);
            AMapLocationClient.updatePrivacyAgree(mContext,true);
            Log.e("eee", "onSdk-注册和初始化 ");

            QbSdk.PreInitCallback cb=new QbSdk.PreInitCallback(){
                @Override
                public void onViewInitFinished(boolean b) {
                    Log.d("eee", " onViewInitFinished is " + b);
                }
                @Override
                public void onCoreInitFinished() {
                }
            };

            QbSdk.initX5Environment(mContext,cb);
            
            // preInit runs on the calling thread, and the full init follows in initPushSDK.
            PushHelper.preInit(mContext);
            initPushSDK();
            initVivoPush(mContext);
            HeytapPushManager.init(mContext, true);
            CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID", false);
        }
        
        
    }

    /**
     * Runs the full push init on a new thread, and only in the main process, so the app's other
     * processes skip it.
     */
    private static void initPushSDK() {
        if (PushHelper.isMainProcess(mContext)) {
            new Thread(() -> {
                PushHelper.init(mContext);
            }).start();
        }
    }

    public static void initVivoPush(Context context){
        // A failed initialize is rethrown as an unchecked exception, so it escapes onSdk and, at
        // startup, onCreate.
        try {
            PushClient.getInstance(context).initialize();
        } catch (VivoPushException e) {
            throw new RuntimeException(e);
        }
        PushClient.getInstance(context).turnOnPush(i -> {
            // A result of 0 is treated as success, and only then is the alias bound, using the
            // stored mobile number or an empty string if none is stored.
            if (i == 0){
                Log.e("wwwww1", "打开推送服务成功" + PushClient.getInstance(context).getRegId());
                PushClient.getInstance(context.getApplicationContext()).bindAlias(SpUtil.get("mobile", ""), i1 -> Log.e("NPL", "WWWWWWWWWWWW"+ i1));
            }else {
                Log.e("NPL", "打开推送服务失败" + i);
            }
        });
    }

    public static RiderApplication getInstance() {
        return instance;
    }
    public static Context getContext(){
        return mContext;
    }
    public Handler getMainThreadHandler(){
        return mMainThreadHandler;
    }

    public static RequestQueue getRequestQueue(){
        return mRequestQueue;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mContext = this;
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mRequestQueue = Volley.newRequestQueue(this);
        
        onSdk();
        
    }
}
