/*
 * Drives a certificate through STShield's lifecycle calls and checks the result codes along with
 * the local files and cache they leave. setUp gives each test a fresh activity from
 * Caller.start(). Most tests then apply for a certificate with a PIN and call one STShield method
 * at a time, passing an AtomicReference setter as the callback and reading the result back through
 * await. check, changeStatus and update wrap that pattern for the most repeated calls and return
 * only the result code. Caller.files and Caller.putBack save the local files and later restore
 * them, so a test can show that the platform rejects an old copy.
 */
package com.ixnetia.sts;

import static com.ixnetia.sts.Caller.opened;
import static com.ixnetia.sts.Caller.type;
import static com.ixnetia.testing.Host.await;
import static com.ixnetia.testing.Touch.click;
import static com.ixnetia.testing.Touch.newPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.ixnetia.sts.models.ApplyCertResult;
import com.ixnetia.sts.models.CommonResult;
import com.ixnetia.sts.models.GetCertResult;
import com.ixnetia.sts.models.GetDepartmentNoResult;
import com.ixnetia.sts.models.GetQRcodeResult;
import com.ixnetia.sts.models.PKCacheResult;
import com.ixnetia.sts.models.StsUserInfo;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.view.StsDownloadCertActivity;
import com.ixnetia.sts.view.StsInputPinActivity;
import com.ixnetia.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.CaPlatform;
import stub.server.CaSettings;
import stub.server.CaState;

/** A certificate's life through STShield: check, fetch, renew, extend, status, new devices, key cache. */
@RunWith(RobolectricTestRunner.class)
public class CertLifecycleTest {

