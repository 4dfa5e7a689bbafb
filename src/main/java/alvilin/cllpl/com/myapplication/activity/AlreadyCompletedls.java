package alvilin.cllpl.com.myapplication.activity;

import android.app.Activity;

/** The 历史任务 screen, whose content lies outside this code. */
public class AlreadyCompletedls extends Activity {
}
