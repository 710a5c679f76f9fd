/*
 * Robolectric tests for CertManagerActivity and the screens its rows open, for a grade-3 user who
 * already holds a certificate. setUp stores that user, sets the stub CA's "auci" policy, grants
 * permissions and applies for a certificate with a known PIN from a plain host activity, and only
 * then builds the manager screen. Each test taps a row through tap(), follows the started intent
 * into the app's or the SDK's screen, and checks the outcome against the SDK cache (StsCacheUtil),
 * the stub CA state (CaState, CaPlatform) or the stub server's request log. Toasts and the main
 * looper are used to wait for asynchronous SDK callbacks.
 */
package com.ixnetia.cs.ncd.ui.mine.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.greendao.UserInfo;
import com.ixnetia.sts.Caller;
import com.ixnetia.sts.STShield;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.view.StsModifyPinActivity;
import com.ixnetia.sts.view.StsResetApplyActivity;
import com.ixnetia.sts.view.StsResetPinActivity;
import com.ixnetia.sts.view.StsSignatureActivity;
import com.ixnetia.testing.Host;
import com.ixnetia.testing.Touch;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import app.security.ui.CertUtils;
import stub.server.CaPlatform;
import stub.server.CaState;
import stub.server.StubServer;

/** The certificate manager and the screens it opens, for a user who holds a certificate. */
@RunWith(RobolectricTestRunner.class)
public class CertManagerTest {

    /**
     * Phone number of the user stored in setUp.
     */
    private static final String PHONE = "13800138021";
    /**
     * PIN the certificate is applied with; the PIN test expects it to stop working once a reset
     * has set a new one.
     */
    private static final String PIN = "135790";

    /**
     * Built last in setUp, after the certificate exists.
     */
    private CertManagerActivity screen;

