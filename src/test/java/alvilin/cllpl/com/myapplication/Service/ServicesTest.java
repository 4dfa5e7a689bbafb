/*
 * Robolectric tests for the app's background services and receivers, run against FakeServer. feed
 * drives location with simulated GPS fixes. Uploads are checked by counting rider_address requests
 * twice: as Volley queues them (queued) and as the server receives them. The stored point is read
 * from wmxx and wmyy. Services are built with ServiceController, and started detects restarts by
 * draining the queue of started services.
 */
package alvilin.cllpl.com.myapplication.Service;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.amap.api.location.AMapLocationClient;
import com.android.volley.RequestQueue;
import com.xdandroid.hellodaemon.DaemonEnv;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import alvilin.cllpl.com.myapplication.FakeServer;
import alvilin.cllpl.com.myapplication.R;
import alvilin.cllpl.com.myapplication.application.RiderApplication;
import alvilin.cllpl.com.myapplication.util.SpUtil;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * CZ is the controller name of location uploads; A and Y are the latitude and longitude of the
     * reference point.
     */
    static final String CZ = "rider_address", A = "48.8566", Y = "2.3522";
    FakeServer server;
    Application app = RuntimeEnvironment.getApplication();
    LocationManager lm = app.getSystemService(LocationManager.class);
    /**
     * Counts rider_address requests as they enter the Volley queue, before any reply arrives, so
     * it also includes uploads still in flight.
     */
    int queued;

    @Before
    public void setUp() throws Exception {
        server = new FakeServer();
        watchQueue();
    }

    @After
    public void tearDown() {
        server.stop();
        // Undoes the computation scheduler swap made in the trace service test.
        RxJavaPlugins.reset();
    }

    void watchQueue() {
        RiderApplication.getRequestQueue().addRequestEventListener((r, e) -> {
            if (e == RequestQueue.RequestEvent.REQUEST_QUEUED && r.getUrl().contains(CZ)) queued++;
        });
    }

    void consent() {
        // Sets the privacy flag, the map SDK's privacy consent, the fine location permission and
        // an enabled GPS provider for the location tests.
        SpUtil.put("isFuWuYinSi", "1");
        AMapLocationClient.updatePrivacyShow(app, true, true);
        AMapLocationClient.updatePrivacyAgree(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
    }

    void store(String x, String y) {
        SpUtil.put("wmxx", x);
        SpUtil.put("wmyy", y);
    }

    /** Feeds a GPS point and advances the main looper until the condition holds. */
    void feed(String lat, BooleanSupplier until) throws InterruptedException {
        // The condition is checked before each fix, so nothing is fed when it already holds. Each
        // round advances the main looper by one second of clock time and sleeps 100 ms for
        // background threads, and the loop fails after 150 rounds.
        for (int i = 0; !until.getAsBoolean(); i++) {
            assertTrue("no fix", i < 150);
            Location l = new Location(GPS_PROVIDER);
            l.setLatitude(Double.parseDouble(lat));
            l.setLongitude(Double.parseDouble(Y));
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
    }

    boolean started(Class<?> c) {
        // Drains started-service intents up to the first match, so a later call sees only services
        // started after it. Without a match the queue ends empty.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (c.getName().equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    void assertUploaded(int n, String x) {
        // Waits for at least n uploads, then requires exactly n, with the last one sending x as xx
        // and Y as yy.
        FakeServer.await(() -> server.count(CZ) >= n);
        assertEquals(n, server.count(CZ));
        assertEquals(x + "," + Y, server.last(CZ).params.get("xx") + "," + server.last(CZ).params.get("yy"));
    }

    @Test
    public void houTaiSetviveKeepsOneClientReportsMovesOverTwentyMetersAndRestartsUnlessStopped() throws Exception {
        consent();
        // Starts the service twice; it must show a foreground notification.
        ServiceController<HouTaiSetvive> c = Robolectric.buildService(HouTaiSetvive.class).create().startCommand(0, 1).startCommand(0, 2);
        assertNotNull(shadowOf(c.get()).getLastForegroundNotification());
        // The first fix is only stored: A becomes the stored point and is not uploaded.
        feed(A, () -> A.equals(SpUtil.get("wmxx", "")));
        assertEquals(Y, SpUtil.get("wmyy", ""));
        // 48.86 is 0.0034 degrees of latitude from A, about 380 m, so this fix is uploaded.
        feed("48.86", () -> server.count(CZ) == 1);
        assertUploaded(1, "48.86");
        List<Double> seen = new ArrayList<>();
        AMapLocationClient client = ReflectionHelpers.getField(c.get(), "mLocationClient");
        // An extra listener on the service's own client records each fix, which shows when a fix
        // has arrived without an upload.
        client.setLocationListener(l -> seen.add(l.getLatitude()));
        feed("48.8601", () -> seen.contains(48.8601)); // 11 m: not reported, the stored point stays
        assertEquals("48.86", SpUtil.get("wmxx", ""));
        feed("48.8602", () -> server.count(CZ) == 2); // 22 m from the reported point
        assertUploaded(2, "48.8602");
        // Destroying the service ends its GPS requests and starts it again, unless stop_service is
        // "1".
        c.destroy();
        feed(A, () -> shadowOf(lm).getLocationRequests(GPS_PROVIDER).isEmpty());
        assertTrue(started(HouTaiSetvive.class));
        SpUtil.put("stop_service", "1");
        Robolectric.buildService(HouTaiSetvive.class).create().destroy();
        assertFalse(started(HouTaiSetvive.class));
    }

    @Test
    public void myservicesPlaysSetsItsAlarmAndUploadsFirstFarAndEverySixthNearFix() throws Exception {
        consent();
        // Registers the raw sound with a one-hour duration and no preparation delay, so the shadow
        // player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://alvilin.cllpl.com.myapplication/" + R.raw.wu),
                new ShadowMediaPlayer.MediaInfo(3600000, 0));
        store(A, Y);
        ServiceController<Myservices> c = Robolectric.buildService(Myservices.class).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(Myservices.NOTICE_ID, shadowOf(c.get()).getLastForegroundNotificationId());
        MediaPlayer mp = ReflectionHelpers.getField(c.get(), "mMediaPlayer");
        assertTrue(mp.isPlaying() && mp.isLooping());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm must fire about 60 s from now, within 2 s, and start Myservices.
        assertEquals(60000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 2000);
        assertEquals(Myservices.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        List<Integer> seen = new ArrayList<>();
        AMapLocationClient client = ReflectionHelpers.getField(c.get(), "mLocationClient");
        // Records queued each time the test listener sees a fix; the service has already handled
        // that fix.
        client.setLocationListener(l -> seen.add(queued));
        feed(A, () -> seen.size() >= 7);
        // With A already stored, the first fix is uploaded and the next five are not. The seventh
        // brings the second upload, so near fixes are sent every sixth time.
        assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1, 2), seen.subList(0, 7));
        assertUploaded(2, A);
        // A fix about 380 m away is uploaded at once and becomes the stored point.
        feed("48.86", () -> "48.86".equals(SpUtil.get("wmxx", "")));
        assertEquals(3, queued);
        assertUploaded(3, "48.86");
        c.destroy();
        // Destroying the service releases the player, ends location updates and starts
        // HouTaiSetvive rather than Myservices.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        feed(A, () -> shadowOf(lm).getLocationRequests(GPS_PROVIDER).isEmpty());
        assertTrue(started(HouTaiSetvive.class));
    }

    @Test
    public void traceServiceResendsOnlyARejectedStoredPairEveryFiveSecondsUntilStopped() {
        TestScheduler ts = new TestScheduler();
        // Every computation-scheduler timer now runs on the test clock, which only advanceTimeBy
        // moves.
        RxJavaPlugins.setComputationSchedulerHandler(s -> ts);
        DaemonEnv.initialize(app, TraceServiceImpl.class, 360000);
        TraceServiceImpl.sShouldStopService = false;
        Robolectric.buildService(TraceServiceImpl.class).create().startCommand(0, 1);
        AlarmManager am = app.getSystemService(AlarmManager.class);
        // Starting the service schedules exactly one alarm.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        ts.advanceTimeBy(5, TimeUnit.SECONDS);
        store(A, Y);
        ts.advanceTimeBy(5, TimeUnit.SECONDS);
        // Neither the tick with nothing stored nor the tick with A,Y stored sends anything.
        assertEquals(0, queued);
        store("200", Y);
        ts.advanceTimeBy(10, TimeUnit.SECONDS);
        // With latitude 200 stored, each 5 s tick sends it, so 10 s gives two uploads.
        assertUploaded(2, "200");
        TraceServiceImpl.stopService();
        assertTrue(TraceServiceImpl.sDisposable.isDisposed());
        // stopService disposes the timer and cancels the alarm, so a later tick sends nothing.
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        ts.advanceTimeBy(5, TimeUnit.SECONDS);
        assertEquals(2, queued);
    }

    void receive() {
        // An explicit broadcast to the receiver, which must start HouTaiSetvive every time.
        app.sendBroadcast(new Intent(app, AlarmReceiverDt.class));
        ShadowLooper.idleMainLooper();
        assertTrue(started(HouTaiSetvive.class));
    }

    /** Feeds until the receiver's client has asked for GPS and stopped again. */
    void oneFix() throws Exception {
        feed(A, () -> !shadowOf(lm).getLocationRequests(GPS_PROVIDER).isEmpty());
        feed(A, () -> shadowOf(lm).getLocationRequests(GPS_PROVIDER).isEmpty());
    }

    @Test
    public void alarmReceiverUploadsANewOrFarFixStoresItAndStartsTheService() throws Exception {
        // The receiver starts the service even before any consent is given.
        receive();
        consent();
        store("48.85661", Y);
        receive();
        // The stored 48.85661 lies 0.00001 degrees from the fed fix, about 1 m, so nothing is sent
        // and the stored point stays.
        oneFix();
        assertEquals(0, queued);
        assertEquals("48.85661", SpUtil.get("wmxx", ""));
        store("", "");
        receive();
        oneFix();
        // With no stored point, the fix is uploaded.
        assertUploaded(1, A);
        store("48.86", Y);
        receive();
        oneFix();
        // From about 380 m away, the fix is uploaded and replaces the stored point.
        assertUploaded(2, A);
        assertEquals(A, SpUtil.get("wmxx", ""));
        store("", "");
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        receive();
        // Without the permission, the stored point becomes the pair asserted here instead of the
        // fed fix.
        feed(A, () -> "39.12404".equals(SpUtil.get("wmxx", "")));
        assertEquals("116.378537", SpUtil.get("wmyy", ""));
    }

    @Test
    public void windowsFloatsADraggableButtonAndComesBack() {
        ServiceController<Windows> c = Robolectric.buildService(Windows.class).create();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        View b = wm.getViews().get(0);
        // The pointer moves 40 px right and 20 px down between the two events; afterwards the
        // floating view must measure 60x60 and sit at 240,20.
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 30, 0));
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) b.getLayoutParams();
        assertEquals("60x60 at 240,20", p.width + "x" + p.height + " at " + p.x + "," + p.y);
        c.destroy();
        // Destroying the service removes the view and starts Windows again.
        assertTrue(wm.getViews().isEmpty());
        assertTrue(started(Windows.class));
    }

    @Test
    public void screenOnRestartsTheLocationServiceUnlessRunningOrStopped() {
        IntentFilter f = new IntentFilter(Intent.ACTION_SCREEN_ON);
        f.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts reach only receivers registered at run time, so the
        // receiver is registered here.
        app.registerReceiver(new MyReceiverBh(), f);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // Screen off also starts the location service.
        assertTrue(started(HouTaiSetvive.class));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, HouTaiSetvive.class);
        // Reports HouTaiSetvive as already running, so screen on must not start it again.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(info));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertFalse(started(HouTaiSetvive.class));
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(new ArrayList<>());
        // With nothing running but stop_service set to "1", screen on still starts nothing.
        SpUtil.put("stop_service", "1");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertFalse(started(HouTaiSetvive.class));
    }
}
