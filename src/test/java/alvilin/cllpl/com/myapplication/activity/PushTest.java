/*
 * Drives the app's push handling under Robolectric in two ways: broadcasts shaped like JPush
 * intents reach the app's receiver, and vendor pushes call PushNotificationType.PushMessage
 * directly. Each test reads the effects from shared collectors: the ShadowMediaPlayer instances
 * kept in players, the EventBus events the on methods record in events, toasts, posted
 * notifications and the requests FakeServer records. setUp makes a fresh server, registers every
 * clip and stores a logged-in rider with id "7"; tearDown unregisters from EventBus and stops the
 * server.
 */
package alvilin.cllpl.com.myapplication.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import alvilin.cllpl.com.myapplication.FakeServer;
import alvilin.cllpl.com.myapplication.MessageEvent.*;
import alvilin.cllpl.com.myapplication.R;
import alvilin.cllpl.com.myapplication.helper.PushNotificationType;
import alvilin.cllpl.com.myapplication.util.SpUtil;
import cn.jpush.android.service.PushService;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import static org.robolectric.shadows.util.DataSource.toDataSource;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * RAW plus a raw resource id is the source a played app sound carries, and REPORT is the path
     * that report requests are counted under.
     */
    static final String RAW = "android.resource://alvilin.cllpl.com.myapplication/", REPORT = "/home.php/service/gather_information";
    /**
     * Static so that the static create listener set in sounds can add to it.
     */
    static final List<ShadowMediaPlayer> players = new ArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> events = new ArrayList<>();
    FakeServer server;

    /** Sounds (and the given clips) as the device would play them; every created player is kept. */
    static void sounds(String... clips) {
        // ShadowMediaPlayer needs MediaInfo registered for a data source before a player can use
        // it, so each clip the app may play is registered here.
        players.clear();
        // Every player the app creates is recorded, so playing can look for its source and state
        // later.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        List<String> all = new ArrayList<>(List.of(clips));
        // Each app clip is registered with a 1000 ms duration and no preparation delay, which
        // pickupSoundThenVoiceClip relies on when it advances the clock by 1000 ms.
        for (int id : new int[]{R.raw.xinrenwu, R.raw.reminder, R.raw.tuikuan, R.raw.kourenminbi, R.raw.superrider, R.raw.chucan,
                R.raw.quxiao, R.raw.wu, R.raw.tuijian, R.raw.daiquhuo, R.raw.zhuandan}) all.add(RAW + id);
        for (String c : all) ShadowMediaPlayer.addMediaInfo(toDataSource(c), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Matches only a player that is STARTED, so a clip that has finished or was never started does
     * not count.
     */
    static boolean playing(String src) {
        return players.stream().anyMatch(s -> toDataSource(src).equals(s.getDataSource()) && s.getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Before
    public void setUp() throws Exception {
        server = new FakeServer();
        sounds();
        SpUtil.put("mobile", "13800000000");
        SpUtil.put("id", "7");
        // PostThread delivery runs the on methods on the posting thread, so the events are already
        // in the list when the assertions read it.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps the default EventBus from holding this test instance into the next
        // test.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe(threadMode = ThreadMode.PostThread)
    public void on(MessageEventXRW e) { events.add("XRW"); }

    @Subscribe(threadMode = ThreadMode.PostThread)
    public void on(MessageEventDQH e) { events.add("DQH"); }

    @Subscribe(threadMode = ThreadMode.PostThread)
    public void on(MessageEventQD e) { events.add("QD"); }

    @Subscribe(threadMode = ThreadMode.PostThread)
    public void on(MessageEventZNYY e) { events.add("ZNYY"); }

    void send(String action, String key, String value) {
        // The package category and target package make the broadcast reach the app's own receiver.
        Intent i = new Intent("cn.jpush.android.intent." + action).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(key, value);
        app.sendBroadcast(i);
        // Idling the main looper runs the receiver before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void notification(String json) {
        send("NOTIFICATION_RECEIVED", "cn.jpush.android.EXTRA", json);
    }

    @Test
    public void registrationStartsPushServiceUnlessRunning() {
        // With no running services recorded, the registration starts PushService and logs the id
        // under tag JPush.
        send("REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "reg-42");
        // getNextStartedService takes the start out of the record, so the null at the end refers
        // only to the second broadcast.
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("JPush").stream().anyMatch(l -> l.msg.contains("reg-42")));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new android.content.ComponentName(app, PushService.class);
        // PushService is now listed as running, so the second registration must not start it
        // again.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        send("REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "reg-43");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void customMessageIsToasted() {
        send("MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", "hello rider");
        assertTrue(ShadowToast.showedToast("hello rider"));
    }

    @Test
    public void notificationPlaysItsTypesSoundPostsEventsAndReports() {
        // The arrays are indexed by type, and index 0 is unused. For example, type 4 plays
        // tuijian, posts QD then ZNYY, and reports "jpush-推荐单" with content 12344, the text after
        // the colon in msg. Types 3, 6, 7 and 8 post nothing and send no report.
        int[] sound = {0, R.raw.xinrenwu, R.raw.daiquhuo, R.raw.tuikuan, R.raw.tuijian, R.raw.zhuandan, R.raw.quxiao, R.raw.kourenminbi, R.raw.superrider};
        String[] posted = {"", "XRW", "DQH", "", "QD ZNYY", "XRW", "", "", ""};
        String[] report = {"", "jpush-新任务", "jpush-待取货", "", "jpush-推荐单", "jpush-转单"};
        for (int t = 1; t <= 8; t++) {
            players.clear();
            events.clear();
            // n is read before sending, so the wait holds until exactly one new report arrives.
            int n = server.count(REPORT);
            notification("{\"type\":\"" + t + "\",\"addExtra\":\"\",\"msg\":\"新任务:1234" + t + "\",\"title\":\"T\",\"orderId\":\"99\"}");
            assertTrue("type " + t, playing(RAW + sound[t]));
            assertEquals("type " + t, posted[t], String.join(" ", events));
            if (t < report.length && !report[t].isEmpty()) {
                FakeServer.await(() -> server.count(REPORT) == n + 1);
                assertEquals(report[t] + " 1234" + t, server.last(REPORT).params.get("title") + " " + server.last(REPORT).params.get("content"));
            }
        }
        // title and orderId of the last payload are stored in SpUtil.
        assertEquals("T 99", SpUtil.get("title", "") + " " + SpUtil.get("orderId", ""));
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
        // Only types 1, 2, 4 and 5 report, which gives 4.
        assertEquals(4, server.count(REPORT));
    }

    @Test
    public void pickupSoundThenVoiceClip() {
        sounds("http://audio-cdn.example/v/2.mp3");
        // The voice clip is expected at the URL ending in addExtra's path, and that URL was
        // registered through sounds.
        notification("{\"type\":\"2\",\"addExtra\":\"/v/2.mp3\",\"msg\":\"待取货:5\"}");
        assertTrue(playing(RAW + R.raw.daiquhuo));
        assertFalse(playing("http://audio-cdn.example/v/2.mp3"));
        // Advancing by the clip's 1000 ms lets the daiquhuo player complete, and the following
        // idle runs whatever its completion posted, which starts the voice clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playing(RAW + R.raw.daiquhuo));
        assertTrue(playing("http://audio-cdn.example/v/2.mp3"));
    }

    @Test
    public void payloadWithoutTypeIsOnlyLogged() {
        // A payload without type plays nothing, posts no event and shows no notification.
        notification("{\"addExtra\":\"\",\"msg\":\"新任务:1\"}");
        assertTrue(players.isEmpty());
        assertTrue(events.isEmpty());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    void push(String type, String mOrderId, String timestamp) {
        // Clearing first means each check sees only the players this call created.
        players.clear();
        PushNotificationType.PushMessage(app, "o-" + mOrderId, type, "p", "xiaomi", mOrderId, timestamp);
    }

    @Test
    public void vendorPushPlaysItsTypesSoundAndReportsOrders() {
        String now = String.valueOf(System.currentTimeMillis());
        String[] types = {"neworder", "dingdan", "tjd", "zd", "qxzd", "riderCD", "khtk", "xtzp", "chucan"};
        int[] sounds = {R.raw.superrider, R.raw.xinrenwu, R.raw.tuijian, R.raw.zhuandan, R.raw.quxiao,
                R.raw.reminder, R.raw.tuikuan, R.raw.daiquhuo, R.raw.chucan};
        for (int i = 0; i < types.length; i++) {
            // The order id is "o-" plus the type, so each rider_limit request shows which type
            // sent it.
            push(types[i], types[i], now);
            assertTrue(types[i], playing(RAW + sounds[i]));
        }
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
        // Only dingdan and tjd report rider_limit, each with the stored rider id 7. The ids are
        // sorted because the two requests may arrive in either order.
        FakeServer.await(() -> server.count("rider_limit") == 2);
        List<String> ids = new ArrayList<>();
        for (FakeServer.Call call : server.calls)
            if (call.controller.equals("rider_limit")) ids.add(call.params.get("orderId") + "/" + call.params.get("riderId"));
        ids.sort(null);
        assertEquals(List.of("o-dingdan/7", "o-tjd/7"), ids);
    }

    @Test
    public void vendorPushGates() {
        long now = System.currentTimeMillis();
        // A push 600000 ms old is dropped, while one 540000 ms old plays, so the cut-off lies
        // between those two ages.
        push("zd", "old", String.valueOf(now - 600_000));
        assertTrue(players.isEmpty());
        push("zd", "recent", String.valueOf(now - 540_000));
        assertFalse(players.isEmpty());
        // Repeating an order id that has already played is dropped.
        push("zd", "recent", String.valueOf(now - 540_000));
        assertTrue(players.isEmpty());
        // An empty timestamp still plays once, and its repeat is dropped by the same order-id
        // check.
        push("zd", "same", "");
        assertFalse(players.isEmpty());
        push("zd", "same", "");
        assertTrue(players.isEmpty());
        // With no stored mobile, meaning no rider is logged in, even a current push plays nothing.
        SpUtil.put("mobile", "");
        push("zd", "nologin", String.valueOf(now));
        assertTrue(players.isEmpty());
    }
}