    @Before
    public void setUp() {
        Host.server();
        // Sets the stub CA's "auci" policy to "2" for every test here, unlike the mine tab test
        // that uses the shipped value.
        CaPlatform.policy.put("auci", "2");
        Host.grantPermissions();
        UserInfo user = new UserInfo();
        user.phoneNum = PHONE;
        user.idCardName = "李四";
        user.idCardNum = "110101199003077774";
        user.grade = 3;
        App.getInstance().setUserInfo(user);
        // A bare Activity is enough as the context for CertUtils.initUseId and the certificate
        // application, which must both finish before the manager screen is created.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CertUtils.initUseId(host, null);
        Caller.applyWithPin(host, PIN, CertUtils.currentStsUser());
        screen = Robolectric.buildActivity(CertManagerActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row, waits for the SDK's answer (a toast or a screen opened) and returns the opened screen's intent. */
    private Intent tap(int id) {
        // The toast count is taken before the click, so a toast counts as the answer only if it is
        // new.
        int toasts = ShadowToast.shownToastCount();
        Touch.click(screen.findViewById(id));
        Host.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        // Consumes the started intent; returns null when the answer was only a toast.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks the intent targets the expected class before building it, so a wrong screen fails
        // here rather than later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String rdn(X500Name name, org.bouncycastle.asn1.ASN1ObjectIdentifier type) {
        // Takes the first value of the first RDN of the given type; if the name has no such RDN
        // the array access throws.
        return IETFUtils.valueToString(name.getRDNs(type)[0].getFirst().getValue());
    }

    @Test
    public void certificateIsShownFieldByField() throws Exception {
        CertInfoActivity info = open(CertInfoActivity.class, tap(R.id.tv_view_cert));
        // The signing certificate is read back from the SDK cache as Base64 DER and parsed with
        // the JDK's X.509 factory, giving the expected values for each field shown.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.getDecoder().decode(StsCacheUtil.getSignCert(screen))));
        // The screen's serial text is lowercased before comparing with BigInteger's lowercase hex,
        // so the display case does not matter.
        assertEquals(cert.getSerialNumber().toString(16), text(info, R.id.tv_cert_sn).toLowerCase());
        assertEquals(cert.getSigAlgName(), text(info, R.id.tv_cert_algorithm));
        X500Name subject = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
        X500Name issuer = X500Name.getInstance(cert.getIssuerX500Principal().getEncoded());
        assertEquals(rdn(subject, BCStyle.CN), text(info, R.id.tv_subject_cn));
        // Besides matching the parsed CN, the shown subject CN must contain the user's name from
        // setUp.
        assertTrue(text(info, R.id.tv_subject_cn).contains("李四"));
        assertEquals(rdn(issuer, BCStyle.CN), text(info, R.id.tv_issuer_cn));
        assertEquals(rdn(issuer, BCStyle.O), text(info, R.id.tv_issuer_o));
        Touch.click(info.findViewById(R.id.fl_back));
        // The back button finishes the info screen.
        assertTrue(info.isFinishing());
    }

    @Test
    public void signatureImageIsDrawnShownAndRedrawn() {
        // none kept yet: the SDK's board asks for one and uploads it
        Touch.sign(open(StsSignatureActivity.class, tap(R.id.tv_sign_img)));
        // After the board returns a drawing, the manager screen goes on to SignImgActivity, which
        // must show a non-empty bitmap.
        SignImgActivity img = Caller.opened(screen, SignImgActivity.class);
        BitmapDrawable drawn = (BitmapDrawable) img.ivSignImg.getDrawable();
        assertTrue(drawn.getBitmap().getWidth() > 0);

        Touch.click(img.findViewById(R.id.tv_signimg_rotate));
        // The rotate row shows a toast and opens a new signature board from the image screen.
        assertEquals("手写面板支持自动旋转，将手机横向持握即可", ShadowToast.getTextOfLatestToast());
        Touch.sign(Caller.opened(img, StsSignatureActivity.class));
        // Redrawing is detected by the drawable being replaced by a different object.
        Host.waitFor(() -> img.ivSignImg.getDrawable() != drawn);
        assertFalse(img.isFinishing());

        // now the server keeps one: it is shown straight away
        SignImgActivity again = open(SignImgActivity.class, tap(R.id.tv_sign_img));
        assertNotNull(again.ivSignImg.getDrawable());
    }

    private static long cacheTokenRequests() {
        // Counts requests to the portal's cacheToken endpoint in the stub server log.
        return StubServer.logLines().stream().filter(l -> l.contains("/wqyd/user/api/cacheToken")).count();
    }

    @Test
    public void privateKeyCacheTimeIsSetThenTheTokenCached() {
        Touch.click(screen.findViewById(R.id.tv_pkcache_time));
        Dialog dialog = Host.dialogWith(com.ixnetia.sts.R.id.tv_time);
        TextView hours = dialog.findViewById(com.ixnetia.sts.R.id.tv_time);
        // The expected value is the hours shown plus one, since one tap on iv_add adds one hour.
        int chosen = Integer.parseInt(hours.getText().toString()) + 1;
        dialog.findViewById(com.ixnetia.sts.R.id.iv_add).performClick();
        assertEquals(String.valueOf(chosen), hours.getText().toString());
        // The count is taken before confirming, so the wait below detects a request made by this
        // confirmation.
        long told = cacheTokenRequests();
        dialog.findViewById(com.ixnetia.sts.R.id.tv_dialog_ok).performClick();
        // the CA keeps the key for the chosen hours, then the portal is told
        Host.waitFor(() -> cacheTokenRequests() > told);
        // The CA keeps the time in seconds: if the dialog first showed 2, chosen is 3 and
        // cacheSeconds must be 10800.
        assertEquals(chosen * 3600L, CaState.cert(StsCacheUtil.getUniqueId(screen)).cacheSeconds);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void pinIsResetAfterReviewThenChanged() {
        StsResetApplyActivity apply = open(StsResetApplyActivity.class, tap(R.id.tv_reset_pin));
        apply.findViewById(com.ixnetia.sts.R.id.btn_make_sure_and_apply).performClick();
        // The reset request waits in the CA's pending list until the test approves it as the
        // reviewer; only then does refreshing the status open the reset screen.
        Host.waitFor(() -> CaPlatform.pendingResets().contains(StsCacheUtil.getUniqueId(screen)));
        assertTrue(CaPlatform.approveReset(StsCacheUtil.getUniqueId(screen)));
        apply.findViewById(com.ixnetia.sts.R.id.btn_refresh_reset_status).performClick();
        StsResetPinActivity reset = Caller.opened(apply, StsResetPinActivity.class);
        Touch.newPin(reset, "246801", com.ixnetia.sts.R.id.btn_reset_pin_ok);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // checkPin compares the new plain PIN with the PIN the SDK cached after the reset.
        assertTrue(StsBaseUtil.checkPin("246801", StsCacheUtil.getPIN(screen)));

        StsModifyPinActivity modify = open(StsModifyPinActivity.class, tap(R.id.tv_modify_pin));
        Touch.pin(modify, com.ixnetia.sts.R.id.et_psw_old, PIN);
        Touch.pin(modify, com.ixnetia.sts.R.id.et_psw_new1, "975310");
        Touch.pin(modify, com.ixnetia.sts.R.id.et_psw_new2, "975310");
        modify.findViewById(com.ixnetia.sts.R.id.btn_modify_pin_ok).performClick();
        // The PIN from setUp no longer works after the reset, so the old-PIN check fails with an
        // error toast.
        assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
        Touch.pin(modify, com.ixnetia.sts.R.id.et_psw_old, "<<<<<<246801");
        modify.findViewById(com.ixnetia.sts.R.id.btn_modify_pin_ok).performClick();
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertTrue(StsBaseUtil.checkPin("975310", StsCacheUtil.getPIN(screen)));
    }

    @Test
    public void fingerprintSwitchAsksThePinThenTheFinger() {
        Switch fingerprint = screen.findViewById(R.id.switch_fingerprint);
        tap(R.id.rl_fingerprint);
        // Robolectric reports no fingerprint feature by default, so the row only shows a toast and
        // the switch stays off.
        assertEquals("此设备不支持生物识别功能", ShadowToast.getTextOfLatestToast());
        assertFalse(fingerprint.isChecked());

        // Declaring the feature, detected hardware and one enrolled fingerprint makes the device
        // count as able to use biometrics.
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager reader = (FingerprintManager) screen.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager sensor = Shadow.extract(reader);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Touch.click(screen.findViewById(R.id.rl_fingerprint));
        // Turning the switch on asks for the certificate PIN first and then the biometric prompt;
        // idling the main looper runs the prompt's callbacks before the assertions.
        Touch.pinDialog(PIN);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertTrue(fingerprint.isChecked());

        // Turning it off needs only a biometric prompt, no PIN, and also clears the SDK's stored
        // fingerprint status.
        Touch.click(fingerprint);
        Host.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fingerprint.isChecked());
        assertFalse(STShield.getInstance().getFingerprintStatus(screen));
    }

    @Test
    public void screenClosesWhenTheCertificateIsGone() {
        STShield.getInstance().clearCert(screen);
        // With the certificate cleared, tapping a row starts no screen and the manager closes
        // itself.
        assertEquals(null, tap(R.id.tv_view_cert));
        assertTrue(screen.isFinishing());
    }
}
