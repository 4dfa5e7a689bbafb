/*
 * Robolectric tests that launch MianHomePage from the app's launcher intent against a FakeServer.
 * They check the rider profile, the delivery toggle with its services, the push and version
 * checks, the location and overlay permissions, the drawer, logout, tab reporting and EventBus
 * handling. Each test primes SpUtil and the server replies, launches, then uses FakeServer.await
 * until the asynchronous result shows up in the views, in SpUtil or in the server's recorded
 * calls. The launch helper keeps one ActivityController in ctl, so a test can launch twice to see
 * how a changed stored value affects a fresh start. settle runs before any assertion that a
 * request was never sent.
 */
package alvilin.cllpl.com.myapplication.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocationClient;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import alvilin.cllpl.com.myapplication.FakeServer;
import alvilin.cllpl.com.myapplication.MessageEvent.MessageEvent;
import alvilin.cllpl.com.myapplication.MessageEvent.MessageEventTC;
import alvilin.cllpl.com.myapplication.R;
import alvilin.cllpl.com.myapplication.Service.HouTaiSetvive;
import alvilin.cllpl.com.myapplication.Service.Windows;
import alvilin.cllpl.com.myapplication.util.SpUtil;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MianHomePageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FakeServer server;
    /**
     * Controller of the latest launch; it is null until launch runs, which is why tearDown checks
     * it.
     */
    private ActivityController<MianHomePage> ctl;

    @Before
    public void setUp() throws Exception {
        // The default profile has state "0", so the home screen starts resting; tests that need it
        // delivering queue a "1" profile first.
        server = new FakeServer().reply("rider_i", profile("0"));
        // The mobile is shown masked in the header and is sent as the mobile parameter of
        // rider_check_push.
        SpUtil.put("mobile", "13812345678");
        SpUtil.put("token", "tk");
        SpUtil.put("city", "wh"); // ASCII: Volley on the JDK sends a raw non-ASCII query, answered 400
        // With audit "2" the profile request goes out; the offline test shows that audit "1"
        // toasts instead and sends no rider_i.
        SpUtil.put("audit", "2");
        // Overlay drawing is allowed, so no overlay dialog opens at launch and
        // ShadowDialog.getLatestDialog stays null until a test opens one.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        if (ctl != null) ctl.pause().stop().destroy();
        server.stop();
    }

    /**
     * Wraps one profile in FakeServer.ok; the tests read state "1" as delivering and "0" as
     * resting.
     */
    private static String profile(String state) {
        return FakeServer.ok("{\"name\":\"张三\",\"mobile\":\"13812345678\",\"photo\":\"a.png\",\"state\":\"" + state + "\"}");
    }

    private MianHomePage launch() {
        // Only one home screen is kept alive; the previous one is paused, stopped and destroyed
        // before the new one is built.
        if (ctl != null) ctl.pause().stop().destroy();
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the launcher entry stops being MianHomePage, since every launch here uses
        // that intent.
        assertEquals(MianHomePage.class.getName(), main.getComponent().getClassName());
        ctl = Robolectric.buildActivity(MianHomePage.class, main).setup();
        return ctl.get();
    }

    private String text(int id) {
        return ((TextView) ctl.get().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return ctl.get().findViewById(id).isShown();
    }

    /**
     * Depth-first search from v for the first TextView whose text equals t exactly. It returns
     * null when nothing matches, so assertNotNull on the result checks that a screen or dialog
     * shows that text.
     */
    private static View byText(View v, String t) {
        if (v instanceof TextView && t.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = byText(((ViewGroup) v).getChildAt(i), t);
            if (f != null) return f;
        }
        return null;
    }

    private static void toast(String text) {
        FakeServer.await(() -> ShadowToast.showedToast(text));
    }

    /**
     * Pops the next started activity, so each call consumes one intent and the following call sees
     * the next one.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Gives pending background requests 300 ms to land, then runs queued main-thread work. A count
     * of zero after this means the request was not sent, not merely unfinished.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void profileShowsNameMaskedPhoneAvatarAndDelivering() {
        server.reply("rider_i", profile("1"));
        launch();
        FakeServer.await(() -> text(R.id.nametext).equals("张三"));
        // The first three and last four digits stay visible: 13812345678 becomes 138****5678.
        assertEquals("138****5678", text(R.id.namephone));
        assertEquals("配送中", text(R.id.textview_ps));
        assertTrue(shown(R.id.imagpszk));
        assertFalse(shown(R.id.imagpszg));
        // The stored token goes out with the profile request.
        assertEquals("tk", server.last("rider_i").params.get("token"));
        // The photo name from the profile is fetched under /img/ on the fake server.
        FakeServer.await(() -> server.count("/img/a.png") > 0);
        assertEquals(View.GONE, ctl.get().findViewById(R.id.superRider).getVisibility());
    }

    @Test
    public void offlineShowsTheCacheAndUnauditedRestsWithoutAsking() throws Exception {
        SpUtil.put("name", "李四");
        SpUtil.put("photo", "c.png");
        SpUtil.put("mobile", "13987654321");
        ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
        // A null active network makes the screen show the cached name, phone and photo and toast
        // that the network is unavailable.
        cm.setActiveNetworkInfo(null);
        launch();
        assertEquals("李四", text(R.id.nametext));
        assertEquals("139****4321", text(R.id.namephone));
        assertTrue(ShadowToast.showedToast("当前网络不可用!"));
        // Even offline, the cached photo c.png is requested from the fake server.
        FakeServer.await(() -> server.count("/img/c.png") > 0);

        // Restores a connected Wi-Fi network before the second launch, so only the audit value
        // differs between the two starts.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SpUtil.put("audit", "1");
        launch();
        assertTrue(ShadowToast.showedToast("请先通过实名认证"));
        assertEquals("休息中", text(R.id.textview_ps));
        assertTrue(shown(R.id.imagpszg));
        // The version check still runs for an unaudited rider, while settle confirms the profile
        // request stays unsent.
        FakeServer.await(() -> server.count("rider_version") > 0);
        settle();
        assertEquals(0, server.count("rider_i"));
    }

    @Test
    public void deliveryToggleStartsAndStopsTheServices() {
        MianHomePage a = launch();
        FakeServer.await(() -> text(R.id.nametext).equals("张三"));
        assertEquals("休息中", text(R.id.textview_ps));
        assertTrue(shown(R.id.imagpszg));
        assertFalse(shown(R.id.imagpszk));
        server.reply("rider_state", FakeServer.code("10000", "ok")).reply("rider_i", profile("1"));
        // Tapping the resting icon sends rider_state with state "1". On code 10000 the queued "1"
        // profile flips the label to delivering.
        a.findViewById(R.id.imagpszg).performClick();
        FakeServer.await(() -> text(R.id.textview_ps).equals("配送中"));
        assertEquals("1", server.last("rider_state").params.get("state"));
        assertTrue(shown(R.id.imagpszk));
        assertFalse(shown(R.id.imagpszg));
        assertEquals("tk", server.last("rider_state").params.get("token"));
        Set<String> services = new HashSet<>();
        // Drains every started service into a set, so the check does not depend on start order or
        // on other services started at launch.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) services.add(i.getComponent().getClassName());
        assertTrue(services.contains(HouTaiSetvive.class.getName()));
        assertTrue(services.contains(Windows.class.getName()));

        // Codes 40000 and 20000 each end in a toast: the first has a fixed message, the second
        // repeats the server's message. Neither changes the shown state.
        server.reply("rider_state", FakeServer.code("40000", "x"));
        a.findViewById(R.id.imagpszk).performClick();
        toast("你还有任务没完成请完成再休息");
        server.reply("rider_state", FakeServer.code("20000", "修改失败"));
        a.findViewById(R.id.imagpszk).performClick();
        toast("修改失败");
        assertEquals("配送中", text(R.id.textview_ps));
        assertTrue(shown(R.id.imagpszk));

        server.reply("rider_state", FakeServer.code("10000", "ok")).reply("rider_i", profile("0"));
        a.findViewById(R.id.imagpszk).performClick();
        FakeServer.await(() -> text(R.id.textview_ps).equals("休息中"));
        assertEquals("0", server.last("rider_state").params.get("state"));
        assertTrue(shown(R.id.imagpszg));
        assertFalse(shown(R.id.imagpszk));
        // Going back to rest stores stop_service "1" and stops HouTaiSetvive.
        assertEquals("1", SpUtil.get("stop_service", ""));
        assertEquals(HouTaiSetvive.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void resumeChecksPushAndToastsItsFailure() {
        // On code 20000 the push check toasts the server's message.
        server.reply("rider_check_push", FakeServer.code("20000", "推送异常"));
        launch();
        toast("推送异常");
        FakeServer.Call call = server.last("rider_check_push");
        assertEquals("GET", call.method);
        assertEquals("13812345678", call.params.get("mobile"));
        // A body that is not JSON gives the connection-failure toast instead; pausing and resuming
        // runs the check again.
        server.reply("rider_check_push", "<html>");
        ctl.pause().resume();
        toast("连接服务器失败");
    }

    @Test
    public void storedPushTokenIsReportedToRenew() throws Exception {
        launch();
        // Without a stored umengToken a launch only checks push and never calls rider_renew, which
        // settle confirms.
        FakeServer.await(() -> server.count("rider_check_push") == 1);
        settle();
        assertEquals(0, server.count("rider_renew"));
        SpUtil.put("umengToken", "ut1");
        launch();
        // Once umengToken is stored, the relaunch reports it together with the stored city and
        // version 3.0.0.
        FakeServer.await(() -> server.count("rider_renew") == 1);
        FakeServer.Call call = server.last("rider_renew");
        assertEquals("ut1", call.params.get("token"));
        assertEquals("wh", call.params.get("city"));
        assertEquals("3.0.0", call.params.get("version"));
    }

    private static String version(String banben) {
        // Builds a version reply with forced_push "1" whose download URL points at the fake
        // server's /img/r.apk.
        return FakeServer.ok("{\"banben\":\"" + banben + "\",\"forced_push\":\"1\",\"downloadUrl\":\"http://127.0.0.1:18080/img/r.apk\"}");
    }

    @Test
    public void higherForcedVersionDownloadsAndInstalls() throws Exception {
        // At launch, banben 300 only stores downloadUrl and opens no dialog. Clicking textviewbbh
        // with banben 301 opens one, so only the higher number prompts an update.
        server.reply("rider_version", version("300")).replyBytes("/img/r.apk", new byte[]{1, 2, 3});
        MianHomePage a = launch();
        FakeServer.await(() -> !SpUtil.get("downloadUrl", "").isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        server.reply("rider_version", version("301"));
        a.findViewById(R.id.textviewbbh).performClick();
        FakeServer.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        // The positive button downloads r.apk, and the install intent appears only after the
        // download ends, hence the wait.
        FakeServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent's data URI uses the app's fileprovider authority, and the saved file
        // holds exactly the three served bytes.
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "rider_update.apk");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(apk.toPath()));
        // A result for request code 87 triggers a third rider_version request, after the one at
        // launch and the one from the click.
        a.onActivityResult(87, 0, null);
        FakeServer.await(() -> server.count("rider_version") == 3);
    }

    @Test
    public void deniedLocationShowsTipsAndCancelHoldsOffFor48Hours() {
        SpUtil.put("isFuWuYinSi", "1");
        // The last dismissal is stored 49 hours back: 49 × 3,600,000 = 176,400,000 ms, past the
        // 48-hour window of 172,800,000 ms. The launch therefore asks for location permissions
        // again.
        SpUtil.put("in_within_48_hours", String.valueOf(System.currentTimeMillis() - 49 * 3600_000L));
        MianHomePage a = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        // -1 is PackageManager.PERMISSION_DENIED, so every requested permission is refused and the
        // tips dialog opens.
        a.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{-1, -1, -1});
        // Cancelling the tips stores the current time in in_within_48_hours, which is then checked
        // to be under a minute old.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        long dismissed = Long.parseLong(SpUtil.get("in_within_48_hours", "0"));
        assertTrue(System.currentTimeMillis() - dismissed < 60000);
        // A relaunch inside the 48-hour window requests no permission at all.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void grantedLocationStoresOneFix() {
        SpUtil.put("isFuWuYinSi", "1");
        // The AMap location SDK needs its privacy-show and privacy-agree calls before a client can
        // be used.
        AMapLocationClient.updatePrivacyShow(app, true, true);
        AMapLocationClient.updatePrivacyAgree(app, true);
        shadowOf(app).grantPermissions(MianHomePage.PERMISSION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        launch();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setAccuracy(5);
        // Each poll sends a fix stamped with the current time and advances the main looper one
        // second, until the screen has stored a position.
        FakeServer.await(() -> {
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return !SpUtil.get("xx", "").isEmpty();
        });
        // Latitude is stored under xx and longitude under yy, compared to four decimal places.
        assertEquals(48.8566, Double.parseDouble(SpUtil.get("xx", "")), 1e-4);
        assertEquals(2.3522, Double.parseDouble(SpUtil.get("yy", "")), 1e-4);
    }

    @Test
    public void withoutOverlayPermissionOkOpensItsSettings() {
        // Without overlay permission, launch opens a 提示信息 dialog whose positive button opens the
        // overlay settings for this package.
        ShadowSettings.setCanDrawOverlays(false);
        launch();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(byText(d.getWindow().getDecorView(), "提示信息"));
        d.getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent i = started();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, i.getAction());
        assertEquals("package:" + app.getPackageName(), i.getDataString());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        // SpUtil key "0" set to "1" makes superRider1 visible; wmxx and wmyy are the coordinates
        // the map entry passes on.
        SpUtil.put("0", "1");
        SpUtil.put("wmxx", "30.5");
        SpUtil.put("wmyy", "114.3");
        MianHomePage a = launch();
        assertEquals(View.VISIBLE, a.findViewById(R.id.superRider1).getVisibility());
        // Each row holds a view id, the activity it must open and the expected biaoshi extra,
        // where null means the extra is absent.
        Object[][] entries = {{R.id.wodezhanghu, OrderStatisticsActivity.class, "4"},
                {R.id.yiwanchengrenwu, OrderStatisticsActivity.class, "2"}, {R.id.mytongji, OrderStatisticsActivity.class, null},
                {R.id.myfadan, MyPinglunActivity.class, "1"}, {R.id.superRider, OrderStatisticsActivity.class, "3"},
                {R.id.superRider1, OrderStatisticsActivity.class, "5"}, {R.id.shimingrenzheng, IdentityAuthentication.class, null},
                {R.id.wodezhanghuywc, AboutUs.class, null}, {R.id.ruzhudianpu, RuZhuShopActivity.class, null},
                {R.id.settings, SettingsActivity.class, null}, {R.id.imag_tz, NotificationManagerActivity.class, null},
                {R.id.rv_push_normal, VideoTutorialActivity.class, null}, {R.id.imag_dt, MapQActivity.class, null}};
        Intent i = null;
        for (Object[] e : entries) {
            a.findViewById((Integer) e[0]).performClick();
            i = started();
            assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
            assertEquals(e[2], i.getStringExtra("biaoshi"));
        }
        // i holds the intent from the last row, the map screen, which carries wmxx as xx and wmyy
        // as yy.
        assertEquals("30.5", i.getStringExtra("xx"));
        assertEquals("114.3", i.getStringExtra("yy"));
        // checktask and the 保持账号不掉线 entry each open a dialog asking to ignore battery
        // optimisation, each with its own wording.
        a.findViewById(R.id.checktask).performClick();
        assertNotNull(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "为了轨迹跟踪服务的持续运行，请在接下来的界面中允许本应用忽略电池优化。"));
        byText(a.getWindow().getDecorView(), "保持账号不掉线").performClick();
        assertNotNull(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "为了保持账号不掉线，请在接下来的界面中允许本应用忽略电池优化。"));
    }

    @Test
    public void logoutConfirmsThenOpensLoginAndClearsMobile() {
        MianHomePage a = launch();
        a.findViewById(R.id.texttcdl).performClick();
        // Cancel closes the dialog and leaves the screen running.
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.texttcdl).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(byText(d.getWindow().getDecorView(), "是否确认退出登录？"));
        byText(d.getWindow().getDecorView(), "确认退出").performClick();
        // Confirm starts LoginActivity, blanks mobile, ends with isFuWuYinSi at "1" and finishes
        // the home screen.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("", SpUtil.get("mobile", "?"));
        assertEquals("1", SpUtil.get("isFuWuYinSi", ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void tabsReportWhatTheRiderViews() throws Exception {
        TabLayout tabs = launch().findViewById(R.id.tabs);
        // Four tab selections produce exactly three gather_information reports with distinct
        // content; settle ensures no further report arrives after the wait.
        for (int i : new int[]{2, 1, 3, 0}) tabs.getTabAt(i).select();
        String path = "/home.php/service/gather_information";
        FakeServer.await(() -> server.count(path) >= 3);
        settle();
        Set<String> seen = new HashSet<>();
        for (FakeServer.Call c : server.calls) if (c.controller.equals(path)) seen.add(c.params.get("content"));
        assertEquals(Set.of("骑手查看了新任务", "骑手查看了待取货", "骑手查看了推荐单"), seen);
        assertEquals(3, server.count(path));
    }

    @Test
    public void eventsSwitchTabsOrLogOutAndBackOnlyHides() {
        MianHomePage a = launch();
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Message "1" selects page 1, "0" selects page 0, and the non-numeric "x" selects page 2,
        // as the expected array shows.
        String[] tabs = {"1", "x", "0"};
        int[] expected = {1, 2, 0};
        for (int k = 0; k < 3; k++) {
            EventBus.getDefault().post(new MessageEvent(tabs[k]));
            assertEquals(expected[k], pager.getCurrentItem());
        }
        // Back is consumed and only moves the task to the back; the activity keeps running.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertFalse(a.isFinishing());
        // MessageEventTC "0" is ignored, while "1" logs out: it opens login, blanks mobile and
        // finishes the screen.
        EventBus.getDefault().post(new MessageEventTC("0"));
        assertFalse(a.isFinishing());
        EventBus.getDefault().post(new MessageEventTC("1"));
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("", SpUtil.get("mobile", "?"));
    }
}
