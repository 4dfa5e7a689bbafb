package alvilin.cllpl.com.myapplication.activity;

import android.app.Activity;

/** The 通知管理 screen, whose content lies outside this code. */
public class NotificationManagerActivity extends Activity {
}
