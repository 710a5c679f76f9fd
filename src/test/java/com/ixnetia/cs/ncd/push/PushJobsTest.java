/*
 * Drives the app's Tencent and Xiaomi push receivers under Robolectric with messages injected
 * through PushSender, and checks what each push starts or changes. This covers caching the token
 * at registration, sign links that open CertSignActivity, the 403 logout that affects only the
 * addressed phone, the 412 unbind that drops the local certificate, and notification clearing.
 * Each test starts from Accounts.fresh plus one extra policy entry. Started activities are read
 * through nextStarted, which first drains the main looper so that work posted by the receivers has
 * run. A link pushed while LaunchActivity is on top is held until that screen is destroyed.
 */
package com.ixnetia.cs.ncd.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.ixnetia.cs.ncd.Accounts;
import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.beans.SerializableMap;
import com.ixnetia.cs.ncd.greendao.CacheData;
import com.ixnetia.cs.ncd.ui.MainActivity;
import com.ixnetia.cs.ncd.ui.launch.LaunchActivity;
import com.ixnetia.cs.ncd.ui.login.LoginActivity;
import com.ixnetia.cs.ncd.ui.scan.CertSignActivity;
import com.ixnetia.cs.ncd.ui.scan.ScanJobsTest;
import com.ixnetia.sts.STShield;
import com.ixnetia.testing.Host;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.cert.net.ApiUrls;
import app.security.ui.CacheManager;
import stub.host.PushSender;
import stub.server.CaPlatform;
import stub.server.Json;
import stub.server.ScanSites;

