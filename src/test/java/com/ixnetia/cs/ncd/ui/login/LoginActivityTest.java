/*
 * Exercises LoginActivity, opened from the mine tab's header of a guest after Accounts.fresh
 * resets state. It covers SMS-code login, refusal for an unticked agreement or a wrong code, and
 * login with a certificate already on the device, which runs on its own once the phone is typed.
 * It also covers rejection of a certificate whose real-name data differs from the account, TLS on
 * several endpoints, and the agreement web page. Server-side effects are read from PortalState and
 * StubServer's log, and client-side effects from App, CacheManager and the mine fragment.
 */
package com.ixnetia.cs.ncd.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ixnetia.cs.ncd.Accounts;
import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.greendao.UserInfo;
import com.ixnetia.cs.ncd.ui.MainActivity;
import com.ixnetia.cs.ncd.ui.mine.MineFragment;
import com.ixnetia.sts.STShield;
import com.ixnetia.testing.Host;
import com.ixnetia.testing.Touch;

import com.tencent.android.tpush.XGPushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.cert.net.ApiUrls;
import app.security.ui.CacheManager;
import app.security.ui.DeviceUtils;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import stub.server.Portal;
import stub.server.PortalState;
import stub.server.StubServer;

/** Logging in by SMS code or with the device's certificate, and reading the agreement from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private MainActivity main;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        Accounts.fresh();
    }

    /** The mine tab's header of a guest opens the login screen. */
    private void openLogin() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the mine tab first, since its user header is what opens the login screen.
        Touch.click(main, R.id.llMine);
        Touch.click(main, R.id.ll_user_info);
        Intent intent = shadowOf(main).getNextStartedActivity();
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private String requestCode(String phone) {
        login.etPhoneNum.setText(phone);
        assertEquals(View.VISIBLE, login.llValidCode.getVisibility());
        Touch.click(login, R.id.tvValidCode);
        // The code button disables once the request is answered, so the code is in the stub server
        // by the time it is read.
        Host.waitFor(() -> !login.tvValidCode.isEnabled());
        return Portal.lastSmsCode(phone);
    }

    @Test
    public void smsCodeLogsInAndRefreshesTheMineTab() {
        openLogin();
        String code = requestCode(Accounts.PHONE);
        login.etValidCode.setText(code);
        Touch.click(login, R.id.llUserAgreement);
        Touch.click(login, R.id.tvCommit);
        // Login finishes asynchronously, so the checks below wait until the screen closes.
        Host.waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(Accounts.PHONE, App.getInstance().getUserInfo().phoneNum);
        assertEquals(Accounts.PHONE, CacheManager.getInstance().getLoginUser().phoneNum);
        // Login records this device's equipment id and push ids on the server account.
        assertEquals(DeviceUtils.getEquipmentId(), PortalState.users.get(Accounts.PHONE).equipmentId);
        // the push ids the receivers stored at registration go with the login
        assertEquals(XGPushManager.getToken(main), PortalState.users.get(Accounts.PHONE).registrationId);
        assertEquals(MiPushClient.getRegId(main), PortalState.users.get(Accounts.PHONE).registrationIdXm);
        // The fragment is looked up by tag to check that the finished login already refreshed the
        // mine tab.
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("mineFragment");
        assertEquals(Accounts.PHONE, mine.tvUserPhone.getText().toString());
        assertEquals(View.GONE, mine.tvLoginRegister.getVisibility());
    }

    @Test
    public void wrongCodeAndUntickedAgreementAreRefused() {
        openLogin();
        String code = requestCode(Accounts.PHONE);
        login.etValidCode.setText(code);
        Touch.click(login, R.id.tvCommit);
        // Checked at once without waiting: an unticked agreement is refused with a toast.
        assertEquals("请阅读《用户协议及隐私政策》", Accounts.toast());

        Touch.click(login, R.id.llUserAgreement);
        // Adds one and wraps at a million with zero padding, e.g. "004217" becomes "004218" and
        // "999999" becomes "000000", so the code always differs and stays six digits.
        login.etValidCode.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        Touch.click(login, R.id.tvCommit);
        Host.waitFor(() -> "验证码错误或已过期".equals(Accounts.toast()));
        assertFalse(login.isFinishing());
        assertNull(App.getInstance().getUserInfo());
    }

    @Test
    public void certificateOnTheDeviceLogsIn() {
        // Leaves a certificate on the device but no local user or server session, so the login
        // screen has only the certificate to go on.
        UserInfo user = Accounts.signedIn(Accounts.PHONE, Accounts.NAME, Accounts.ID_CARD);
        Accounts.applyCert(Robolectric.buildActivity(Activity.class).setup().get());
        CacheManager.getInstance().removeUser(user);
        PortalState.user(Accounts.PHONE).equipmentId = null;

        openLogin();
        Touch.click(login, R.id.llUserAgreement);
        login.etPhoneNum.setText(Accounts.PHONE);
        assertEquals(View.VISIBLE, login.tvUsePhone.getVisibility());
        // No commit click is needed: typing the phone starts the certificate login, which finishes
        // the screen.
        Host.waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(Accounts.NAME, App.getInstance().getUserInfo().idCardName);
        // The server log proves the certificate endpoint was called and answered 200.
        assertTrue(StubServer.logLines().stream().anyMatch(l -> l.contains("/wqyd/user/api/certLogin") && l.contains("-> 200")));
    }

    @Test
    public void certificateOfAnotherPersonIsRefusedAndDropped() {
        UserInfo user = Accounts.signedIn(Accounts.PHONE, Accounts.NAME, Accounts.ID_CARD);
        Accounts.applyCert(Robolectric.buildActivity(Activity.class).setup().get());
        CacheManager.getInstance().removeUser(user);
        PortalState.User account = PortalState.user(Accounts.PHONE);
        account.equipmentId = null;
        // The server account now holds a different ID number, so the certificate's identity no
        // longer matches it.
        account.idCard = "110105198511224014";

        openLogin();
        Touch.click(login, R.id.llUserAgreement);
        login.etPhoneNum.setText(Accounts.PHONE);
        Host.waitFor(() -> "证书与账号的实名信息不符".equals(Accounts.toast()));
        // After the refusal the local certificate is deleted, the server gets no equipment id, and
        // the screen stays open.
        assertFalse(STShield.getInstance().isLocalCertExist(login));
        assertNull(account.equipmentId);
        assertFalse(login.isFinishing());
    }

    @Test
    public void codeLoginTokenAndCertificateRequestsGoOverTls() throws Exception {
        for (String url : new String[] {ApiUrls.getSmsSendUrl(), ApiUrls.getRegisterUrl(), ApiUrls.getCertLoginUrl(),
                ApiUrls.getCacheTokenUrl(), ApiUrls.getThreeGradeUrl()}) {
            Request post = new Request.Builder().url(url).post(new FormBody.Builder().build()).build();
            // An empty POST is enough here; a non-null handshake proves TLS, and
            // try-with-resources closes each response.
            try (Response r = ApiUrls.httpClient.newCall(post).execute()) {
                assertNotNull(url, r.handshake());
                assertEquals(url, 200, r.code());
            }
        }
    }

    @Test
    public void agreementLinkLoadsThePortalPage() throws Exception {
        openLogin();
        Touch.click(login, R.id.tvAgreement);
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // The last URL the web view loaded is compared with the agreement URL, then fetched
        // directly to check that it serves an HTML page.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(ApiUrls.getUserAgreementUrl(), url);
        try (Response r = ApiUrls.httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, r.code());
            assertTrue(r.header("Content-Type").startsWith("text/html"));
            assertTrue(r.body().string().contains("<title>"));
        }
    }
}
