package alvilin.cllpl.com.myapplication.activity

import android.app.Activity
import android.content.Context
import android.content.Intent

/** The settings screen, whose content lies outside this code. */
class SettingsActivity : Activity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}
