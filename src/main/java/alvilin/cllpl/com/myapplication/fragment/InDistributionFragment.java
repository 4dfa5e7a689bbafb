/*
 * Shows the rider's in-delivery task list and reloads it when the fragment becomes visible, when
 * the list is pulled down, or when an EventBus event with message "1" arrives. Each reload goes
 * through isNetworkAvailable, which puts the current time into sjc and then calls requestData.
 * requestData signs the stored mobile into jmqm and sends the request on a worker thread through
 * the shared Volley queue. On success it stores the parsed list in bean and posts what 1 to
 * mHandler, which toggles the empty image and rebuilds the adapter.
 */
package alvilin.cllpl.com.myapplication.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.common.base.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import alvilin.cllpl.com.myapplication.MessageEvent.MessageEventPSZ;
import alvilin.cllpl.com.myapplication.R;
import alvilin.cllpl.com.myapplication.adapter.InDistributionAdapter;
import alvilin.cllpl.com.myapplication.application.RiderApplication;
import alvilin.cllpl.com.myapplication.javabean.InDistributionBean;
import alvilin.cllpl.com.myapplication.util.ActivityUtil;
import alvilin.cllpl.com.myapplication.util.BaseServerConfig;
import alvilin.cllpl.com.myapplication.util.JsonUtil;
import alvilin.cllpl.com.myapplication.util.LocatActivityUtil;
import alvilin.cllpl.com.myapplication.util.LogUtils;
import alvilin.cllpl.com.myapplication.util.MyListView;
import alvilin.cllpl.com.myapplication.util.NormalPostRequest;
import alvilin.cllpl.com.myapplication.util.Player;
import alvilin.cllpl.com.myapplication.util.SpUtil;
import alvilin.cllpl.com.myapplication.util.TokenActivityUtil;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;

public class InDistributionFragment extends Fragment {
    private View view = null;
    private List<InDistributionBean> bean;
    private InDistributionAdapter adapter;
    private MyListView listview;
    private ImageView bgimgview;
    /**
     * sjc holds the current time in seconds, and xx and yy hold the values last read from SpUtil.
     * jmqm holds the MD5 hex string that requestData sends as autograph.
     */
    private String sjc,xx,yy,jmqm;
    private Player player;
    /**
     * isCreate becomes true in onCreate. isif records that the fragment became visible before it
     * was created, so onCreateView has to do the first load.
     */
    protected boolean isCreate = false;
    protected boolean isif = false;    // fragment是否显示
    public static InDistributionFragment newInstance() {
        return new InDistributionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and EventBus is registered only once per fragment instance, so
        // later calls reuse the cached view and do not register again.
        if (view == null) {
            view = inflater.inflate(R.layout.newtaskfragment, container, false);
            instantiation(view);
            EventBus.getDefault().register(this);
        }
        player = new Player();
        // A reused view may still be attached to the container it was first added to, and Android
        // will not add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        if (isif){
            System.out.println("配送中4:----------");
            isNetworkAvailable(getActivity());
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreate = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        xx = SpUtil.get("xx", "");
        yy = SpUtil.get("yy", "");
        // Visibility hints can arrive before onCreate. If the fragment becomes visible while
        // isCreate is false, isif is set to true and onCreateView does the load. If it becomes
        // visible after creation, the load happens right away and isif is cleared.
        if (isVisibleToUser && isCreate) {
            isif = false;
            System.out.println("配送中1:----------");
            isNetworkAvailable(getActivity());
        } else if (isVisibleToUser) {
            isif = true;
            System.out.println("配送中2:----------");
        } else {
            System.out.println("配送中3:----------");
            isif = false;

        }
    }

