/*
 * Exercises the shared utilities under Robolectric: SpUtil's typed values, NormalPostRequest
 * against FakeServer, the server codes 60001 and 70001 as MianHomePage handles them, the reports
 * sent when the home page opens and a tab is chosen, ACache expiry and checkItude. start makes a
 * server that answers rider_check_push and stores a rider with token "old". Tests that open
 * MianHomePage keep its controller in home, so stop can end the activity before it stops the
 * server.
 */
package alvilin.cllpl.com.myapplication.util;

import static alvilin.cllpl.com.myapplication.util.CheckItudeUtils.checkItude;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import alvilin.cllpl.com.myapplication.ACache.ACache;
import alvilin.cllpl.com.myapplication.FakeServer;
import alvilin.cllpl.com.myapplication.R;
import alvilin.cllpl.com.myapplication.activity.LoginActivity;
import alvilin.cllpl.com.myapplication.activity.MianHomePage;
import alvilin.cllpl.com.myapplication.application.RiderApplication;

@RunWith(RobolectricTestRunner.class)
public class UtilJobsTest {
    /**
     * The path that report requests are counted under, matched in reportsReachCzAndXhtcz.
     */
    private static final String XHTCZ = "/home.php/service/gather_information";
    private FakeServer server;
    private ActivityController<MianHomePage> home;

    @Before
    public void start() throws Exception {
        // Every test gets this push-check reply, even the tests that never open the home page.
        server = new FakeServer().reply("rider_check_push", FakeServer.ok("{\"push_is_normal\":\"1\"}"));
        SpUtil.put("mobile", "13812345678");
        SpUtil.put("token", "old");
        SpUtil.put("id", "7");
    }

    @After
    public void stop() {
        // The activity is paused, stopped and destroyed before the server goes away.
        if (home != null) home.pause().stop().destroy();
        server.stop();
    }

    private MianHomePage tapResting() {
        // The page is built only once per test, so a second tap reuses the same activity.
        if (home == null) home = Robolectric.buildActivity(MianHomePage.class).setup();
        // Tapping imagpszg is what sends rider_state in the tests below.
        home.get().findViewById(R.id.imagpszg).performClick();
        return home.get();
    }

    @Test
    public void spUtilKeepsTypedValuesAndDefaultsMissingKeys() {
        // Each type is stored and read back through SpUtil's overload for it, and a missing key
        // returns the given default.
        SpUtil.put("s", "a");
        SpUtil.put("i", 3);
        SpUtil.put("b", true);
        SpUtil.put("l", 5L);
        assertEquals("a", SpUtil.get("s", ""));
        assertEquals(3, (int) SpUtil.get("i", 0));
        assertTrue(SpUtil.get("b", false));
        assertEquals(5L, (long) SpUtil.get("l", 0L));
        assertEquals("d", SpUtil.get("none", "d"));
    }

    @Test
    public void postRequestReachesRootAsFormPostAndReportsReplyOrFailure() {
        server.reply("rider_i", FakeServer.ok("{}"));
        List<Object> got = new CopyOnWriteArrayList<>();
        // The three URLs are a relative path, the same path under the server root, and an address
        // on port 1 where no server answers. Both of the first two reach rider_i, so a relative
        // path is resolved against the root.
        for (String url : new String[]{BaseServerConfig.WDZHSJ, ActivityUtil.getServerRoot() + BaseServerConfig.WDZHSJ, "http://127.0.0.1:1/"}) {
            // The same list takes both successes and failures, so all three outcomes end up in
            // got. It is a CopyOnWriteArrayList because await keeps reading it while replies
            // arrive.
            RiderApplication.getRequestQueue().add(new NormalPostRequest(url, got::add, got::add, Map.of("k", url)));
        }
        FakeServer.await(() -> got.size() == 3);
        // Two replies carry code 10000 and one is a VolleyError, from the unreachable address.
        assertEquals(2, got.stream().filter(o -> o instanceof JSONObject && "10000".equals(((JSONObject) o).optString("code"))).count());
        assertTrue(got.stream().anyMatch(o -> o instanceof VolleyError));
        assertEquals(2, server.count("rider_i"));
        for (FakeServer.Call c : server.calls) {
            if (!c.controller.equals("rider_i")) continue;
            assertEquals("POST", c.method);
            // Each request arrives as a POST to the one script path, and the controller tells them
            // apart. Parameter k carries the URL the request was given.
            assertEquals("/service/index.php", c.path);
            assertTrue(c.params.get("k").endsWith(BaseServerConfig.WDZHSJ));
        }
    }

