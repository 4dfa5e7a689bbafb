package alvilin.cllpl.com.myapplication.activity;

import android.app.Activity;

/** The 我的评论 screen, whose content lies outside this code. */
public class MyPinglunActivity extends Activity {
}
