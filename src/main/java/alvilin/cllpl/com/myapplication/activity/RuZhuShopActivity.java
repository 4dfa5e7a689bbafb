package alvilin.cllpl.com.myapplication.activity;

import android.app.Activity;

/** The 入驻店铺 screen, whose content lies outside this code. */
public class RuZhuShopActivity extends Activity {
}