    @Test
    public void expiredTokenShowsMessageRenewsTokenAndNextRequestSendsIt() {
        // rider_state answers 60001, and the renewal reply carries the token "new" and token_time
        // "99".
        server.reply("rider_state", FakeServer.code("60001", "登录已过期"))
                .reply("rider_token_s", FakeServer.ok("{\"token\":\"new\",\"token_time\":\"99\"}"));
        tapResting();
        // token_time only becomes "99" once the renewal reply has been stored, so waiting on it
        // covers the whole renewal.
        FakeServer.await(() -> "99".equals(SpUtil.get("token_time", "")));
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());
        FakeServer.Call renew = server.last("rider_token_s");
        // The renewal sends the expired token and the stored mobile.
        assertEquals("old", renew.params.get("token"));
        assertEquals("13812345678", renew.params.get("mobile"));
        assertEquals("new", SpUtil.get("token", ""));
        tapResting();
        FakeServer.await(() -> server.count("rider_state") == 2);
        // The next rider_state request sends the renewed token and time.
        assertEquals("new", server.last("rider_state").params.get("token"));
        assertEquals("99", server.last("rider_state").params.get("token_time"));
    }

    @Test
    public void loggedOutElsewhereOpensLoginAndClearsMobile() {
        server.reply("rider_state", FakeServer.code("70001", "x"));
        MianHomePage page = tapResting();
        // With code 70001 the page finishes and opens LoginActivity.
        FakeServer.await(page::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The default "?" makes a cleared value ("") look different from a missing key.
        assertEquals("", SpUtil.get("mobile", "?"));
    }

    @Test
    public void reportsReachCzAndXhtcz() {
        home = Robolectric.buildActivity(MianHomePage.class).setup();
        // Opening the home page sends one rider_address with type Rider_get and the stored id and
        // token.
        FakeServer.await(() -> server.count("rider_address") == 1);
        Map<String, String> cz = server.last("rider_address").params;
        assertEquals("Rider_get", cz.get("type"));
        assertEquals("7", cz.get("id"));
        assertEquals("old", cz.get("token"));
        ((TabLayout) home.get().findViewById(R.id.tabs)).getTabAt(1).select();
        FakeServer.await(() -> server.count(XHTCZ) == 1);
        assertEquals("骑手端-查看", server.last(XHTCZ).params.get("title"));
        assertEquals("骑手查看了待取货", server.last(XHTCZ).params.get("content"));
    }

    @Test
    public void aCacheValueLivesUntilItsTimeRunsOut() {
        long t = System.currentTimeMillis();
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // The value is stored with a lifetime of 1 second and can be read back at once.
        cache.put("k", "v", 1);
        assertEquals("v", cache.getAsString("k"));
        FakeServer.await(() -> cache.getAsString("k") == null);
        // It expires only after at least 1000 ms have passed, not earlier.
        assertTrue(System.currentTimeMillis() - t >= 1000);
    }

    @Test
    public void checkItudeAcceptsOnlyNumbersInRange() {
        // Both bounds are inclusive, since -90 and 180 are accepted.
        assertTrue(checkItude("30.5", "114.3"));
        assertTrue(checkItude("-90", "180"));
        // An empty string, a non-number, 90.1 for latitude and -180.5 for longitude are all
        // refused.
        for (String[] bad : new String[][]{{"", "114"}, {"30", "abc"}, {"90.1", "114"}, {"30", "-180.5"}}) {
            assertFalse(bad[0] + "," + bad[1], checkItude(bad[0], bad[1]));
        }
    }
}
