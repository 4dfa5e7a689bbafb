/*
 * Robolectric tests for the delivering list on MianHomePage's third page, the completed-orders
 * screen, the monthly account screen with its month picker, and the Tankuangactivity result
 * dialog, all served by FakeServer. The test registers itself on EventBus and records, in posting
 * order, every MessageEvent as "E" plus its message and every MessageEventTC as "TC" plus its
 * message. Assertions can then check which events a screen posted. Helpers build the home screen
 * on the delivering page and wait for its first PSZ request. Reloads come either from a pull
 * gesture on the list or from posting MessageEventPSZ.
 */
package alvilin.cllpl.com.myapplication.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import alvilin.cllpl.com.myapplication.FakeServer;
import alvilin.cllpl.com.myapplication.MessageEvent.MessageEvent;
import alvilin.cllpl.com.myapplication.MessageEvent.MessageEventPSZ;
import alvilin.cllpl.com.myapplication.MessageEvent.MessageEventTC;
import alvilin.cllpl.com.myapplication.R;
import alvilin.cllpl.com.myapplication.adapter.AleradyweiAdapter;
import alvilin.cllpl.com.myapplication.util.SpUtil;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {
    /**
     * Controller names of the delivering list, the completed orders and the account history
     * requests.
     */
    static final String PSZ = "rider_whow_way2", YWC = "rider_success", ZHLS = "rider_money_history";
    FakeServer server;
    final List<String> events = new ArrayList<>();
    ActivityController<MianHomePage> home;

    @Before
    public void setUp() throws Exception {
        server = new FakeServer();
        SpUtil.put("mobile", "13800000000");
        SpUtil.put("xx", "114.3");
        SpUtil.put("yy", "30.5");
        // Registering here and unregistering in tearDown limits the recording to this test.
        EventBus.getDefault().register(this);
        PushTest.sounds();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (home != null) home.destroy();
        server.stop();
    }

    /**
     * PostThread runs the subscriber on the posting thread, so an event posted by a click is
     * recorded before performClick returns.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void on(MessageEvent e) { events.add("E" + e.getMessage()); }

    @Subscribe(threadMode = ThreadMode.PostThread)
    public void on(MessageEventTC e) { events.add("TC" + e.getMessage()); }

    ListView deliveringTab(String reply) {
        server.reply(PSZ, reply);
        home = Robolectric.buildActivity(MianHomePage.class).setup();
        ((ViewPager) home.get().findViewById(R.id.viewpager)).setCurrentItem(2);
        FakeServer.await(() -> server.count(PSZ) == 1);
        return home.get().findViewById(R.id.listview);
    }

    /**
     * Also waits until the list has an adapter, for tests that read rows.
     */
    ListView listed(String reply) {
        ListView lv = deliveringTab(reply);
        FakeServer.await(() -> lv.getAdapter() != null);
        return lv;
    }

    /**
     * Posting MessageEventPSZ "1" makes the delivering tab fetch again; n is the total PSZ request
     * count expected afterwards.
     */
    void reload(String reply, int n) {
        server.reply(PSZ, reply);
        EventBus.getDefault().post(new MessageEventPSZ("1"));
        FakeServer.await(() -> server.count(PSZ) == n);
    }

    /**
     * A down, a 300-pixel drag and a release, which the list handles as pull-to-refresh.
     */
    void pull(ListView lv) {
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 300, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 300, 0));
    }

    @Test
    public void deliveringTabListsOrdersAndPlaysTheVoiceNote() throws Exception {
        String clip = "http://127.0.0.1:18080/img/v/1.mp3";
        PushTest.sounds(clip);
        ListView lv = listed(FakeServer.ok("[{\"order_number\":\"A1\",\"yuyin\":\"v/1.mp3\"},{\"order_number\":\"A2\",\"yuyin\":\"\"}]"));
        Map<String, String> p = server.last(PSZ).params;
        // The request carries type 3 and the stored xx and yy.
        assertEquals("3 114.3 30.5", p.get("type") + " " + p.get("xx") + " " + p.get("yy"));
        // autograph is the MD5 of mobile followed by type, "13800000000" + "3", printed by %032x
        // as 32 hex digits with leading zeros kept.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("138000000003".getBytes());
        assertEquals(String.format("%032x", new BigInteger(1, md5)), p.get("autograph"));
        assertEquals(3, lv.getAdapter().getCount()); // pull header + 2 rows
        // bgimgview is hidden when orders exist and shown for an empty list.
        assertEquals(View.GONE, home.get().findViewById(R.id.bgimgview).getVisibility());
        // Row 2 is A2, whose yuyin is empty, so tapping it plays nothing. Row 1 is A1, whose clip
        // is fetched under /img/ and plays once the main looper runs.
        lv.getAdapter().getView(2, null, lv).performClick();
        assertTrue(PushTest.players.isEmpty());
        lv.getAdapter().getView(1, null, lv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PushTest.playing(clip));
    }

    @Test
    public void pullingDownOrTheDeliveryEventReloads() {
        ListView lv = listed(FakeServer.ok("[]"));
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.bgimgview).getVisibility());
        pull(lv);
        FakeServer.await(() -> server.count(PSZ) == 2);
        reload(FakeServer.ok("[]"), 3);
    }

    @Test
    public void deliveringTabErrorCodes() {
        ListView lv = deliveringTab(FakeServer.code("20000", "busy"));
        FakeServer.await(() -> ShadowToast.showedToast("busy"));
        // Reads the list's private header field to watch the refresh indicator.
        View header = ReflectionHelpers.getField(lv, "header");
        pull(lv); // with nothing listed yet, the refresh still ends
        assertEquals(View.VISIBLE, header.getVisibility());
        // The header hides once the error reply to the second request has been handled.
        FakeServer.await(() -> server.count(PSZ) == 2 && header.getVisibility() == View.GONE);
        // Code 60001 sends one rider_token_s request and toasts the message; code 70001 posts
        // MessageEventTC "1".
        reload(FakeServer.code("60001", "expired"), 3);
        FakeServer.await(() -> server.count("rider_token_s") == 1 && ShadowToast.showedToast("expired"));
        reload(FakeServer.code("70001", "gone"), 4);
        FakeServer.await(() -> events.contains("TC1"));
    }

    @Test
    public void alreadyCompletedTabsHistoryAndBack() {
        // The yi and wei counts fill both labels, and the first list requested is type yi.
        server.reply(YWC, FakeServer.ok("{\"yi\":\"3\",\"wei\":\"1\",\"order\":[{\"order_number\":\"A1\"}]}"));
        AlreadyCompleted a = Robolectric.buildActivity(AlreadyCompleted.class).setup().get();
        ListView lv = a.findViewById(R.id.listview);
        FakeServer.await(() -> lv.getAdapter() != null);
        assertEquals("yi", server.last(YWC).params.get("type"));
        assertEquals("已完成(3) 未完成(1)", text(a, R.id.textwsy) + " " + text(a, R.id.textygq));
        assertEquals(1, lv.getAdapter().getCount());
        server.reply(YWC, FakeServer.ok("{\"yi\":\"3\",\"wei\":\"2\",\"order\":[]}"));
        // Tapping linear_ygq reloads with type wei, swaps in AleradyweiAdapter and moves the
        // underline from textxian_wsy to textxian_ygq.
        a.findViewById(R.id.linear_ygq).performClick();
        FakeServer.await(() -> lv.getAdapter() instanceof AleradyweiAdapter);
        assertEquals("wei", server.last(YWC).params.get("type"));
        assertEquals("未完成(2)", text(a, R.id.textygq));
        assertEquals(View.VISIBLE, a.findViewById(R.id.textxian_ygq).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.textxian_wsy).getVisibility());
        a.findViewById(R.id.textls).performClick();
        assertEquals(AlreadyCompletedls.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.fanhui).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void alreadyCompletedOffline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no network the screen shows imagezwwl, toasts and sends no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        AlreadyCompleted a = Robolectric.buildActivity(AlreadyCompleted.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.imagezwwl).getVisibility());
        assertTrue(ShadowToast.showedToast("当前网络不可用!"));
        assertEquals(0, server.count(YWC));
    }

    @Test
    public void accountMonthAndPicker() {
        server.reply(ZHLS, FakeServer.ok("{\"order_num\":\"5\",\"freeprice\":\"12.5\",\"details\":[{\"day\":\"1\",\"num\":\"5\",\"money\":\"12.5\"}]}"));
        MyAccountActivityls a = Robolectric.buildActivity(MyAccountActivityls.class).setup().get();
        ListView lv = a.findViewById(R.id.listview);
        FakeServer.await(() -> lv.getAdapter() != null);
        Calendar c = Calendar.getInstance();
        // The first request asks for the current month as year, dash and two-digit month; month 3,
        // for example, gives "YYYY-03".
        assertEquals(String.format("%d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1), server.last(ZHLS).params.get("time"));
        // The summary text is built from order_num 5 and freeprice 12.5.
        assertEquals("本月5单,共12.5元", text(a, R.id.textyuedanshu));
        assertEquals(1, lv.getAdapter().getCount());
        // Picks month 10, then month 3, then cancels the picker (null).
        for (String m : new String[] {"10", "3", null}) {
            a.findViewById(R.id.title_dh).performClick();
            Intent started = shadowOf(a).getNextStartedActivity();
            Activity picker = Robolectric.buildActivity(Tankuangactivitysj.class, started).setup().get();
            ListView months = picker.findViewById(R.id.listview);
            int i = 0;
            while (m != null && !((String) months.getItemAtPosition(i)).endsWith("年" + m + "月")) i++;
            // Cancel hands back a result that keeps the current title and sends no new request.
            if (m == null) picker.findViewById(R.id.quxiao).performClick();
            else months.performItemClick(null, i, 0);
            String pick = m == null ? text(a, R.id.title_dh) : (String) months.getItemAtPosition(i);
            int n = server.count(ZHLS);
            // Passes the picker's result intent back to the account screen as RESULT_OK.
            shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            FakeServer.await(() -> server.count(ZHLS) == n + (m == null ? 0 : 1));
            assertEquals(pick, text(a, R.id.title_dh));
            // The requested time is the picked row's first four characters plus the month padded
            // to two digits: "3" gives -03, and "10" stays -10.
            if (m != null) assertEquals(pick.substring(0, 4) + "-" + (m.length() == 1 ? "0" : "") + m, server.last(ZHLS).params.get("time"));
        }
    }

    @Test
    public void resultDialogButtons() {
        Tankuangactivity t = dialog("0", "0");
        // shu " 8 " is shown as "8", next to qian.
        assertEquals("8 12.5", text(t, R.id.danshu) + " " + text(t, R.id.jiage));
        t.findViewById(R.id.textwzdl).performClick();
        assertTrue(t.isFinishing());
        // These three clicks record one event each: 0 from textwzdl, 1 when quhuo is "1", and 2
        // when wancheng is "1".
        dialog("1", "0").findViewById(R.id.textckxq).performClick();
        dialog("0", "1").findViewById(R.id.textckxq).performClick();
        assertEquals(List.of("E0", "E1", "E2"), events);
        t = dialog("0", "0");
        // With both flags "0", textckxq opens AlreadyCompleted and finishes.
        t.findViewById(R.id.textckxq).performClick();
        assertEquals(AlreadyCompleted.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        assertTrue(t.isFinishing());
    }

    Tankuangactivity dialog(String quhuo, String wancheng) {
        Intent i = new Intent().putExtra("shu", " 8 ").putExtra("qian", "12.5").putExtra("quhuo", quhuo).putExtra("wancheng", wancheng);
        return Robolectric.buildActivity(Tankuangactivity.class, i).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
