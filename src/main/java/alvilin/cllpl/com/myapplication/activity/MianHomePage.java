/*
 * The rider's home screen: a side drawer with the rider's profile and a delivery on/off switch,
 * plus a tabbed ViewPager holding four task fragments. onCreate registers a screen on/off receiver
 * and, when consent is stored, asks for location permission. It then starts the daemon trace
 * service, registers with EventBus, builds the views and pager, loads the profile, checks for a
 * forced update and clears the push tokens. Tapping the delivery switch sets cll and posts the new
 * state in Switchshop; on success loadRiderInfo refreshes bean, starts or stops the background
 * service, and posts message 1 so mHandler redraws the profile on the main thread. onResume asks
 * the server for push status and routes the outcome through handler codes 2 and 3.
 */
package alvilin.cllpl.com.myapplication.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.common.base.util.BitmapHelp;
import com.common.base.util.CircleImageView;
import com.common.base.util.ToastUtil;
import com.google.android.material.tabs.TabLayout;
import com.xdandroid.hellodaemon.DaemonEnv;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import alvilin.cllpl.com.myapplication.MessageEvent.MessageEvent;
import alvilin.cllpl.com.myapplication.MessageEvent.MessageEventTC;
import alvilin.cllpl.com.myapplication.R;
import alvilin.cllpl.com.myapplication.Service.HouTaiSetvive;
import alvilin.cllpl.com.myapplication.Service.MyReceiverBh;
import alvilin.cllpl.com.myapplication.Service.TraceServiceImpl;
import alvilin.cllpl.com.myapplication.Service.Windows;
import alvilin.cllpl.com.myapplication.application.RiderApplication;
import alvilin.cllpl.com.myapplication.fragment.InDistributionFragment;
import alvilin.cllpl.com.myapplication.fragment.NewTaskFragment;
import alvilin.cllpl.com.myapplication.fragment.PickUpFragment;
import alvilin.cllpl.com.myapplication.fragment.RecommendFragment;
import alvilin.cllpl.com.myapplication.javabean.HomePageBean;
import alvilin.cllpl.com.myapplication.receiver.HuaWeiHmsMessageService;
import alvilin.cllpl.com.myapplication.receiver.MiMessageReceiver;
import alvilin.cllpl.com.myapplication.receiver.QOppoMessageService;
import alvilin.cllpl.com.myapplication.receiver.VivoPushMessageReceiverImpl;
import alvilin.cllpl.com.myapplication.util.ActivityUtil;
import alvilin.cllpl.com.myapplication.util.BaseServerConfig;
import alvilin.cllpl.com.myapplication.util.IntentWrapper;
import alvilin.cllpl.com.myapplication.util.JsonUtil;
import alvilin.cllpl.com.myapplication.util.LogUtils;
import alvilin.cllpl.com.myapplication.util.MapUtilyi;
import alvilin.cllpl.com.myapplication.util.NormalPostRequest;
import alvilin.cllpl.com.myapplication.util.SpUtil;
import alvilin.cllpl.com.myapplication.util.TokenActivityUtil;
import alvilin.cllpl.com.myapplication.util.TuiSongCaiJiUtils;
import alvilin.cllpl.com.myapplication.util.UpdateManger;
import alvilin.cllpl.com.myapplication.util.Valueutil;
import alvilin.cllpl.com.myapplication.util.VersionUtil;
import alvilin.cllpl.com.myapplication.util.XPermissionUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class MianHomePage extends FragmentActivity implements View.OnClickListener{

    /**
     * Requested together in Permissions() with request code 1 through XPermissionUtils; a grant
     * leads to a location lookup, a denial to showTipsDialog.
     */
    static final String[] PERMISSION = new String[]{ //动态申请的权限
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private DrawerLayout drawer;
    /**
     * Filled only by a successful loadRiderInfo response and read by mHandler's message 1, which
     * is sent right after the assignment, so the handler never sees it null.
     */
    private HomePageBean bean;
    private TextView texttcdl, nametext, textviewbbh, namephone,checktask;//退出当前，名字，版本号，电话，后台保活设置
    private String banben;
    private RelativeLayout wodezhanghuywc, shimingrenzheng, mytongji, myfadan, yiwanchengrenwu, ruzhudianpu, wodezhanghu, superRider, superRider1, settings,rv_push_normal;
    private CircleImageView nameimageView; //个人头像
    private ImageView imagpsz, imagsx, imagpszk, imagpszg, imagxxz, imag_dt, imag_tz, djch;
    private ViewPager viewpager;
    /**
     * cll holds the last requested delivery state, "1" or "0"; it stays null until a delivery
     * switch is tapped, and while it is null loadRiderInfo leaves the services alone. xx and yy
     * receive the latitude and longitude from getMyJwd.
     */
    private String cll,xx,yy;//是否接单
    /**
     * Rebuilt in onRequestPermissionsResult and in Versionupdate rather than created once.
     */
    private UpdateManger mUpdateManger;  //版本更新
    private TextView textview_ps; //配送状态
    /**
     * The same instance is registered in onCreate, again by handler case 1, and unregistered in
     * onDestroy.
     */
    private MyReceiverBh myReceiver;
    /**
     * Null until startService() first runs; stopservice() uses it to tell whether HouTaiSetvive
     * was started from here.
     */
    private Intent htservice; //服务的
    /**
     * Replaced wholesale by every location callback in getMyJwd.
     */
    private HashMap<String, Object> mapdt = new HashMap<String, Object>();//定位结果
    //Handler
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only message 1 draws anything; any other what value falls through to super.
            if(msg.what == 1){
                nameimageView.setBorderWidth(4);
                nameimageView.setBorderColor(Color.parseColor("#30ffffff"));
                // The avatar URL is the ActivityUtil.getImageRoot() prefix followed by the photo
                // path from the server.
                BitmapHelp.displayOnImageView(MianHomePage.this,nameimageView, ActivityUtil.getImageRoot() + bean.photo, R.mipmap.log_img, R.mipmap.log_img);
                System.out.println("首页图片路径:"+ActivityUtil.getImageRoot() + bean.photo);
                System.out.println("图片路径:"+bean.photo);
                nametext.setText(bean.name);
                String mobile = bean.mobile;
                // Masks the middle four digits; mobile must have at least 7 characters or
                // substring throws. Example: "13812345678" becomes "138****5678".
                String str = mobile.substring(0, 3) + "****" + mobile.substring(7);
                namephone.setText(str);
                // bean.state must be non-null here. "1" shows the delivering icons; any other
                // value, "0" included, shows the resting ones.
                if (bean.state.equals("1")) {
                    imagpszk.setVisibility(View.VISIBLE);
                    imagpszg.setVisibility(View.GONE);
                    imagpsz.setVisibility(View.VISIBLE);
                    imagxxz.setVisibility(View.GONE);
                    textview_ps.setText("配送中");
                }else {  //0
                    imagpszk.setVisibility(View.GONE);
                    imagpszg.setVisibility(View.VISIBLE);
                    imagpsz.setVisibility(View.GONE);
                    imagxxz.setVisibility(View.VISIBLE);
                    textview_ps.setText("休息中");
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Starts as "1" and is overwritten by requestCheckPush from the server's push_is_normal field
     * just before message 3 is handled.
     */
    private String isPush="1"; //是否接到推单
    /**
     * Handles three codes: 1 registers myReceiver, 2 toasts the String in msg.obj, 3 updates the
     * push banner. requestCheckPush calls handleMessage directly from OkHttp's callback thread, so
     * cases 2 and 3 wrap their view work in runOnUiThread.
     */
    private final Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                  Log.e("aaa","走了注册广播");
                    // Uses the same screen on/off filter as onCreate.
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_SCREEN_ON);
                    filter.addAction(Intent.ACTION_SCREEN_OFF);
                    registerReceiver(myReceiver, filter);
                    Log.e("aaa","开启了");
                    break;
                case 2:
                    // msg.obj must be a String, or this cast throws ClassCastException.
                    String str= (String) msg.obj;
                    runOnUiThread(()->{
                        Toast.makeText(MianHomePage.this, str,Toast.LENGTH_SHORT).show();
                    });
                    break;
                case 3:
                    runOnUiThread(()->{
                        //无论isPush为何值都隐藏
                        if (isPush.equals("1")){
                            rv_push_normal.setVisibility(View.GONE);
                        }else{
                            rv_push_normal.setVisibility(View.GONE);
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);//得到主页

        // Created before registration so that onDestroy can unregister this same object.
        myReceiver = new MyReceiverBh();
        Log.e("aaa", "=== rst ====" + myReceiver);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(myReceiver, filter);
        // The whole permission and service block runs only when isFuWuYinSi is "1"; with the
        // default "0" it is skipped. The logout dialog in onClick stores "1".
        String fuwuyinsi= SpUtil.get("isFuWuYinSi", "0");
        if (fuwuyinsi.equals("1")){
            Log.e("eee", "onResume: in_within_48_hours"+SpUtil.get("in_within_48_hours", "64060560000000"));
            Long time = new Date().getTime();
            // Holds the milliseconds saved when the rider cancelled showTipsDialog. The string is
            // parsed with Long.valueOf, which throws NumberFormatException if it is not numeric.
            Long longValue = Long.valueOf(SpUtil.get("in_within_48_hours", "64060560000000"));//获取的时间戳
            // A stored time later than now prompts at once. Otherwise the prompt waits until 48
            // hours have passed: cancelling at time t and reopening at t+47h gives no prompt,
            // while reopening at t+49h prompts again.
            if (longValue>time){
                Permissions();
            }else{
                long l = time - longValue;
                // 1000*60*60*24*2 is 172,800,000 ms, which fits in an int, and is then compared
                // against the long difference.
                if (l >= 1000*60*60*24*2){ //两天的重新授权
                    Permissions();
                }
            }
            Log.e("aaa","服务开关: "+SpUtil.get("Service", ""));
            // The background service starts at launch only when the stored "Service" setting is
            // exactly "0".
            if (SpUtil.get("Service", "").equals("0")){
                startService(); //打开后台服务
            }
        }
        // The flag is cleared before DaemonEnv.startServiceMayBind; onResume repeats both steps on
        // every resume.
        TraceServiceImpl.sShouldStopService = false;
        DaemonEnv.startServiceMayBind(TraceServiceImpl.class);
        // Registration is needed for both getmessage subscribers to receive events; it is undone
        // in onDestroy.
        EventBus.getDefault().register(MianHomePage.this);  //注册正在广播
        // Must run before inlayout and isNetworkAvailable, which use the viewpager, avatar and
        // text views looked up here, and before the network calls that read the "version" value it
        // stores.
        instantiation();  //实例化
        inlayout();//得到读到的东西
        // The boolean result is ignored; the call is made to show either the cached profile or the
        // server profile.
        isNetworkAvailable(this);//得到网络状态
        checkVersion(); //更新版本
        Valueutil.requestDataCZ(this, "Rider_get", "", SpUtil.get("id", ""));
        //清空消息推送的token
        MiMessageReceiver.setpushtoken(null);
        HuaWeiHmsMessageService.setpushtoken(null);
        setUmeng();
        QOppoMessageService.setpushtoken(null);
        VivoPushMessageReceiverImpl.setpushtoken(null);


        // The dialog cannot be dismissed by tapping outside, so the rider must pick a button.
        // Confirm opens the system overlay settings scoped to this package.
        if (!Settings.canDrawOverlays(getApplicationContext())) {//浮窗权限
            new AlertDialog.Builder(this)
                    .setTitle("提示信息").setMessage("请给予应用显示在最上层权限(悬浮球)")
                    .setCancelable(false)
                    .setNegativeButton("取消", (dialog, which) -> Toast.makeText(getApplicationContext(), "未能给于权限", Toast.LENGTH_SHORT).show())
                    .setPositiveButton("确定", (dialog, which) -> startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())))).show();
        }
    }

    /**
     * Returns early when no umeng token is stored. Otherwise it sends a GET to RENEW with version,
     * token, mobile and city appended, and only logs the outcome asynchronously on OkHttp's
     * thread.
     */
    public void setUmeng() {
        if ("".equals(SpUtil.get("umengToken",""))){
            return;
        }
        String umengToken= SpUtil.get("umengToken", "");
        String RENEW=BaseServerConfig.RENEW+"&version="+SpUtil.get("version","")+"&token="+umengToken+"&mobile="+SpUtil.get("mobile","")+"&city="+SpUtil.get("city","");
        Log.e("eee", "onSuccess-umeng: url"+RENEW);
        OkHttpClient okHttpClient=new OkHttpClient();
        Request build =new Request.Builder().url(RENEW).build();
        Call call=okHttpClient.newCall(build);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Log.e("shide", Objects.requireNonNull(e.getMessage()));
            }
            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                Log.e("shide", Objects.requireNonNull(response.body()).string());
            }
        });
    }

    //在这里判断是不是超级跑腿
    @Override
    protected void onStart() {
        super.onStart();
        Log.e("aaa","来来来: "+SpUtil.get("0", "0"));
        // The two super-rider entries are only made visible here; nothing in this class hides them
        // again.
        if (Objects.requireNonNull(SpUtil.get("0", "0")).equals("1")){
            //1的时候拥有该权限，0的时候没有该权限
            superRider.setVisibility(View.VISIBLE);
            superRider1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        Log.e("aaa","走了onResume");
        TraceServiceImpl.sShouldStopService = false;
        DaemonEnv.startServiceMayBind(TraceServiceImpl.class);
        super.onResume();
        //在这里请求服务器有没有推送
        requestCheckPush();
    }

    //在这里请求推送服务
    private void requestCheckPush() {
        // When offline the request is skipped, a toast is shown and the banner keeps its current
        // state.
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this,"当前网络不可用",Toast.LENGTH_SHORT).show();
            return;
        }
        String Url = BaseServerConfig.CHECKPUSH+"&mobile="+SpUtil.get("mobile","")+"&version="+SpUtil.get("version","")+"&city="+SpUtil.get("city","");
        Log.e("aaa","------检查推送url------"+Url);
        OkHttpClient okHttpClient=new OkHttpClient();
        Request build =new Request.Builder().url(Url).build();
        Call call=okHttpClient.newCall(build);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
              // A network failure is reported as code 2 with a fixed text, handled directly on the
              // callback thread.
              Message message=new Message();
              message.obj="连接服务器失败";
              message.what=2;
              handler.handleMessage(message);
            }
            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String string= Objects.requireNonNull(response.body()).string();
                try {
                    JSONObject object=new JSONObject(string);
                    // Success requires code to equal CODE_SUCCESS. resultCode arrives as a JSON
                    // string and is parsed a second time to read push_is_normal.
                    if(BaseServerConfig.CODE_SUCCESS.equals(object.getString("code"))){
                       String resultCode= object.getString("resultCode");
                        JSONObject jsonObject=new JSONObject(resultCode);
                        isPush=jsonObject.getString("push_is_normal"); //得到是否接到推单的
                        Message message=new Message();
                        message.what=3;
                        handler.handleMessage(message);
                    }else{
                        Message message=new Message();
                        message.obj=object.getString("message");
                        message.what=2;
                        handler.handleMessage(message);
                    }
                } catch (JSONException e) {
                    Message message=new Message();
                    message.obj="连接服务器失败";
                    message.what=2;
                    handler.handleMessage(message);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This no-argument overload is separate from Context.startService(Intent), which the calls
     * inside resolve to. The first call starts HouTaiSetvive and Windows. Later calls stop and
     * restart HouTaiSetvive only, so Windows is started once per activity instance.
     */
    private void startService() {
        if (htservice == null) {
            htservice = new Intent(MianHomePage.this, HouTaiSetvive.class);
            startService(htservice);
            startService(new Intent(getApplicationContext(), Windows.class));
        } else {//如果想启动一个新的Service，就要先暂定原先的service
            stopService(htservice);
            htservice = new Intent(MianHomePage.this, HouTaiSetvive.class);
            startService(htservice);
        }
    }

    private void stopservice() {
        // Does nothing when htservice is still null, that is, when startService() never ran.
        if (htservice != null) stopService(htservice);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 实例化
     */
    private void instantiation() {
        drawer = findViewById(R.id.drawer_layout);
        drawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Every callback only logs except onDrawerOpened.
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                Log.i("drawer", "drawer的状态：" + newState);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                Log.i("drawer", slideOffset + "");
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.i("drawer", "抽屉被完全打开了！");
                System.out.println("抽屉完全打开了执行了");
                // Each full opening reloads the profile: from the server when online, otherwise
                // from the cached values.
                isNetworkAvailable(MianHomePage.this);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Log.i("drawer", "抽屉被完全关闭了！");
            }
        });
        nameimageView = findViewById(R.id.nameimageView); //个人头像
        djch = findViewById(R.id.djch);//打开菜单
        wodezhanghuywc = findViewById(R.id.wodezhanghuywc); //关于我们
        shimingrenzheng = findViewById(R.id.shimingrenzheng);//认证
        mytongji = findViewById(R.id.mytongji);//跑腿统计
        myfadan = findViewById(R.id.myfadan);//抽屉里面的内容含有点评
        yiwanchengrenwu = findViewById(R.id.yiwanchengrenwu);//已完成任务
        ruzhudianpu = findViewById(R.id.ruzhudianpu);//跳转到入住店铺
        superRider=findViewById(R.id.superRider);
        superRider1=findViewById(R.id.superRider1);
        settings =  findViewById(R.id.settings);
        texttcdl = findViewById(R.id.texttcdl); //左上角menu的退出登录
        imagpsz = findViewById(R.id.imagpsz);//配送中
        imagxxz = findViewById(R.id.imagxxz);//休息中
        nametext = findViewById(R.id.nametext);//名字
        textviewbbh = findViewById(R.id.textviewbbh);//版本号，
        checktask=findViewById(R.id.checktask);//后台保活设置
        // The version name is shown and also stored under "version"; every request URL built later
        // in this class reads it back from there.
        String localVersionName = VersionUtil.getLocalVersionName(this);
        textviewbbh.setText("v "+localVersionName);
        SpUtil.put("version",localVersionName);
        namephone = findViewById(R.id.namephone);//电话
        wodezhanghu = findViewById(R.id.wodezhanghu); //我的账户
        viewpager = findViewById(R.id.viewpager);//滑动
        rv_push_normal=findViewById(R.id.rv_push_normal); //是否接到推单的显示
        // All three callbacks are empty; page changes trigger no work here.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        imagpszk = findViewById(R.id.imagpszk); //打开配送
        imagpszg = findViewById(R.id.imagpszg);  // 关闭配送
        textview_ps = findViewById(R.id.textview_ps);//状态
        imagsx = findViewById(R.id.imagsx); //刷新
        imag_dt= findViewById(R.id.imag_dt);//地图
        imag_tz=findViewById(R.id.imag_tz); //通知

        //点击事件
        wodezhanghuywc.setOnClickListener(this);
        shimingrenzheng.setOnClickListener(this);
        settings.setOnClickListener(this);
        ruzhudianpu.setOnClickListener(this);
        mytongji.setOnClickListener(this);
        myfadan.setOnClickListener(this);
        superRider.setOnClickListener(this);
        superRider1.setOnClickListener(this);

        imagpszg.setOnClickListener(this);
        texttcdl.setOnClickListener(this);//退出
        imagsx.setOnClickListener(this); //刷新
        imag_dt.setOnClickListener(this);
        imag_tz.setOnClickListener(this);
        imagpsz.setOnClickListener(this);
        yiwanchengrenwu.setOnClickListener(this);
        imagpszk.setOnClickListener(this);
        wodezhanghu.setOnClickListener(this);
        djch.setOnClickListener(this);
        rv_push_normal.setOnClickListener(this);
        checktask.setOnClickListener(this);
    }

    //EventBus
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void getmessage(MessageEvent messageEvent) {
        // "0" selects page 0 and "1" selects page 1; any other message selects page 2, so page 3
        // is never chosen by an event. PostThread runs on the poster's thread, so posters must be
        // on the main thread to touch the pager safely.
        if (messageEvent.getMessage().equals("0")) {
            viewpager.setCurrentItem(0);
        } else if(messageEvent.getMessage().equals("1")) {
            viewpager.setCurrentItem(1);
        }else{
            viewpager.setCurrentItem(2);
        }
    }

    @Subscribe(threadMode = ThreadMode.PostThread)
    public void getmessage(MessageEventTC messageEvent) {
        // Only "1" is acted on. Unlike the logout dialog, this path clears mobile but leaves
        // isFuWuYinSi untouched.
        if (messageEvent.getMessage().equals("1")) {
            System.out.println("是否调用退出");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            //把登录保存的手机号清空
            SpUtil.put("mobile","") ;
            finish();
        }
    }

    //更新UI
    private void inlayout() {
        // The order of addFragment calls sets the tab order. The titles are also the switch keys
        // in onTabSelected, so renaming a title means changing the matching case as well.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(NewTaskFragment.newInstance(), "新任务");
        adapter.addFragment(PickUpFragment.newInstance(), "待取货");
        adapter.addFragment(InDistributionFragment.newInstance(), "配送中");
        adapter.addFragment(RecommendFragment.newInstance(), "推荐单");
        viewpager.setAdapter(adapter);
        TabLayout tabLayout = findViewById( R.id.tabs);
        tabLayout.setupWithViewPager(viewpager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                String str= Objects.requireNonNull(tab.getText()).toString();
                // "配送中" falls to default and reports nothing; the other three titles each send a
                // TuiSongCaiJiUtils report.
                switch (str){
                    case "新任务":
                        TuiSongCaiJiUtils.requestTuiSong(MianHomePage.this, "骑手端-查看", "骑手查看了新任务");
                        break;
                    case "待取货":
                        TuiSongCaiJiUtils.requestTuiSong(MianHomePage.this, "骑手端-查看", "骑手查看了待取货");
                        break;
                    case "推荐单":
                        TuiSongCaiJiUtils.requestTuiSong(MianHomePage.this, "骑手端-查看", "骑手查看了推荐单");
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {

            }
        });

    }

    //禁止返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, so the activity
            // and its services stay alive.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.settings:
               SettingsActivity.Companion.start(MianHomePage.this);
               break;
           case R.id.rv_push_normal:
               startActivity(new Intent(MianHomePage.this,VideoTutorialActivity.class));
               break;
           case R.id.checktask:
               Log.e("aaa","点击标题");
               // Opens the same whitelist guide as bczx, with a different label.
               IntentWrapper.whiteListMatters(MianHomePage.this, "轨迹跟踪服务的持续运行");
               break;
           // Tapping the "closed" icon requests state "1" (accept orders). cll is kept so that
           // loadRiderInfo can start or stop the service after the server confirms.
           case R.id.imagpszg :  //配送关闭状态
               cll = "1"; //接单
               Switchshop(cll);
               break;
           case R.id.texttcdl:  //点击退出登录
               // Confirming starts LoginActivity, clears mobile and sets isFuWuYinSi to "1", so
               // the next launch runs onCreate's permission block; cancel does nothing.
               new zhangphil.iosdialog.widget.AlertDialog(this).builder().setTitle("退出当前帐号").setMsg("是否确认退出登录？").setPositiveButton("确认退出", view -> {
                   Intent intent = new Intent(this, LoginActivity.class);
                   startActivity(intent);
                   SpUtil.put("mobile","") ;//切换账号把它清空
                   SpUtil.put("isFuWuYinSi","1");//把同意服务隐私设置成1
                   finish();}).setNegativeButton("取消", view -> {}).show();
               break;
           case R.id.wodezhanghu: //查看我的账户
               // The biaoshi extra ("4", "2", "3", "5", "1" across this switch) tells the target
               // activity which mode to open; mytongji passes no extra.
               Intent intent= new Intent(MianHomePage.this, OrderStatisticsActivity.class);
               intent.putExtra("biaoshi","4");
               startActivity(intent);
               break;
           case R.id.shimingrenzheng://认证
               startActivity(new Intent(MianHomePage.this, IdentityAuthentication.class));
               break;
           case R.id.wodezhanghuywc: //跳转关于我们
               startActivity(new Intent(MianHomePage.this, AboutUs.class));
               break;
           case R.id.yiwanchengrenwu: //已完成任务
               Intent intent1= new Intent(MianHomePage.this, OrderStatisticsActivity.class);
               intent1.putExtra("biaoshi","2");
               startActivity(intent1);
               break;
           case R.id.mytongji:  //跑腿统计
               startActivity(new Intent(MianHomePage.this, OrderStatisticsActivity.class));
               break;
           case R.id.ruzhudianpu: //跳转到入住店铺
               startActivity(new Intent(MianHomePage.this,RuZhuShopActivity.class));
               break;
           case R.id.myfadan: //我的反单
               Intent intent2=new Intent(MianHomePage.this, MyPinglunActivity.class);
               intent2.putExtra("biaoshi","1");
               startActivity(intent2);
               break;
           // Requests state "0" (stop accepting). After success loadRiderInfo marks stop_service and
           // stops HouTaiSetvive.
           case R.id.imagpszk: //打开配送
               cll = "0";
               Switchshop(cll);
               break;
           case R.id.djch: //打开菜单
               drawer.openDrawer(GravityCompat.START);
               break;
           case R.id.imagsx:  //刷新
               // Only shows a toast; nothing is reloaded.
               Toast.makeText(MianHomePage.this, "刷新成功!", Toast.LENGTH_SHORT).show();
               break;
           case R.id.imag_dt: //跳转到地图
               Intent intent4 = new Intent();
               // Reads the "wmxx"/"wmyy" keys, not the "xx"/"yy" keys written by getMyJwd.
               intent4.putExtra("xx", SpUtil.get("wmxx", ""));
               intent4.putExtra("yy", SpUtil.get("wmyy", ""));
               intent4.setClass(MianHomePage.this, MapQActivity.class);
               startActivity(intent4);
               break;
           case R.id.superRider:   //超级跑腿
               Intent intent5= new Intent(this, OrderStatisticsActivity.class);
               intent5.putExtra("biaoshi","3");
               startActivity(intent5);
               break;
           case R.id.superRider1:   //超级跑腿
               Intent intent3= new Intent(this, OrderStatisticsActivity.class);
               intent3.putExtra("biaoshi","5");
               startActivity(intent3);
               break;
           case R.id.imag_tz:  //通知
               startActivity(new Intent(MianHomePage.this, NotificationManagerActivity.class));
               break;

       }
    }

    /**
     * Fragments and titles live in two parallel lists. addFragment always appends to both, so
     * index i in one list matches index i in the other, and getCount uses the fragment list size.
     */
    private static class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new LinkedList<>();
        private final List<String> mTitles = new LinkedList<>();
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
    //引导加入白名单，保持账号不掉线
    public void bczx(View view) {
        // Takes a View so it can act as a layout click handler; the view itself is not used.
        IntentWrapper.whiteListMatters(this, "保持账号不掉线");
    }

    //刷新版本
    public void bbgxre(View view) {
        checkVersion();
    }
    //得到网络状态
    public boolean isNetworkAvailable(Context context) {  //判断网络的可用性
        // Offline: fills the drawer from cached name, photo and mobile and returns false.
        // Connected: reloads from the server through loadRiderInfo and returns true. The cached
        // mobile must have at least 7 characters for the masking below.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager it returns false and updates nothing.
        if (cm != null) {
            NetworkInfo networkinfo = cm.getActiveNetworkInfo();
            if (networkinfo == null || !networkinfo.isConnected()) {
                BitmapHelp.displayOnImageView(MianHomePage.this, nameimageView, ActivityUtil.getImageRoot() + SpUtil.get("photo", ""), R.mipmap.ps_my_herd_img, R.mipmap.ps_my_herd_img);
                nametext.setText(SpUtil.get("name", ""));
                String mobile = SpUtil.get("mobile", "");
                String str = Objects.requireNonNull(mobile).substring(0, 3) + "****" + mobile.substring(7);
                namephone.setText(str);
                Toast.makeText(MianHomePage.this, "当前网络不可用!", Toast.LENGTH_SHORT).show();
            }else if (networkinfo.getState() == NetworkInfo.State.CONNECTED) {
                loadRiderInfo();
                return true;
            }
        }
        return false;
    }
    //更新配送状态,以定义
    public void Switchshop(String str) {
        // Sends the requested state ("1" accept, "0" stop) to XIPSKG. Only a CODE_SUCCESS reply
        // triggers loadRiderInfo, which then applies cll to the services.
        Log.e("aaa","------Switchshop cll -------="+str);
        if(!ActivityUtil.isNetworkAvailable(this)){
            Toast.makeText(this,"当前网络不可用",Toast.LENGTH_SHORT).show();
            return;
        }
        // The parameter map is built on a new thread; the request itself runs through the shared
        // Volley queue.
        new Thread(()->{
            Map<String, String> map = new HashMap<>();
            map.put("mobile", SpUtil.get("mobile", ""));
            map.put("state",str);
            map.put("token", SpUtil.get("token", ""));
            map.put("imei", SpUtil.get("imei", ""));
            map.put("city", ActivityUtil.getCity());
            // Token_time is computed twice, once for the map and once for the log line, so the two
            // values may differ.
            map.put("token_time", TokenActivityUtil.Token_time(this));
            Log.e("aaa", "修改头像开关店:" + BaseServerConfig.XIPSKG + "&city=" + ActivityUtil.getCity() + "&mobile=" + SpUtil.get("mobile", "") + "&state=" + (str) + "&token=" + SpUtil.get("token", "") + "&token_time=" + (TokenActivityUtil.Token_time(this)));
            final RequestQueue requestQueue = RiderApplication.getRequestQueue();
            // Branches on the reply code: success reloads the profile; 40000 shows the
            // unfinished-task toast; 60001 shows the message and calls
            // TokenActivityUtil.TokenActivity; 70001 logs out; any other code shows the server
            // message. The error listener is empty, so transport failures show nothing.
            NormalPostRequest normalPostRequest = new NormalPostRequest(BaseServerConfig.XIPSKG + "&version=" + SpUtil.get("version", ""), jsonObject-> {
                try {
                    if (BaseServerConfig.CODE_SUCCESS.equals(jsonObject.getString("code"))) { //修改成功
                        loadRiderInfo();//更新一次状态
                    } else if (jsonObject.getString("code").equals("40000")) {
                        Toast.makeText(this, "你还有任务没完成请完成再休息", Toast.LENGTH_SHORT).show();
                    } else if ("60001".equals(jsonObject.getString("code"))) {
                        ToastUtil.showShortToast(this, jsonObject.getString("message"));
                        TokenActivityUtil.TokenActivity(this);
                        System.gc();
                    } else if ("70001".equals(jsonObject.getString("code"))) {//退出登录
                        LogUtils.logout(this);
                    } else {
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            },volleyError -> {
            }, map); 		//执行
            // Sets a 30,000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry
            // also waits 30 s and one call can take about 60 s.
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            requestQueue.add(normalPostRequest);
        }).start();
    }

    //获取骑手信息并刷新配送状态
    public void loadRiderInfo() {
        Log.e("eee1", "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++" + SpUtil.get("audit", ""));
        // An audit value of "0" or "1" forces the resting UI and shows a toast without sending any
        // request; any other value, empty included, queries the server.
        if (SpUtil.get("audit", "").equals("0") || SpUtil.get("audit", "").equals("1")) {
            imagpszk.setVisibility(View.GONE);
            imagpszg.setVisibility(View.VISIBLE);
            imagpsz.setVisibility(View.GONE);
            imagxxz.setVisibility(View.VISIBLE);
            textview_ps.setText("休息中");
            Toast.makeText(this, "请先通过实名认证", Toast.LENGTH_SHORT).show();
        } else {
            if (!ActivityUtil.isNetworkAvailable(this)) {
                Toast.makeText(this,"当前网络不可用",Toast.LENGTH_SHORT).show();
                return;
            }
            new Thread(()->{
                Map<String, String> map = new HashMap<>();
                // All parameters go in the URL; the map passed to the request stays empty.
                String resulturl= BaseServerConfig.WDZHSJ+"&city=" + ActivityUtil.getCity() + "&mobile=" + SpUtil.get("mobile", "") + "&version=" + SpUtil.get("version", "") + "&token=" + SpUtil.get("token", "") +"&token_time=" + TokenActivityUtil.Token_time(this) + "&imei=" + SpUtil.get("imei", "");
                Log.e("aaa","-------转单--------"+resulturl);
                final RequestQueue requestQueue = RiderApplication.getRequestQueue();
                NormalPostRequest normalPostRequest = new NormalPostRequest(resulturl,jsonObject-> {
                    try {
                        if (BaseServerConfig.CODE_SUCCESS.equals(jsonObject.getString("code"))) {
                            bean = JsonUtil.parseJsonToBean(jsonObject.getString("resultCode"), HomePageBean.class);
                            Log.e("aaa","------cll-------="+cll);
                            // cll keeps its value, so every later successful load repeats the
                            // action. After an accept tap, for example, each drawer opening
                            // reaches startService()'s else branch and restarts HouTaiSetvive.
                            if(cll!=null){
                                if(cll.equals("1")){
                                    startService();
                                }else if(cll.equals("0")){
                                    SpUtil.put("stop_service","1");//服务关闭状态咯
                                    stopservice();//只停止了HouTaiSetvive，Windows服务未停止
                                }
                            }
                            // The name and photo are cached so that isNetworkAvailable's offline
                            // branch can show them later.
                            JSONObject jsonObject1=new JSONObject(jsonObject.getString("resultCode"));
                            SpUtil.put("name",jsonObject1.getString("name"));
                            SpUtil.put("photo",jsonObject1.getString("photo"));
                            Message message=new Message();
                            message.what=1;
                            // Uses sendMessage rather than a direct call, so the profile is drawn
                            // on mHandler's main looper.
                            mHandler.sendMessage(message);
                            System.gc();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, volleyError -> {}, map);
                normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                requestQueue.add(normalPostRequest);
            }).start();
        }
    }

    //返回请求码为87时重新检查版本
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("aaa", "=====onActivityResult 1=========");
        if (requestCode == 87) {
            Log.e("aaa", "======onActivityResult 2========");
            checkVersion();
        }
    }
    //取消服务广播
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("aaa", "=======onDestroy=======");
        // Unregisters the receiver and EventBus subscription made in onCreate and stops
        // HouTaiSetvive if this instance started it.
        unregisterReceiver(myReceiver);
        EventBus.getDefault().unregister(MianHomePage.this);
        stopservice();
    }

    //版本更新
    private void checkVersion() {
        // Returns silently when offline. type=1 and appType=3 are sent as given, together with the
        // stored version name.
        if (!ActivityUtil.isNetworkAvailable(this)) {
            return;
        }
        try {
            Map<String, String> map = new HashMap<>();
            String url=BaseServerConfig.GETVERSION+"&type=1&appType=3"+"&version="+SpUtil.get("version","");
            Log.e("aaa","------版本更新-----"+url);
            final RequestQueue requestQueue = RiderApplication.getRequestQueue();
            NormalPostRequest normalPostRequest = new NormalPostRequest(url, response -> {
                try {
                    if (BaseServerConfig.CODE_SUCCESS.equals(response.getString("code"))) {
                        JSONObject resultCode = new JSONObject(response.getString("resultCode"));
                        SpUtil.put("downloadUrl",resultCode.getString("downloadUrl").replace("\\",""));
                        // banben must be an integer string; a non-numeric value makes
                        // Integer.parseInt throw NumberFormatException.
                        int banben = Integer.parseInt(resultCode.getString("banben"));
                        String forced_push = resultCode.getString("forced_push");//是否强制更新。1是、 0否
                        Log.e("aaa","-------服务器上获取的版本号-----=" + banben);
                        Versionupdate(banben, forced_push);
                    }
                } catch (JSONException e) {
                }
            }, volleyError -> {}, map);
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            requestQueue.add(normalPostRequest);
        } catch (Exception e){
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //版本更新
        mUpdateManger = new UpdateManger(this, this);
        XPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mUpdateManger.onActRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    //强制更新
    private void Versionupdate(int banben, String forced_push) {
        // An update starts only when three conditions hold: the server version is higher,
        // forced_push is "1", and the local version is not 305. For example, server 310 with local
        // 300 and "1" runs checkUpdateInfo, while "0" does nothing.
        if (banben > VersionUtil.getLocalVersion(this)) {
            if (forced_push != null && forced_push.equals("1")) {
                int localVersion = VersionUtil.getLocalVersion(this);
                if (localVersion != 305) {
                    mUpdateManger = new UpdateManger(this, this);
                    mUpdateManger.checkUpdateInfo();
                }
            }
        }
    }
    //申请定位权限
    private void Permissions() {
        Log.e("eee", "onRequestPermissionsResult: 我执行了");
        // Listener outcome: granted reads the location, denied shows the settings dialog.
        XPermissionUtils.requestPermissions(this,1,PERMISSION, new XPermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                getMyJwd();
            }

            @Override
            public void onPermissionDenied() {
                showTipsDialog();
            }
        });
    }
    //在这里请求
    private void getMyJwd() {
        new Thread(()-> {
            // getAddress is started from a new thread. String.valueOf turns a missing key into
            // "null", which is then stored as-is under "xx"/"yy".
            MapUtilyi.getAddress(MianHomePage.this, map -> {
                          mapdt = map;
                          xx = String.valueOf(mapdt.get("mCurrentLantitude"));
                          yy = String.valueOf(mapdt.get("mCurrentLongitude"));
                          SpUtil.put("xx", xx);
                          SpUtil.put("yy", yy);
                          System.out.println("dlxx:" + xx + "  yy" + yy);
                      });
        }).start();
    }
    //显示自定义框
    protected void showTipsDialog() {
        // Cancel stores the current milliseconds under in_within_48_hours, which onCreate checks
        // to hold off the next prompt for 48 hours; confirm opens the app settings.
        new android.app.AlertDialog.Builder(this)
                .setTitle("提示信息")
                .setMessage("我们需要定位权限帮助您进行订单配送，请单击【确定】按钮前往设置中心进行权限授权。")
                .setCancelable(false)
                .setNegativeButton("取消", (dialog, which) -> {
                    Date date = new Date();
                    Log.e("eee", "onClick: in_within_48_hours" + date.getTime());
                    SpUtil.put("in_within_48_hours", date.getTime() + "");
                })
                .setPositiveButton("确定", (dialog, which) -> {
                    startAppSettings();
                }).show();
    }
    //前往设置中心
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        // onActivityResult acts only on request code 87, so returning from settings with 1314
        // triggers no recheck.
        startActivityForResult(intent, 1314);
    }
}
