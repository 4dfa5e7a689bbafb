package alvilin.cllpl.com.myapplication.activity;

import android.app.Activity;

/** The 订单统计 screen, whose content lies outside this code. */
public class OrderStatisticsActivity extends Activity {
}
