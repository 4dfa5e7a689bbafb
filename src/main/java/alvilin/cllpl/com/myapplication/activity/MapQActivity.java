package alvilin.cllpl.com.myapplication.activity;

import android.app.Activity;

/** The 地图 screen, whose content lies outside this code. */
public class MapQActivity extends Activity {
}
