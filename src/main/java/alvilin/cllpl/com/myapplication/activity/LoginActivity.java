package alvilin.cllpl.com.myapplication.activity;

import android.app.Activity;

/** The 登录 screen, whose content lies outside this code. */
public class LoginActivity extends Activity {
}
