/*
 * Exercises PIN care through STShield: changing the PIN, resetting it after platform approval or
 * by SMS code, and turning fingerprint unlock on and off. Each test first applies for a personal
 * or company certificate, then drives the SDK's screens by view id with the Touch and Caller
 * helpers. Stored PINs are checked with StsBaseUtil.checkPin against StsCacheUtil.getPIN, not by
 * comparing strings. The fingerprint test fakes hardware and one enrolled finger with Robolectric
 * shadows and completes each biometric prompt through ShadowBiometricPrompt.
 */
package com.ixnetia.sts;

import static com.ixnetia.sts.Caller.opened;
import static com.ixnetia.sts.Caller.visible;
import static com.ixnetia.testing.Host.await;
import static com.ixnetia.testing.Touch.click;
import static com.ixnetia.testing.Touch.newPin;
import static com.ixnetia.testing.Touch.pin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import com.ixnetia.sts.models.ApplyCertResult;
import com.ixnetia.sts.models.CommonResult;
import com.ixnetia.sts.models.StsCompanyInfo;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsBiometricUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsCipherHelper;
import com.ixnetia.sts.view.StsModifyPinActivity;
import com.ixnetia.sts.view.StsResetApplyActivity;
import com.ixnetia.sts.view.StsResetPinActivity;
import com.ixnetia.testing.Host;
import com.ixnetia.testing.Touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.CaPlatform;
import stub.server.CaSettings;

