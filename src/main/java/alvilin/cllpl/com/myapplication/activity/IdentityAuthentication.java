package alvilin.cllpl.com.myapplication.activity;

import android.app.Activity;

/** The 实名认证 screen, whose content lies outside this code. */
public class IdentityAuthentication extends Activity {
}
