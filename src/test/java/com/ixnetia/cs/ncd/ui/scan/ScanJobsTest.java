/*
 * Feeds QR code text through the main screen's scan button and checks what the app does with it.
 * scan types the text into QrInputActivity and confirms it. scanTo also asserts which screen main
 * then started, and builds that screen. Apart from the refusal table, each test creates a pending
 * job on ScanSites from a site, a type, a project and an optional flag, then scans the job's
 * qrText. It drives the CertLoginActivity, CertSealActivity or CertSignActivity that opens, and
 * checks the job's status and the data sent back. The static logIn sets up the signed-in user,
 * optionally with a certificate, before or during the flow.
 */
package com.ixnetia.cs.ncd.ui.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.ixnetia.cs.ncd.Accounts;
import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.greendao.UserInfo;
import com.ixnetia.cs.ncd.ui.MainActivity;
import com.ixnetia.cs.ncd.ui.login.LoginActivity;
import com.ixnetia.sts.STShield;
import com.ixnetia.sts.models.SignImgResult;
import com.ixnetia.sts.view.StsSignatureActivity;
import com.ixnetia.testing.Host;
import com.ixnetia.testing.Touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import app.cert.net.ApiUrls;
import c.a.a.QrInputActivity;
import stub.server.CaPlatform;
import stub.server.PortalState;
import stub.server.CaState;
import stub.server.ScanSites;