    /**
     * Replaced before every test; every STShield call and file snapshot in this class goes through
     * this activity.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Caller.start();
    }

    @Test
    public void checkFindsTheCertificateUntilItIsRevoked() throws Exception {
        // check answers 10502 here, before any certificate exists, and 10503 after applyWithPin;
        // the same two codes tell missing from found all through this class.
        assertEquals(10502, check());
        Caller.applyWithPin(activity, "135790");
        assertEquals(10503, check());
        // The snapshot is taken while the certificate is still valid, so the copy restored below
        // holds a certificate the platform has since revoked.
        Map<File, byte[]> copy = Caller.files(activity);

        AtomicReference<CommonResult> revoked = new AtomicReference<>();
        // Status type 3 removes the local certificate, as the isLocalCertExist and check calls
        // after it show.
        STShield.getInstance().changeCertStatus(activity, 3, revoked::set);
        assertEquals(1, await(revoked).resultCode);
        assertFalse(STShield.getInstance().isLocalCertExist(activity));
        assertEquals(10502, check());

        // A copy kept of the revoked certificate: the platform's answer clears it.
        Caller.putBack(copy);
        // The restored files put the certificate back locally, yet check still answers 10502: the
        // platform's P_CHECK reply starts with R_REVOKED, and the local copy is dropped again.
        assertEquals(10502, check());
        assertTrue(Caller.answer(CaPlatform.P_CHECK).startsWith(CaPlatform.R_REVOKED + " "));
        assertFalse(STShield.getInstance().isLocalCertExist(activity));
    }

    @Test
    public void frozenCertificateIsRefusedUntilUnfrozen() {
        Caller.applyWithPin(activity, "135790");
        // Type 1 succeeds once; a second type 1 on the same certificate is refused with E_STATE
        // rather than repeated.
        assertEquals(1, changeStatus(1));
        assertEquals(CaPlatform.E_STATE, changeStatus(1));
        // The certificate is still found locally (10503) while changed, but the platform refuses
        // an update of it with E_FROZEN.
        assertEquals(10503, check());
        assertEquals(CaPlatform.E_FROZEN, update(Caller.user()));

        // Type 2 reverses type 1, after which the same update succeeds.
        assertEquals(1, changeStatus(2));
        assertEquals(1, update(Caller.user()));
    }

    @Test
    public void refreshRenewAndExtend() throws Exception {
        ApplyCertResult applied = Caller.applyWithPin(activity, "135790");
        AtomicReference<GetCertResult> fetched = new AtomicReference<>();
        // Fetching the encryption certificate must return the one applyWithPin gave, with a
        // P_GET_CERT reply that starts with "1 ".
        STShield.getInstance().getCert(activity, STShield.CERT_TYPE_ENCCERT, fetched::set);
        assertEquals(1, await(fetched).resultCode);
        assertTrue(Caller.answer(CaPlatform.P_GET_CERT).startsWith("1 "));
        assertEquals(applied.enCert, fetched.get().enCert);
        assertEquals("keyEncipherment,dataEncipherment", fetched.get().stsCertInfo.keyUsage);

        StsUserInfo moved = Caller.user();
        moved.setUserCity("Shanghai");
        // Changing only the city reissues the signing certificate: a new public key and L set to
        // Shanghai, while the encryption certificate keeps its key.
        assertEquals(1, update(moved));
        X509Certificate renewed = x509(StsCacheUtil.getSignCert(activity));
        assertNotEquals(x509(applied.signCert).getPublicKey(), renewed.getPublicKey());
        assertEquals("Shanghai", StsCacheUtil.getSignCertInfo(activity).subjectDN.L);
        assertEquals(x509(applied.enCert).getPublicKey(), x509(StsCacheUtil.getEncCert(activity)).getPublicKey());
        assertEquals(10503, check());

        AtomicReference<CommonResult> extended = new AtomicReference<>();
        STShield.getInstance().postponeCert(activity, extended::set);
        assertEquals(1, await(extended).resultCode);
        // getTime() is in milliseconds, so added is the shift of notAfter in milliseconds; it is
        // divided by 1000 below.
        long added = x509(StsCacheUtil.getSignCert(activity)).getNotAfter().getTime() - renewed.getNotAfter().getTime();
        // Expected shift is cert.postponeDays in seconds, defaulting to 0 days when unset; 30
        // days, for example, must give 2592000 seconds.
        assertEquals(TimeUnit.DAYS.toSeconds(CaSettings.getInt("cert.postponeDays", 0)), added / 1000);
    }

    @Test
    public void newDeviceBindsThroughTheOldDevicesQrText() throws Exception {
        Caller.applyWithPin(activity, "135790");
        AtomicReference<GetQRcodeResult> qr = new AtomicReference<>();
        STShield.getInstance().getUntieEquipmentQRcode(activity, qr::set);
        assertEquals(1, await(qr).resultCode);
        // The old device's files are saved after its QR text is taken, before the activity
        // switches identity.
        Map<File, byte[]> oldDevice = Caller.files(activity);

        // From here the activity acts as a second device; untieEquipment with the old device's QR
        // text opens the PIN screen, where a new PIN is set.
        Caller.becomeAnotherDevice(activity, "second-phone");
        AtomicReference<ApplyCertResult> bound = new AtomicReference<>();
        STShield.getInstance().untieEquipment(activity, qr.get().qrCode, bound::set);
        newPin(opened(activity, StsInputPinActivity.class), "975310", R.id.btn_set_pin_ok);
        assertEquals(1, await(bound).resultCode);
        assertEquals(10503, check());

        // The old device's copy no longer works.
        Caller.putBack(oldDevice);
        // The restored files of the first device fail check, and the platform's reply starts with
        // R_DEVICE.
        assertEquals(10502, check());
        assertTrue(Caller.answer(CaPlatform.P_CHECK).startsWith(CaPlatform.R_DEVICE + " "));
    }

    @Test
    public void newDeviceDownloadsByPhoneAndSmsCode() throws Exception {
        AtomicReference<GetDepartmentNoResult> depts = new AtomicReference<>();
        STShield.getInstance().getDepartmentNo(activity, depts::set);
        assertEquals(1, await(depts).resultCode);
        assertEquals(CaSettings.departments.size(), depts.get().departmentList.size());
        // Index 1 of the returned list must carry the name held in column 1 of the matching
        // CaSettings.departments entry.
        assertEquals(CaSettings.departments.get(1)[1], depts.get().departmentList.get(1).getDepartmentName());

        ApplyCertResult applied = Caller.applyWithPin(activity, "135790");
        Caller.becomeAnotherDevice(activity, "second-phone");
        CaPlatform.policy.put("spi", "0");
        AtomicReference<GetCertResult> cancelled = new AtomicReference<>();
        STShield.getInstance().downloadCert(activity, Caller.PHONE, "", STShield.CERT_TYPE_SIGNCERT, cancelled::set);
        // The result is read with get() and no await, so backing out must already have run the
        // callback with 10306.
        opened(activity, StsDownloadCertActivity.class).onBackPressed();
        assertEquals(10306, cancelled.get().resultCode);

        AtomicReference<GetCertResult> downloaded = new AtomicReference<>();
        STShield.getInstance().downloadCert(activity, Caller.PHONE, "", STShield.CERT_TYPE_SIGNCERT, downloaded::set);
        StsDownloadCertActivity screen = opened(activity, StsDownloadCertActivity.class);
        // Tapping tv_valid_code requests the SMS code; the code typed is the one
        // CaPlatform.smsCode gives for Caller.PHONE with "4".
        click(screen, R.id.tv_valid_code);
        Caller.replied();
        type(screen, R.id.et_valid_code, CaPlatform.smsCode(Caller.PHONE, "4"));
        click(screen, R.id.tv_confirm);

        assertEquals(1, await(downloaded).resultCode);
        assertEquals(Caller.NAME, downloaded.get().stsCertInfo.subjectDN.CN);
        // The certificate downloaded on the second device differs from the one applied for, yet
        // carries the same CN.
        assertNotEquals(applied.signCert, downloaded.get().signCert);
        assertEquals(10503, check());
    }

    @Test
    public void privateKeyCacheTimeIsSetAndCleared() {
        Caller.applyWithPin(activity, "135790");
        AtomicReference<PKCacheResult> set = new AtomicReference<>();
        STShield.getInstance().setPKCacheTime(activity, "pn-1", set::set);
        // The cache-time dialog is found through its iv_add view; one plus tap then OK sets a time
        // one hour above the policy's kit value.
        Dialog dialog = Host.dialogWith(R.id.iv_add);
        dialog.findViewById(R.id.iv_add).performClick();
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertEquals(1, await(set).resultCode);
        CaState.Cert record = CaState.cert(StsCacheUtil.getUniqueId(activity));
        // Expected hours are kit plus that one tap; a kit of 2, for example, gives 3 hours, or
        // 10800 seconds.
        long hours = Long.parseLong(CaPlatform.policy.get("kit")) + 1;
        assertEquals(hours * 3600, record.cacheSeconds);
        // The token handed to the callback is the one the platform stored for this certificate's
        // cache.
        assertEquals(record.cacheToken, set.get().token);

        AtomicReference<PKCacheResult> cleared = new AtomicReference<>();
        STShield.getInstance().clearPKCacheTime(activity, "pn-1", cleared::set);
        assertEquals(1, await(cleared).resultCode);
        // Clearing leaves no cache time remaining on the platform record.
        assertEquals(0, record.cacheRemainingSeconds());
    }

    @Test
    public void cacheTimeDialogStopsAtOneAndTwentyFourHours() {
        Caller.applyWithPin(activity, "135790");
        AtomicReference<PKCacheResult> set = new AtomicReference<>();
        STShield.getInstance().setPKCacheTime(activity, "pn-1", set::set);
        Dialog dialog = Host.dialogWith(R.id.iv_add);
        View minus = dialog.findViewById(R.id.iv_subtract);
        View plus = dialog.findViewById(R.id.iv_add);
        int grey = activity.getColor(R.color.stsColorGrayDark);
        // Thirty taps run past the range in either direction, so the count must stop at 1 and the
        // minus button turn grey.
        for (int i = 0; i < 30; i++) {
            minus.performClick();
        }
        assertEquals("1", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(grey, ((ColorDrawable) minus.getBackground()).getColor());
        for (int i = 0; i < 30; i++) {
            plus.performClick();
        }
        assertEquals("24", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(grey, ((ColorDrawable) plus.getBackground()).getColor());
        // At the top the plus button is grey and minus has lost its grey.
        assertNotEquals(grey, ((ColorDrawable) minus.getBackground()).getColor());
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertEquals(1, await(set).resultCode);
        // The dialog's 24 is saved on the platform as 24 * 3600 = 86400 seconds.
        assertEquals(24 * 3600, CaState.cert(StsCacheUtil.getUniqueId(activity)).cacheSeconds);
    }

    /**
     * Runs checkCert and returns only its result code, the value most tests in this class assert
     * on.
     */
    private int check() {
        AtomicReference<CommonResult> result = new AtomicReference<>();
        STShield.getInstance().checkCert(activity, result::set);
        return await(result).resultCode;
    }

    /**
     * type is passed straight to changeCertStatus, so the codes asserted depend on the platform's
     * handling of each type.
     */
    private int changeStatus(int type) {
        AtomicReference<CommonResult> result = new AtomicReference<>();
        STShield.getInstance().changeCertStatus(activity, type, result::set);
        return await(result).resultCode;
    }

    private int update(StsUserInfo info) {
        AtomicReference<CommonResult> result = new AtomicReference<>();
        STShield.getInstance().updatePersonalCert(activity, info, result::set);
        return await(result).resultCode;
    }

    /**
     * Uses the MIME decoder, which skips line breaks, so Base64 certificate text that is wrapped
     * over several lines still parses.
     */
    private static X509Certificate x509(String b64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
    }
}