/** The two push receivers: registration, sign links, account control and notification clearing. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    static final String PHONE = ScanJobsTest.PHONE;

    private Application app;

    @Before
    public void setUp() throws Exception {
        Accounts.fresh();
        CaPlatform.policy.put("vps", "0");
        app = RuntimeEnvironment.getApplication();
        // App.onCreate registered both push services; their results arrive as broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs queued main-looper work before popping, so activities started from posted callbacks are
     * seen; each call consumes one intent and returns null when nothing is left.
     */
    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tencentRegistersAndOpensTheSignScreenFromALink() {
        // Registration stores the push token in the cache under pushIdTencent; the Xiaomi test
        // checks the same under pushIdXiaomi.
        assertEquals(XGPushManager.getToken(app), CacheManager.getInstance().getString("pushIdTencent"));
        ScanJobsTest.logIn(Robolectric.buildActivity(MainActivity.class).setup().get(), false);
        // Discards the activity that logIn started, so the next call sees only what the push
        // opens.
        nextStarted();

        ScanSites.Pending item = ScanSites.create("beta", "3", "proj-8", null);
        PushSender.tencent(app, true, 2, item.qrText());
        Intent started = nextStarted();
        assertEquals(CertSignActivity.class.getName(), started.getComponent().getClassName());
        // The receiver starts the screen from a non-activity context, which Android only allows
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(item.url(), started.getStringExtra("url"));
        // The link's query parameters arrive as a map: qcid from the created item, pn from the
        // project name given to create.
        SerializableMap params = (SerializableMap) started.getSerializableExtra("serializableMap");
        assertEquals(item.qcid, params.map.get("qcid"));
        assertEquals("proj-8", params.map.get("pn"));
    }

    @Test
    public void xiaomiRegistersAndOpensAnApprovalLinkOnceTheLaunchScreenLeaves() {
        assertEquals(MiPushClient.getRegId(app), CacheManager.getInstance().getString("pushIdXiaomi"));
        // Marks the agreement as accepted, so LaunchActivity goes on to MainActivity instead of
        // stopping.
        CacheManager.getInstance().save(new CacheData("UserAgreement", "", true));
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        ScanJobsTest.logIn(launch.get(), true);

        ScanSites.Pending item = ScanSites.create("alpha", "5", "proj-9", null);
        // This push wraps the link in a JSON object with the target phone rather than sending bare
        // text.
        PushSender.xiaomi(app, false, 5, Json.obj().put("url", item.qrText()).put("phone", PHONE));
        Host.waitFor(() -> launch.get().isFinishing());
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The sign screen's start is deferred, not lost: it appears only after the launch screen
        // is destroyed below.
        assertNull("waits while the launch screen is on top", nextStarted());

        Robolectric.buildActivity(MainActivity.class, next).setup();
        launch.pause().stop().destroy();
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = nextStarted();
        assertEquals(CertSignActivity.class.getName(), started.getComponent().getClassName());

        CertSignActivity screen = Robolectric.buildActivity(CertSignActivity.class, started).setup().get();
        // The approval link yields signType 4 although create was given 5; confirming finishes the
        // screen and marks the server-side item done.
        assertEquals("4", screen.signType);
        screen.btnPushOk.performClick();
        Host.waitFor(screen::isFinishing);
        assertEquals("done", item.status);
    }

    @Test
    public void linksWithoutAQueryOpenNothingAndBareParametersAreSkipped() {
        ScanJobsTest.logIn(Robolectric.buildActivity(MainActivity.class).setup().get(), false);
        nextStarted();
        // A link without a query string opens nothing, whether it is bare, ends in a lone question
        // mark, is wrapped in JSON, or comes as a notification click without extras.
        String link = "http://scan.beta.example:28080/scan/sign";
        PushSender.tencent(app, true, 2, link);
        PushSender.xiaomi(app, true, 2, link + "?");
        PushSender.xiaomi(app, true, 5, Json.obj().put("url", link).put("phone", PHONE));
        PushMessageReceiver.deliver(app, PushMessageReceiver.notificationClickedIntent("通知", "新消息", null));
        XGPushBaseReceiver.deliver(app, XGPushBaseReceiver.notificationClickedIntent("通知", "新消息", null));
        // A single null after all five deliveries shows that none of them started an activity.
        assertNull(nextStarted());

        // A parameter without '=' (flag) is skipped while the rest still parse.
        PushSender.tencent(app, true, 2, link + "?type=3&pn=p-1&flag");
        Intent started = nextStarted();
        assertEquals(CertSignActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("p-1", ((SerializableMap) started.getSerializableExtra("serializableMap")).map.get("pn"));
        // Empty segments from && and from a trailing & are skipped as well.
        PushSender.xiaomi(app, true, 2, link + "?type=3&&pn=p-2&");
        started = nextStarted();
        assertEquals("p-2", ((SerializableMap) started.getSerializableExtra("serializableMap")).map.get("pn"));
    }

    @Test
    public void aLinkWaitingForTheLaunchScreenOpensWhenNoScreenFollows() {
        CacheManager.getInstance().save(new CacheData("UserAgreement", "", true));
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        ScanJobsTest.logIn(launch.get(), false);
        // The link arrives while the launch screen is still on top.
        PushSender.tencent(app, true, 2, ScanSites.create("beta", "3", "proj-10", null).qrText());
        Host.waitFor(() -> launch.get().isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // MainActivity is never built here, so destroying the launch screen alone releases the
        // held link.
        launch.pause().stop().destroy();
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(CertSignActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void accountPush403LogsOutOnlyTheAddressedUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScanJobsTest.logIn(main, false);
        // Logout is keyed by phone: a 403 for another number starts nothing and leaves the current
        // user in place.
        PushSender.tencent(app, false, 3, Json.obj().put("rtnCode", 403).put("rtnMsg", "账号已在其他设备登录")
                .put("phone", "13900000009"));
        assertNull(nextStarted());
        assertNotNull(App.getInstance().getUserInfo());

        PushSender.xiaomi(app, false, 3, Json.obj().put("rtnCode", 403).put("rtnMsg", "账号已在其他设备登录")
                .put("phone", PHONE));
        // For the logged-in phone the app opens LoginActivity, clears the current user and deletes
        // every cached user.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(App.getInstance().getUserInfo());
        assertTrue(CacheManager.getInstance().getAllUsers().isEmpty());
    }

    @Test
    public void unbindPush412ClearsTheCertificateAndRereadsTheUser() throws Exception {
        // Runs the same scenario once through each receiver.
        for (boolean tencent : new boolean[]{true, false}) {
            setUp(); // a new CA record: no "replace your certificate?" question
            ShadowLog.clear();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ScanJobsTest.logIn(main, true);
            // Precondition: the login left a local certificate for the unbind to remove.
            assertTrue(STShield.getInstance().isLocalCertExist(main));
            // The phone is empty, yet the unbind still takes effect.
            Json extras = Json.obj().put("rtnCode", 412).put("rtnMsg", "证书已解绑").put("phone", "");
            if (tencent) {
                PushSender.tencent(app, true, 3, extras);
            } else {
                PushSender.xiaomi(app, true, 3, extras);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(STShield.getInstance().isLocalCertExist(main));
            // the user query's progress dialog shows on the screen on top
            assertSame(main, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
            String request = " 请求URL = " + ApiUrls.getUserInfoUrl();
            // Waits until the ncd log tag records the user-info request URL, which shows the user
            // is read again from the server.
            Host.waitFor(() -> ShadowLog.getLogsForTag("ncd").stream().anyMatch(l -> request.equals(l.msg)));
        }
    }

    @Test
    public void notificationsAreClearedForAnotherPhoneOrNoUser() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, new Notification());
        // With nobody logged in, a clearing push for any phone empties the notification tray.
        PushSender.tencent(app, false, 4, Json.obj().put("phone", "13900000009"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no user", 0, shadowOf(manager).size());

        ScanJobsTest.logIn(Robolectric.buildActivity(MainActivity.class).setup().get(), false);
        manager.notify(1, new Notification());
        // Pushes naming the logged-in phone leave the notification in place, from either receiver.
        PushSender.tencent(app, false, 4, Json.obj().put("phone", PHONE));
        PushSender.xiaomi(app, true, 4, Json.obj().put("phone", PHONE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(manager).size());
        // A push naming a different phone clears it; the Xiaomi receiver does the same below.
        PushSender.tencent(app, false, 4, Json.obj().put("phone", "13900000009"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());
        manager.notify(1, new Notification());
        PushSender.xiaomi(app, true, 4, Json.obj().put("phone", "13900000009"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());
    }
}