/** Scanning a web site's QR code from the main screen: refused codes, log in, seal and sign. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    /**
     * Public and static so that logIn, and tests outside this class that call it, share the same
     * phone number.
     */
    public static final String PHONE = "13800000001";

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Certificates without a PIN, used without asking for one.
        Accounts.fresh();
        // The policy is set before MainActivity is built, so everything the screen starts sees it.
        CaPlatform.policy.put("vps", "0");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The user as the app keeps him after login; with a certificate applied for through the app's path. */
    public static void logIn(Activity activity, boolean withCert) {
        UserInfo user = Accounts.signedIn(PHONE, "张三", "11010519491231002X");
        // Grade 3 is set both on the app's UserInfo and on the portal's record of PHONE, so the
        // app and the portal agree. setUserInfo then hands the App the object that already carries
        // this grade.
        user.grade = 3;
        PortalState.user(PHONE).grade = 3;
        App.getInstance().setUserInfo(user);
        if (withCert) {
            // The certificate is applied for from whichever Activity is passed in; the login-first
            // test passes the CertLoginActivity that is waiting for the login result.
            Accounts.applyCert(activity);
        }
    }

    /** The main screen's scan button, then the text typed into the scanner and "确定". */
    private void scan(String text) {
        main.findViewById(R.id.ivQrScan).performClick();
        // Taking this Intent also removes it from main's queue, so scanTo's next read sees only
        // what the scanner's confirmation led main to start.
        Intent scanner = shadowOf(main).getNextStartedActivity();
        QrInputActivity input = Robolectric.buildActivity(QrInputActivity.class, scanner).setup().get();
        input.inputView.setText(text);
        input.confirmButton.performClick();
    }

    private <T extends Activity> T scanTo(Class<T> screen, String text) {
        scan(text);
        Intent started = shadowOf(main).getNextStartedActivity();
        // Fails with the scanned-to screen's class name if the code was routed to another screen
        // or was refused.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void scanRefusesForeignSitesAndMalformedCodes() {
        // Each row pairs a scanned text with the toast expected for it. The rows include a host
        // that is not accepted, a text that begins with an accepted host and port but continues
        // past them, a missing query, missing or unexpected parameters, a bare "?" and a flag
        // given without a value.
        String[][] cases = {
                {"http://scan.gamma.example:28080/scan/login?type=2&pn=p", "请扫描正确的二维码"},
                {"http://scan.alpha.example:28080.evil.example/scan/login?type=2&pn=p", "请扫描正确的二维码"},
                {"http://scan.alpha.example:28080/scan/login", "请扫描正确的二维码"},
                {"http://scan.alpha.example:28080/scan/login?type=2&qcid=q", "二维码数据错误"},
                {"http://scan.beta.example:28080/scan/sign?pn=p&flag=2", "二维码数据错误"},
                {"http://scan.beta.example:28080/scan/sign?type=6&pn=p", "二维码类型错误"},
                {"http://scan.alpha.example:28080/scan/login?", "二维码数据错误"},
                {"http://scan.beta.example:28080/scan/sign?type=6&pn=p&flag", "二维码类型错误"},
        };
        for (String[] c : cases) {
            scan(c[0]);
            // The scanned text is the assertion message, so a failing row names itself. A refused
            // code may start no Activity, and the null check confirms this because scan already
            // took the scanner's own Intent.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertNull(c[0], shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void scanToLogInWithoutUserLogsInFirstThenSigns() {
        // Type "2" without a flag is a web login job, and it routes to CertLoginActivity.
        ScanSites.Pending item = ScanSites.create("alpha", "2", "proj-1", null);
        CertLoginActivity screen = scanTo(CertLoginActivity.class, item.qrText());
        ShadowActivity.IntentForResult login;
        // Started-for-result Activities are taken in start order until LoginActivity is reached;
        // anything the screen started before it is skipped.
        do {
            login = shadowOf(screen).getNextStartedActivityForResult(); // starts so far, in order
        } while (!LoginActivity.class.getName().equals(login.intent.getComponent().getClassName()));
        assertEquals(3, login.requestCode);

        // The login and the certificate must be in place before the result is delivered, because
        // the screen carries on with the signed-in user when it receives RESULT_OK.
        logIn(screen, true);
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, null);
        // The job ends done and is signed with PHONE, which shows the screen completed the web
        // login after the in-app login.
        Host.waitFor(screen::isFinishing);
        assertEquals("done", item.status);
        assertEquals(PHONE, item.signedBy);
    }

    @Test
    public void scanToLogInWithoutCertificateAppliesAndSubmitsIt() {
        logIn(main, false);
        ScanSites.Pending item = ScanSites.create("beta", "2", "proj-2", null);
        CertLoginActivity screen = scanTo(CertLoginActivity.class, item.qrText());
        // With no certificate, the screen applies for one itself; the wait ends when the SDK holds
        // one locally, and exactly one USER certificate must exist for PHONE on the CA side.
        Host.waitFor(() -> STShield.getInstance().isLocalCertExist(screen));
        assertEquals(1, CaState.findByPhone(PHONE, "USER").size());
        // the certificate goes to the portal's three-grade check
        String request = " 请求URL = " + ApiUrls.getThreeGradeUrl();
        // The request is seen only as a line logged under tag "ncd" with the three-grade URL, so
        // the test polls the log. The job stays pending because this path does not complete the
        // web login.
        Host.waitFor(() -> ShadowLog.getLogsForTag("ncd").stream().anyMatch(l -> request.equals(l.msg)));
        assertEquals("pending", item.status);
    }

    @Test
    public void scanToLogInWithCertificateCompletesTheWebLoginOnConfirm() {
        logIn(main, true);
        ScanSites.Pending item = ScanSites.create("beta", "2", "proj-3", null);
        CertLoginActivity screen = scanTo(CertLoginActivity.class, item.qrText());
        // A login job shows its own label and stays pending until the user confirms.
        assertEquals("登录", screen.tvPushMsg.getText().toString());
        assertEquals("pending", item.status);

        screen.btnPushOk.performClick();
        Host.waitFor(screen::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("done", item.status);
        // The certificate reported to the site must be the device's local signing certificate.
        assertEquals(STShield.getInstance().getLocalCert(screen, STShield.CERT_TYPE_SIGNCERT).signCert, item.signCert);
    }

    @Test
    public void sealWithStoredSignatureImage() {
        logIn(main, true);
        // A blank 60x30 bitmap is encoded as PNG and then as Base64 without line breaks, so the
        // string can be compared exactly with what the site receives.
        Bitmap bitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        AtomicReference<SignImgResult> stored = new AtomicReference<>();
        STShield.getInstance().setSignImgBase64Str(main, image, stored::set);
        // The image must be stored with the SDK before scanning, so the seal can use it without
        // asking.
        Host.await(stored);

        // Type "1" with flag "2" seals with the stored image, and the site must receive exactly
        // that Base64 string.
        ScanSites.Pending item = ScanSites.create("alpha", "1", "proj-4", "2");
        CertSealActivity screen = scanTo(CertSealActivity.class, item.qrText());
        screen.btnPushOk.performClick();
        Host.waitFor(screen::isFinishing);
        assertEquals("盖章成功", ShadowToast.getTextOfLatestToast());
        assertEquals("done", item.status);
        assertEquals(image, item.signImg);
    }

    @Test
    public void sealWithHandwritingBoard() {
        logIn(main, true);
        // Type "4" with flag "3" asks for handwriting: confirming shows the rotation hint toast
        // and starts StsSignatureActivity, which Touch.sign draws on.
        ScanSites.Pending item = ScanSites.create("alpha", "4", "proj-5", "3");
        CertSealActivity screen = scanTo(CertSealActivity.class, item.qrText());
        screen.btnPushOk.performClick();
        assertEquals("手写面板支持自动旋转，将手机横向持握即可", ShadowToast.getTextOfLatestToast());

        Touch.sign(Robolectric.buildActivity(StsSignatureActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get());

        Host.waitFor(screen::isFinishing);
        assertEquals("done", item.status);
        byte[] drawn = Base64.decode(item.signImg, Base64.DEFAULT);
        // Only the first four bytes are checked; they are the PNG signature, which shows the drawn
        // signature reached the site as a PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(drawn, 4));
    }

    @Test
    public void sealWithCertificateOnlyAndTooLowGradeAnswered315() {
        logIn(main, true);
        // Making the site see grade 2 for PHONE gets it answered with the 315 toast; the screen
        // stays open and the job pending, so the same screen can retry.
        ScanSites.grades.put(PHONE, 2);
        ScanSites.Pending item = ScanSites.create("beta", "1", "proj-6", null);
        CertSealActivity screen = scanTo(CertSealActivity.class, item.qrText());
        screen.btnPushOk.performClick();
        Host.waitFor(() -> "315 数据异常，请联系客服".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("pending", item.status);

        // Removing the override lets the second confirm on the same screen succeed. A seal without
        // a flag sends an empty signature image.
        ScanSites.grades.remove(PHONE);
        screen.btnPushOk.performClick();
        Host.waitFor(screen::isFinishing);
        assertEquals("盖章成功", ShadowToast.getTextOfLatestToast());
        assertEquals("done", item.status);
        assertEquals("", item.signImg);
    }

    @Test
    public void signTextDocument() {
        logIn(main, true);
        ScanSites.Pending item = ScanSites.create("alpha", "3", "proj-7", null);
        CertSignActivity screen = scanTo(CertSignActivity.class, item.qrText());
        // The scanned type is kept on the screen as signType; a signed job must carry non-empty
        // signData.
        assertEquals("3", screen.signType);
        screen.btnPushOk.performClick();
        Host.waitFor(screen::isFinishing);
        assertEquals("签名成功", ShadowToast.getTextOfLatestToast());
        assertEquals("done", item.status);
        assertTrue(item.signData.length() > 0);
    }
}
