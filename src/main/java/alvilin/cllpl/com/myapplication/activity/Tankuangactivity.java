/*
 * Pop-up screen without a title bar that shows an amount and an order count passed in the intent
 * and offers two actions. "All orders" posts MessageEvent "0" on the default EventBus. "Details"
 * chooses by the quhuo and wancheng flags: quhuo "1" posts "1", otherwise wancheng "1" posts "2",
 * and otherwise AlreadyCompleted is opened. Every action closes the pop-up, and the posted code is
 * read by whatever subscribes to MessageEvent.
 */
package alvilin.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import alvilin.cllpl.com.myapplication.MessageEvent.MessageEvent;
import alvilin.cllpl.com.myapplication.R;

public class Tankuangactivity extends Activity {


    private String shu;
    private String qian;
    private String quhuo;
    private String wancheng;

    private TextView textwzdl;
    private TextView textckxq;
    private TextView jiage;
    private TextView danshu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 设置无标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tankuang_layout);

        // All four extras are required; a missing extra is null and the trim call throws, so the
        // pop-up fails to open.
        shu = getIntent().getStringExtra("shu").trim();
        qian= getIntent().getStringExtra("qian").trim();
        quhuo= getIntent().getStringExtra("quhuo").trim();
        wancheng= getIntent().getStringExtra("wancheng").trim();

        textwzdl = findViewById(R.id.textwzdl);
        textckxq = findViewById(R.id.textckxq);
        jiage= findViewById(R.id.jiage);
        danshu = findViewById(R.id.danshu);

        jiage.setText(qian);
        danshu.setText(shu);

        textwzdl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到所有接单
                MessageEvent messageEvent=new MessageEvent("0");
                EventBus.getDefault().post(messageEvent);
                finish();
            }
        });


        textckxq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看详情
                if(quhuo.equals("1")){
                    //跳转到任务配送
                    MessageEvent messageEvent=new MessageEvent("1");
                    EventBus.getDefault().post(messageEvent);

                    finish();
                }else if(wancheng.equals("1")){
                    //跳转到任务完成
                    MessageEvent messageEvent=new MessageEvent("2");
                    EventBus.getDefault().post(messageEvent);
                    finish();
                }else{
                    //跳转到已完成
                    startActivity(new Intent(Tankuangactivity.this,AlreadyCompleted.class));
                    finish();
                }


            }
        });

    }




}
