package alvilin.cllpl.com.myapplication.activity;

import android.app.Activity;

/** The 关于我们 screen, whose content lies outside this code. */
public class AboutUs extends Activity {
}