/** The PIN's care through STShield: change, reset after review or by SMS code, fingerprint instead. */
@RunWith(RobolectricTestRunner.class)
public class PinCareTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Caller.start();
    }

    @Test
    public void changeThePinOnlyWithTheOldOne() {
        Caller.applyWithPin(activity, "135790");
        // Kept salted and stretched, not as the PIN's plain MD5.
        assertNotEquals(StsBaseUtil.getMd5Str("135790"), StsCacheUtil.getPIN(activity));
        AtomicReference<CommonResult> refused = new AtomicReference<>();
        // A wrong old PIN keeps the screen open, never runs the callback and leaves the stored PIN
        // as it was.
        StsModifyPinActivity wrong = modify("111111", "864200", refused);
        assertFalse(wrong.isFinishing());
        assertNull(refused.get());
        assertTrue(StsBaseUtil.checkPin("135790", StsCacheUtil.getPIN(activity)));

        AtomicReference<CommonResult> result = new AtomicReference<>();
        modify("135790", "864200", result);
        assertEquals(1, await(result).resultCode);
        assertTrue(StsBaseUtil.checkPin("864200", StsCacheUtil.getPIN(activity)));
    }

    /**
     * Fills the old PIN and the new one twice, then taps OK; it returns the screen so a caller can
     * see whether it finished.
     */
    private StsModifyPinActivity modify(String old, String fresh, AtomicReference<CommonResult> result) {
        STShield.getInstance().modifyPIN(activity, result::set);
        StsModifyPinActivity screen = opened(activity, StsModifyPinActivity.class);
        pin(screen, R.id.et_psw_old, old);
        pin(screen, R.id.et_psw_new1, fresh);
        pin(screen, R.id.et_psw_new2, fresh);
        click(screen, R.id.btn_modify_pin_ok);
        return screen;
    }

    @Test
    public void personalPinResetAfterReview() {
        Caller.applyWithPin(activity, "135790");
        AtomicReference<CommonResult> result = new AtomicReference<>();
        STShield.getInstance().resetPersonalPIN(activity, Caller.user(), result::set);
        StsResetApplyActivity apply = opened(activity, StsResetApplyActivity.class);
        click(apply, R.id.btn_make_sure_and_apply);
        // Waits until the refresh panel shows, which marks the application as sent.
        Host.waitFor(() -> visible(apply, R.id.rl_refresh));

        // Refreshing before approval keeps the refresh panel and starts no activity.
        click(apply, R.id.btn_refresh_reset_status);
        Caller.replied();
        assertTrue(visible(apply, R.id.rl_refresh));
        assertNull(shadowOf(apply).peekNextStartedActivity());
        // Only after the platform approves does the next refresh open StsResetPinActivity.
        assertTrue(CaPlatform.approveReset(StsCacheUtil.getUniqueId(activity)));
        click(apply, R.id.btn_refresh_reset_status);

        StsResetPinActivity reset = opened(apply, StsResetPinActivity.class);
        pin(reset, R.id.et_psw_first, "111111");
        pin(reset, R.id.et_psw_second, "111111");
        // A new intent starts the entry over: nothing typed before it counts.
        reset.onNewIntent(new Intent(reset.getIntent()));
        // The PIN typed before the new intent no longer counts, so this tap does not complete the
        // reset.
        click(reset, R.id.btn_reset_pin_ok);
        assertNull(result.get());
        newPin(reset, "224466", R.id.btn_reset_pin_ok);
        assertEquals(1, await(result).resultCode);
        assertTrue(StsBaseUtil.checkPin("224466", StsCacheUtil.getPIN(activity)));
    }

    @Test
    public void companyPinResetBySmsCode() {
        CaPlatform.policy.put("spi", "0");
        // The sms reset mode makes the apply screen ask for an SMS code instead of going to
        // review.
        CaSettings.props.setProperty("reset.mode", "sms");
        StsCompanyInfo company = Caller.company("13900000002");
        AtomicReference<ApplyCertResult> applied = new AtomicReference<>();
        STShield.getInstance().applyCompanyCert(activity, company, applied::set);
        assertEquals(1, await(applied).resultCode);

        AtomicReference<CommonResult> result = new AtomicReference<>();
        STShield.getInstance().resetCompanyPIN(activity, company, result::set);
        StsResetApplyActivity apply = opened(activity, StsResetApplyActivity.class);
        click(apply, R.id.btn_make_sure_and_apply);
        Host.waitFor(() -> visible(apply, R.id.rl_valid_code));
        // The phone field is filled in with the company's number.
        assertEquals("13900000002", apply.etPhoneNum.getText().toString());
        Caller.type(apply, R.id.et_valid_code, CaPlatform.smsCode("13900000002", "reset"));
        click(apply, R.id.btn_valid_code_ok);

        newPin(opened(apply, StsResetPinActivity.class), "102030", R.id.btn_reset_pin_ok);
        assertEquals(1, await(result).resultCode);
        assertTrue(StsBaseUtil.checkPin("102030", StsCacheUtil.getPIN(activity)));
    }

    @Test
    public void fingerprintOnAndOff() throws Exception {
        // The feature flag, detected hardware and one enrolled fingerprint are all set before the
        // fingerprint can be turned on.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        Caller.applyWithPin(activity, "135790");

        assertEquals(1, fingerprintOn("135790").resultCode);
        assertTrue(STShield.getInstance().getFingerprintStatus(activity));
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        // Turning it on leaves a key under StsCipherHelper.KEY_STORE_ALIAS in AndroidKeyStore.
        assertTrue(store.containsAlias(StsCipherHelper.KEY_STORE_ALIAS));

        AtomicReference<CommonResult> again = new AtomicReference<>();
        STShield.getInstance().openFingerprint(activity, true, again::set);
        // Asking to turn it on while it is already on ends with 10304.
        assertEquals(10304, await(again).resultCode);

        AtomicReference<CommonResult> off = new AtomicReference<>();
        // Turning it off needs the biometric prompt but no PIN dialog.
        STShield.getInstance().openFingerprint(activity, false, off::set);
        Host.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(1, await(off).resultCode);
        assertFalse(STShield.getInstance().getFingerprintStatus(activity));

        // On again after a lockout emptied the stored data, as a signing flow does.
        StsBiometricUtil.resetBiometricStatus(activity);
        assertEquals(1, fingerprintOn("135790").resultCode);
    }

    /** Turns the fingerprint on: the PIN on its dialog, then the finger. */
    private CommonResult fingerprintOn(String pin) {
        AtomicReference<CommonResult> on = new AtomicReference<>();
        STShield.getInstance().openFingerprint(activity, true, on::set);
        Touch.pinDialog(pin);
        // The prompt appears only after the PIN dialog, so the wait comes before the finger is
        // accepted.
        Host.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        return await(on);
    }
}
