package alvilin.cllpl.com.myapplication.activity;

import android.app.Activity;

/** The 视频教程 screen, whose content lies outside this code. */
public class VideoTutorialActivity extends Activity {
}
