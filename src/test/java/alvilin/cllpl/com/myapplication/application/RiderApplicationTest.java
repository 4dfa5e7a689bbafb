package alvilin.cllpl.com.myapplication.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alvilin.cllpl.com.myapplication.Service.TraceServiceImpl;
import alvilin.cllpl.com.myapplication.util.SpUtil;

@RunWith(RobolectricTestRunner.class)
public class RiderApplicationTest {

    @Test
    public void withConsentTheStartRunsTheSdksAndStartsTheTraceService() {
        RiderApplication app = (RiderApplication) RuntimeEnvironment.getApplication();
        assertNotNull(RiderApplication.getRequestQueue());
        SpUtil.put("isFuWuYinSi", "1");
        // Umeng's push binds its services: Robolectric needs a component to name (see AppStart)
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, "com.taobao.accs.ChannelService"), null);
        app.onCreate();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(TraceServiceImpl.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void withoutConsentNothingStarts() {
        RiderApplication app = (RiderApplication) RuntimeEnvironment.getApplication();
        assertNotNull(RiderApplication.getRequestQueue());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
