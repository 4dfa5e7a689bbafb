/*
 * Shows a rider's task list in two tabs, completed and unfinished, both loaded from the same
 * server endpoint with a "type" parameter of "yi" or "wei". onCreate builds the views and then
 * checks connectivity, and the completed list is requested only when the network reports
 * CONNECTED. Each successful reply updates both tab counts and is posted to mHandler with what=1
 * or what=2. The handler builds the matching adapter and sets it on the one shared ListView, so
 * the reply that arrives last decides which list is shown. Tapping a tab restyles both tabs and
 * fetches that tab's list again.
 */
package alvilin.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import alvilin.cllpl.com.myapplication.R;
import alvilin.cllpl.com.myapplication.adapter.AleradyweiAdapter;
import alvilin.cllpl.com.myapplication.adapter.AleradyyiAdapter;
import alvilin.cllpl.com.myapplication.application.RiderApplication;
import alvilin.cllpl.com.myapplication.javabean.AlreadyCompletedBean;
import alvilin.cllpl.com.myapplication.util.ActivityUtil;
import alvilin.cllpl.com.myapplication.util.BaseServerConfig;
import alvilin.cllpl.com.myapplication.util.JsonUtil;
import alvilin.cllpl.com.myapplication.util.NormalPostRequest;
import alvilin.cllpl.com.myapplication.util.SpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlreadyCompleted extends Activity implements View.OnClickListener{
    private ListView listview;//列表
    private ImageView fanhui;
    private TextView title_dh;
    private TextView textls;
    /**
     * Tab containers: Linear_wsy selects the completed list and linear_ygq the unfinished one;
     * each has a label (textwsy / textygq) and an underline view (textxian_wsy / textxian_ygq)
     * that onClick restyles.
     */
    private LinearLayout Linear_wsy;
    private LinearLayout linear_ygq;
    private TextView textxian_wsy;
    private TextView textxian_ygq;
    private TextView textwsy;
    private TextView textygq;
    /**
     * Placeholder image shown when no network is available and hidden once a connected network is
     * found.
     */
    private ImageView imagezwwl;

    /**
     * Holds the most recent parsed reply from either request; each successful request overwrites
     * it.
     */
    private AlreadyCompletedBean bean;//请求数据的解析
    private AleradyyiAdapter adapter;
    private AleradyweiAdapter adapterw;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alreadycompleted);
        //实例化
        instantiation();
        //判断网络
        isNetworkAvailable(AlreadyCompleted.this);
    }


    /**
     * Must run before isNetworkAvailable, because that method uses imagezwwl and the reply
     * callbacks use textwsy and textygq; in any other order these fields would still be null.
     */
    private void instantiation() {
        //实例化控件
        listview = findViewById(R.id.listview);
        fanhui = findViewById(R.id.fanhui);
        title_dh = findViewById(R.id.title_dh);
        textls = findViewById(R.id.textls);
        Linear_wsy = findViewById(R.id.Linear_wsy);
        linear_ygq = findViewById(R.id.linear_ygq);
        textxian_wsy = findViewById(R.id.textxian_wsy);
        textxian_ygq= findViewById(R.id.textxian_ygq);
        textwsy = findViewById(R.id.textwsy);
        textygq = findViewById(R.id.textygq);
        imagezwwl = findViewById(R.id.imagezwwl);



        //给控件赋值
        title_dh.setText("已完成任务");
        textls.setText("历史");
        // The header's history link is hidden by default in the layout call chain here only made
        // visible; tapping it opens AlreadyCompletedls.
        textls.setVisibility(View.VISIBLE);


        //给控件做监听
        textls.setOnClickListener(this);
        Linear_wsy.setOnClickListener(this);
        linear_ygq.setOnClickListener(this);
        fanhui.setOnClickListener(this);

    }


    /**
     * Returns true only when an active network reports the CONNECTED state, and in that case it
     * also starts requestData, so each call can trigger a fetch. A null ConnectivityManager
     * returns false without touching the UI; a network that is present but not CONNECTED returns
     * false without the image or toast.
     */
    public boolean isNetworkAvailable(Context context){
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                isConnected = false;
                imagezwwl.setVisibility(View.VISIBLE);
                Toast.makeText(this,"当前网络不可用!", Toast.LENGTH_SHORT).show();
            }else{
                NetworkInfo.State state = activeNetworkInfo.getState();
                if (state == NetworkInfo.State.CONNECTED) {
                    imagezwwl.setVisibility(View.GONE);
                    requestData();//请求数据
                    isConnected = true;
                } else {
                    isConnected = false;
                }
            }
        }
        return isConnected;

    }


    //请求已完成任务数据
    private void requestData() {

        // Unlike requestDataw, this request also sends the stored version alongside the mobile
        // number.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", SpUtil.get("mobile",""));//手机号
        map.put("type","yi");//区分是以完成还是未完成
        map.put("version", SpUtil.get("version",""));

        NormalPostRequest npr = new NormalPostRequest(ActivityUtil.getServerRoot()+BaseServerConfig.YWC,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a code equal to CODE_SUCCESS is handled; other codes, JSON
                            // errors and network errors leave the list and counts as they were and
                            // show no message.
                            String code = response.getString("code");
                            if (BaseServerConfig.CODE_SUCCESS.equals(code)) {

                                // resultCode holds a JSON string parsed into the bean; its yi and
                                // wei counts feed both tab labels, e.g. yi=3 and wei=5 give
                                // "已完成(3)" and "未完成(5)".
                                bean = JsonUtil.parseJsonToBean(response.getString("resultCode"),
                                        AlreadyCompletedBean.class);
                                textwsy.setText("已完成("+bean.yi+")");
                                textygq.setText("未完成("+bean.wei+")");
                                // The message carries this reply's bean, so a later reply cannot
                                // change what the handler shows. The value of what selects the
                                // adapter: 1 for completed, 2 for unfinished.
                                Message message= new Message();
                                message.what=1;
                                message.obj=bean;
                                mHandler.sendMessage(message);


                            }
                        } catch (JSONException e) {

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, map);
        // Added to the application-wide request queue; replies are not matched to the currently
        // selected tab, so two quick taps can leave either list on screen.
        RiderApplication.getRequestQueue().add(npr);
    }

    //请求未完成任务数据
    private void requestDataw() {

        // Same endpoint with type "wei"; its reply is posted with what=2 so the unfinished-task
        // adapter is used.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", SpUtil.get("mobile",""));//手机号
        map.put("type","wei");//区分是以完成还是未完成


        NormalPostRequest npr = new NormalPostRequest(ActivityUtil.getServerRoot()+BaseServerConfig.YWC,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String code = response.getString("code");
                            if (BaseServerConfig.CODE_SUCCESS.equals(code)) {

                                bean = JsonUtil.parseJsonToBean(response.getString("resultCode"),
                                        AlreadyCompletedBean.class);
                                textwsy.setText("已完成("+bean.yi+")");
                                textygq.setText("未完成("+bean.wei+")");
                                Message message= new Message();
                                message.what=2;
                                message.obj=bean;
                                mHandler.sendMessage(message);


                            }
                        } catch (JSONException e) {

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, map);
        RiderApplication.getRequestQueue().add(npr);
    }




    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.textls:
                //跳转到历史任务
                startActivity(new Intent(AlreadyCompleted.this,AlreadyCompletedls.class));
                break;
            case R.id.Linear_wsy:
                // The tapped tab gets the blue text and a visible underline and the other tab dark
                // text and a hidden underline; the styling changes at once, even if the fetch that
                // follows fails.
                textxian_wsy.setVisibility(View.VISIBLE);
                textxian_ygq.setVisibility(View.GONE);
                textwsy.setTextColor(Color.parseColor("#229AF4"));
                textygq.setTextColor(Color.parseColor("#2f3339"));

                //请求数据
                requestData();
                break;
            case R.id.linear_ygq:
                textxian_wsy.setVisibility(View.GONE);
                textxian_ygq.setVisibility(View.VISIBLE);
                textwsy.setTextColor(Color.parseColor("#2f3339"));
                textygq.setTextColor(Color.parseColor("#229AF4"));

                //请求数据
                requestDataw();

                break;
            case R.id.fanhui:
                finish();

                break;
        }

    }


    /**
     * Created during activity construction, so it is bound to the main thread's looper; each
     * message replaces the ListView's adapter instead of updating the existing one.
     */
    public Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //已完成任务
                    adapter=new AleradyyiAdapter(AlreadyCompleted.this,((AlreadyCompletedBean) msg.obj).order);
                    listview.setAdapter(adapter);//添加到listview

                    break;
                case 2:
                    //未完成任务
                    adapterw=new AleradyweiAdapter(AlreadyCompleted.this,((AlreadyCompletedBean) msg.obj).order);
                    listview.setAdapter(adapterw);//添加到listview
                    break;

            }
            super.handleMessage(msg);
        }
    };
}
