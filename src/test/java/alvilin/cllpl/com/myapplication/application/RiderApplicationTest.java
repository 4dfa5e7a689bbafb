/*
 * Checks RiderApplication's start under Robolectric. The request queue exists whether or not
 * consent is stored. With isFuWuYinSi set to "1", onCreate starts TraceServiceImpl and passes the
 * granted consent to UMConfigure.
 */
package alvilin.cllpl.com.myapplication.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.umeng.commonsdk.UMConfigure;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import alvilin.cllpl.com.myapplication.FakeServer;
import alvilin.cllpl.com.myapplication.Service.TraceServiceImpl;
import alvilin.cllpl.com.myapplication.util.SpUtil;

@RunWith(RobolectricTestRunner.class)
public class RiderApplicationTest {

    @Test
    public void withConsentTheStartRunsTheSdksAndStartsTheTraceService() {
        RiderApplication app = (RiderApplication) RuntimeEnvironment.getApplication();
        assertNotNull(RiderApplication.getRequestQueue());
        // Consent has to be stored before onCreate is called again, because Robolectric's own
        // start of the app ran without it.
        SpUtil.put("isFuWuYinSi", "1");
        // Umeng's push binds its services: Robolectric needs a component to name (see AppStart)
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, "com.taobao.accs.ChannelService"), null);
        app.onCreate();
        // The first recorded service start has to be TraceServiceImpl.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(TraceServiceImpl.class.getName(), started.getComponent().getClassName());
        // PushHelper.init reports the rider's consent to Umeng (1 = granted) before UMConfigure.init
        FakeServer.await(() -> policyGrantResult() == 1);
    }

    /**
     * Reads UMConfigure's private static field by reflection. A reflection failure becomes an
     * AssertionError, so the test fails instead of waiting for a value it cannot read.
     */
    private static int policyGrantResult() {
        try {
            Field f = UMConfigure.class.getDeclaredField("policyGrantResult");
            f.setAccessible(true);
            return f.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void withoutConsentNothingStarts() {
        RiderApplication app = (RiderApplication) RuntimeEnvironment.getApplication();
        assertNotNull(RiderApplication.getRequestQueue());
        // Robolectric ran onCreate when it built the app, with no consent stored, so no service
        // start was recorded.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
