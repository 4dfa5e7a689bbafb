package alvilin.cllpl.com.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import alvilin.cllpl.com.myapplication.application.RiderApplication;
import alvilin.cllpl.com.myapplication.util.SpUtil;

/**
 * The start (README): runs the app in Robolectric against the running stub server, with the
 * login state the login screen would leave, and prints what the launcher screen shows. Not part
 * of the test run; start it with mvn -B test -Pstart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        SpUtil.put("mobile", "13812345678");
        SpUtil.put("token", "seed-token");
        SpUtil.put("token_time", String.valueOf(System.currentTimeMillis() / 1000));
        SpUtil.put("city", "武汉");
        SpUtil.put("id", "1");
        SpUtil.put("audit", "2");
        SpUtil.put("isFuWuYinSi", "1");
        // Robolectric answers every bindService, with no component; Umeng's push binds its own
        // services (declared by its AAR's manifest on a device): name one so its callback can run
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), "com.taobao.accs.ChannelService"), null);
        ((RiderApplication) RuntimeEnvironment.getApplication()).onCreate();

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity screen = Robolectric.buildActivity(cls).setup().get();

        TextView name = screen.findViewById(R.id.nametext);
        long end = System.currentTimeMillis() + 15000;
        while (TextUtils.isEmpty(name.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        TabLayout tabs = screen.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
        System.out.println("==== " + cls.getSimpleName() + " ====");
        System.out.println("name:     " + name.getText());
        System.out.println("phone:    " + ((TextView) screen.findViewById(R.id.namephone)).getText());
        System.out.println("delivery: " + ((TextView) screen.findViewById(R.id.textview_ps)).getText());
        System.out.println("tabs:     " + titles);
    }
}
