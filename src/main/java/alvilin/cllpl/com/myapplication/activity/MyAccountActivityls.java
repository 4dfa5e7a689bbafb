/*
 * Shows a rider's account history for one month: the order count, the total amount and a per-order
 * list. onCreate sets year and month to the current calendar month, shows them as the title and
 * then checks connectivity, and the data is requested only on a CONNECTED network. Tapping the
 * title opens Tankuangactivitysj for a result, and onActivityResult parses the returned title back
 * into year and month and requests again. Each successful reply is stored in bean and signalled to
 * mHandler, which fills the summary text and the list.
 */
package alvilin.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import alvilin.cllpl.com.myapplication.R;
import alvilin.cllpl.com.myapplication.adapter.MyAccountlsAdapter;
import alvilin.cllpl.com.myapplication.application.RiderApplication;
import alvilin.cllpl.com.myapplication.javabean.MyAccountlsBean;
import alvilin.cllpl.com.myapplication.util.ActivityUtil;
import alvilin.cllpl.com.myapplication.util.BaseServerConfig;
import alvilin.cllpl.com.myapplication.util.JsonUtil;
import alvilin.cllpl.com.myapplication.util.NormalPostRequest;
import alvilin.cllpl.com.myapplication.util.SpUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivityls extends Activity implements View.OnClickListener{

    private ImageView fanhui;
    private ListView listview;
    private TextView textyuedanshu;
    private ImageView imagezwwl;
    private TextView title_dh;

    private MyAccountlsBean bean;
    private MyAccountlsAdapter adapter;

    /**
     * Both are kept as strings; month is 1-based and unpadded, e.g. Calendar.MONTH 0 becomes "1".
     */
    private String year;
    private String month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myaccountls_layout);
        Calendar c = Calendar.getInstance();
        year=""+c.get(Calendar.YEAR);
        month=""+(c.get(Calendar.MONTH)+1);

        //实例化
        instantiation();
        //判断网络联通性
        isNetworkAvailable(MyAccountActivityls.this);

    }


    private void instantiation() {
        //实例化控件
        fanhui = findViewById(R.id.fanhui);
        listview = findViewById(R.id.listview);
        textyuedanshu = findViewById(R.id.textyuedanshu);
        imagezwwl = findViewById(R.id.imagezwwl);
        title_dh = findViewById(R.id.title_dh);

        //给控件赋值
        title_dh.setText(year+"年"+month+"月");

        //给控件做监听
        fanhui.setOnClickListener(this);
        title_dh.setOnClickListener(this);

    }



    /**
     * Returns true only when the active network reports CONNECTED, and in that case it also
     * requests the current year and month; a present but not connected network returns false
     * without the image or toast.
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
                    requestData(year,month);//请求数据
                    isConnected = true;
                } else {
                    isConnected = false;
                }
            }
        }
        return isConnected;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String result = data.getExtras().getString("cll");//得到新Activity 关闭后返回的数据
        // A result of "1" keeps the current month; any other value becomes the new title and is
        // parsed as below.
        if(!result.equals("1")){
            title_dh.setText(result);
            // The year is the first four characters and the month runs from the sixth character up
            // to "月", so a title of four year digits followed by "年7月" yields month "7".
            year=result.substring(0, 4);
            month=result.substring(5, result.indexOf("月"));
            requestData(year,month);//请求数据
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fanhui:
                finish();
                break;
            case R.id.title_dh:
                //显示对话框
                Intent intent = new Intent();
                intent.setClass(MyAccountActivityls.this, Tankuangactivitysj.class);
                intent.putExtra("yue", month);
                // Request code 1 is the only one used; onActivityResult does not check it.
                startActivityForResult(intent, 1);
                break;

        }

    }


    //请求数据
    private void requestData(String nian,String yue) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", SpUtil.get("mobile",""));
        // Pads single-digit months for the "time" value: "10", "11" and "12" are sent as they are
        // and any other value gets a leading "0", so month "7" is sent as "-07".
        if (yue.equals("11") || yue.equals("12") || yue.equals("10")) {
            map.put("time", nian+"-"+yue);
        }else{
            map.put("time", nian+"-0"+yue);

        }
        map.put("city",ActivityUtil.getCity());
        map.put("version",SpUtil.get("version",""));

        // Prints a query-style rendering of the request for debugging; the request itself carries
        // only the map built above, and this line prints the month unpadded.
        System.out.println("我的历史数据:"+ActivityUtil.getServerRoot()+ BaseServerConfig.ZHLS
                +"&city="+ActivityUtil.getCity()+"&mobile="+SpUtil.get("mobile","")
                +"&time="+nian+"-"+yue+"&city="+ActivityUtil.getCity()+"&version="+SpUtil.get("version",""));

        NormalPostRequest npr = new NormalPostRequest(ActivityUtil.getServerRoot()+BaseServerConfig.ZHLS,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String code = response.getString("code");
                            if (BaseServerConfig.CODE_SUCCESS.equals(code)) {

                                bean = JsonUtil.parseJsonToBean(response.getString("resultCode"),
                                        MyAccountlsBean.class);
                                // The message carries no object; the handler reads the bean field,
                                // so it shows whichever reply was parsed last.
                                Message message= new Message();
                                message.what=1;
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


    public Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Summary label built from order_num and freeprice, e.g. 12 and 300 give
                    // "本月12单,共300元".
                    textyuedanshu.setText("本月"+bean.order_num+"单,共"+bean.freeprice+"元");
                    //数据设置
                    adapter=new MyAccountlsAdapter(MyAccountActivityls.this,bean.details);
                    listview.setAdapter(adapter);//添加到listview
                    break;
            }
            super.handleMessage(msg);
        }
    };


}