    //初始化控件
    private void instantiation(View view){
        listview =  view.findViewById(R.id.listview);
        bgimgview =  view.findViewById(R.id.bgimgview);

        //实现下拉刷新
        listview.setonRefreshListener(() -> new AsyncTask<Void, Void, Void>() {

            // The refresh task waits one second on a background thread and reloads. Then, on the
            // main thread, it notifies any existing adapter and ends the refresh animation.
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isNetworkAvailable(getActivity());
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                listview.onRefreshComplete();
            }
        }.execute(null, null, null));
    }
    /**
     * Only what 1 is handled. requestData sends it after replacing bean with the parsed list, and
     * a new adapter is built around that list each time.
     */
    public final Handler mHandler = new Handler() {     // 处理返回的消息
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // When the list is empty, the background image is shown instead of rows.
                if (bean.size() <= 0) {
                    bgimgview.setVisibility(View.VISIBLE);
                } else {
                    bgimgview.setVisibility(View.GONE);
                }
                adapter = new InDistributionAdapter(getActivity(), bean, player);
                listview.setAdapter(adapter);        // 设置列表项适配器
            }
            super.handleMessage(msg);
        }
    };
    //销毁
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single register call in onCreateView, so events stop arriving once the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
        if (player != null){
            player.stop();
        }
    }
    //EventBus接收信息
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void getmessage(MessageEventPSZ mess) {
        // PostThread runs this on the poster's thread, and only the message "1" triggers a reload.
        if (mess.getMessage().equals("1")){
            isNetworkAvailable(getActivity());
        }
    }

    public boolean isNetworkAvailable(Context context) {
        //获得网络连接服务
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            if (connManager.getActiveNetworkInfo() != null && connManager
                    .getActiveNetworkInfo().isConnected()){

                // Only a connected network reloads and returns true. A missing or unconnected
                // network shows the toast and returns false. With no ConnectivityManager the
                // method returns false without a toast.
                if (connManager.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) {
                    Calendar cal = Calendar.getInstance();// 当前日期
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy年MM月dd日HH时mm分ss秒");//设置时间格式
                    // The time is formatted to whole seconds, then datalayout parses the string
                    // back to fill sjc.
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));  //获取东八区时间，先设置TimeZone时区
                    String rq = sdf.format(cal.getTime());
                    datalayout(rq);
                    //请求数据
                    requestData(xx, yy);

                    return true;
                }
            }else {
                ToastUtil.showShortToast(getActivity(), "当前网络不可用!");
            }
        }
        return false;
    }

    //时间戳切割转换
    public void datalayout(String time){
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy年MM月dd日HH时mm分ss秒", Locale.CHINA);
        Date date;
        try {
            date = Objects.requireNonNull(sdf.parse(time));
            long sss = date.getTime();
            String ss = String.valueOf(sss);
            // The first ten digits of a 13-digit millisecond value are the whole seconds. For
            // example, 1700000000000 becomes "1700000000".
            sjc = ss.substring(0, 10);
        } catch (ParseException e) {
            // If parsing fails, sjc keeps its previous value.
            e.printStackTrace();
        }
    }



    /**
     * Returns the MD5 digest of readycode as lowercase hex and also stores it in jmqm, which
     * requestData reads. If MD5 is unavailable, it returns an empty string and leaves jmqm
     * unchanged.
     */
    public String MD5(String readycode) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // p要加密的字符串,将加密后的每个字节转化为字符
        char[] p = readycode.toCharArray();
        byte[] b = new byte[p.length];
        for (int i = 0; i < p.length; i++) {
            // Each char is cast to a single byte, which keeps only its low eight bits.
            b[i] = (byte) p[i];
        }
        byte[] md5Bytes = md5.digest(b);
        StringBuilder sb = new StringBuilder();
        for (byte md5Byte : md5Bytes) {
            int val = md5Byte & 0xff;
            // Bytes below 16 get a leading zero so that each byte becomes two hex digits. For
            // example, 0x0a becomes "0a", and the 16-byte digest becomes 32 characters.
            if (val < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(val));
        }
        jmqm=sb.toString();
        return sb.toString();
    }



    //http请求
    private void requestData( final String xx, final String yy){

        //判断是否有网络
        boolean network = ActivityUtil.isNetworkAvailable(getActivity());
        if (!network) {
            Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            new Thread(() -> {
                //用于加密的字段
                String code = SpUtil.get("mobile", "")+"3";
                // The signed value is the stored mobile followed by "3", which matches the type=3
                // parameter below. The return value is ignored, because the URL reads the result
                // from jmqm.
                MD5(code);
                HashMap<String,String> map = new HashMap<>();
                // Every parameter goes in the query string, and map is passed empty.
                String urlint = BaseServerConfig.XRWSY+"&city="+ ActivityUtil.getCity()+"&mobile="+ SpUtil.get("mobile", "")+
                        "&xx="+ xx+
                        "&yy="+ yy+
                        "&type="+3+
                        "&autograph="+jmqm+
                        "&token="+ SpUtil.get("token", "")+
                        "&token_time="+ TokenActivityUtil.Token_time(getActivity())+
                        "&imei="+ SpUtil.get("imei", "")+
                        "&version="+ SpUtil.get("version", "");


                Log.e("aaa","配送中++="+urlint);

                NormalPostRequest postRequest = new NormalPostRequest(urlint, response -> {
                    try {
                        // On success, resultCode is parsed into the list and handed to mHandler as
                        // what 1. For code 60001 the server message is shown and
                        // TokenActivityUtil.TokenActivity is called. For 70001 LogUtils.logout is
                        // called. Any other code only shows the message.
                        if(BaseServerConfig.CODE_SUCCESS.equals(response.getString("code"))) {
//                            初始化数据
                            bean = (List<InDistributionBean>) JsonUtil.parseJsonToList(response.getString("resultCode"), new TypeToken<List<InDistributionBean>>(){}.getType());
                            LocatActivityUtil.LocatActivity(getActivity());
                            Message msgq = new Message();
                            msgq.what = 1;
                            mHandler.sendMessage(msgq);
                            System.gc();
                        }else if("60001".equals(response.getString("code"))){
                            System.out.println("配送中执行了");
                            ToastUtil.showShortToast(getActivity(), response.getString("message"));
                            TokenActivityUtil.TokenActivity(getActivity());
                            System.gc();
                        }else if("70001".equals(response.getString("code"))){
                            LogUtils.logout(getActivity());
                        }else{
                            ToastUtil.showShortToast(getActivity(), response.getString("message"));
                        }
                    } catch (JSONException e) {
                        // If the code, message or resultCode key is missing, a JSONException is
                        // thrown and only logged, so the shown list stays as it was.
                        e.printStackTrace();
                    }
                }, error -> {

                }, map);
                // Sets a 30-second timeout and one retry, with a backoff multiplier of 1.0 so the
                // retry keeps the same timeout.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
                // This is the queue created in RiderApplication.onCreate.
                RiderApplication.getRequestQueue().add(postRequest);

            }).start();
        }
    }





}
