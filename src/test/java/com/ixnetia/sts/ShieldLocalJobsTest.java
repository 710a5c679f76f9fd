package com.ixnetia.sts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.telephony.TelephonyManager;

import com.ixnetia.sts.models.GetCertResult;
import com.ixnetia.sts.models.SignImgResult;
import com.ixnetia.sts.models.SignImgSetting;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;
import com.ixnetia.sts.util.StsKeyboardUtil;
import com.ixnetia.sts.view.StsSignatureActivity;
import com.ixnetia.testing.Touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK's jobs that need no server, each driven through STShield from an Activity. */
@RunWith(RobolectricTestRunner.class)
public class ShieldLocalJobsTest {

    /**
     * Rebuilt before every test, so no Activity state carries over.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Caller.start();
    }

    @Test
    public void configureStoresValuesAndRejectsEmptyArguments() {
        // The chained call shows initThemeColor hands back the same STShield, so setters can be
        // combined.
        STShield.getInstance().initThemeColor(activity, 0xff112233).initFace(activity, "face-id", "face.lic");
        assertEquals("http://ca.example:28080", StsCacheUtil.getBaseUrl(activity));
        assertEquals("ncd-app", StsCacheUtil.getAppKey(activity));
        assertEquals("ncd-secret-2026", StsCacheUtil.getSecretKey(activity));
        assertEquals("13800000001", StsCacheUtil.getUseId(activity));
        assertEquals(0xff112233, StsCacheUtil.getThemeColor(activity));
        assertEquals("face-id", StsCacheUtil.getFaceLicenseID(activity));
        assertEquals("face.lic", StsCacheUtil.getFaceLicenseFileName(activity));
        // An empty URL makes init throw NullPointerException, and the base URL read afterwards is
        // still the earlier one, so the rejected call stored nothing.
        try {
            STShield.getInstance().init(activity, "", "k", "s");
            fail("empty url accepted");
        } catch (NullPointerException expected) {
            assertEquals("http://ca.example:28080", StsCacheUtil.getBaseUrl(activity));
        }
    }

    @Test
    public void deviceIdIsStableAndKeptInItsFile() {
        // The first call creates the identifier; the second must return the same non-empty value.
        String first = STShield.getInstance().getDeviceID(activity);
        assertFalse(first.isEmpty());
        assertEquals(first, STShield.getInstance().getDeviceID(activity));
        // The identifier lives in the DeviceId file under the app's files directory, the same file
        // Caller.becomeAnotherDevice overwrites.
        File stored = new File(activity.getFilesDir(), "DeviceId");
        assertTrue(stored.exists());
        // A changed identity source still reads back the identifier kept in the file.
        assertEquals(first, com.ixnetia.sts.jni.NativeLoader.getDeviceIdentification("other", stored.getPath()));

        // A phone that refuses the IMEI to ordinary apps still gives the identifier.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // With READ_PHONE_STATE refused, the identifier is unchanged.
        assertEquals(first, STShield.getInstance().getDeviceID(activity));
    }

    @Test
    public void localCertificateIsFoundReadAndCleared() {
        // A freshly started app holds no certificate.
        assertFalse(STShield.getInstance().isLocalCertExist(activity));
        // Writes the pieces of a certificate straight into StsCacheUtil instead of applying for
        // one; with these four values set, isLocalCertExist turns true.
        StsCacheUtil.setUniqueId(activity, "u-1");
        StsCacheUtil.setSignCert(activity, "c2lnbi1jZXJ0");
        StsCacheUtil.setSignCertInfo(activity, "{\"subjectDN\":{\"CN\":\"Zhang San\"},\"serialNumber\":\"0A\"}");
        StsCacheUtil.setSignPrivateKey(activity, "a2V5");
        assertTrue(STShield.getInstance().isLocalCertExist(activity));

        // The stored Base64 sign certificate comes back unchanged, and the stored JSON is turned
        // into a non-null stsCertInfo.
        GetCertResult local = STShield.getInstance().getLocalCert(activity, STShield.CERT_TYPE_SIGNCERT);
        assertEquals(1, local.resultCode);
        assertEquals("c2lnbi1jZXJ0", local.signCert);
        assertNotNull(local.stsCertInfo);

        // clearCert reports code 1; afterwards no certificate is found and getLocalCert gives a
        // null stsCertInfo.
        assertEquals(1, STShield.getInstance().clearCert(activity).resultCode);
        assertFalse(STShield.getInstance().isLocalCertExist(activity));
        assertNull(STShield.getInstance().getLocalCert(activity, STShield.CERT_TYPE_SIGNCERT).stsCertInfo);
    }

    @Test
    public void fingerprintStatusFollowsTheStoredFlag() {
        assertFalse(STShield.getInstance().getFingerprintStatus(activity));
        StsCacheUtil.setFingerprintFlag(activity, true);
        assertTrue(STShield.getInstance().getFingerprintStatus(activity));
    }

    @Test
    public void drawingBoardGivesPngOrCancel() {
        // One reference serves both runs; the cancel run overwrites the first result, so the final
        // assertion reads only the second.
        AtomicReference<SignImgResult> result = new AtomicReference<>();
        STShield.getInstance().getSignImgWithDrawingBoard(activity, new SignImgSetting(), result::set);
        StsSignatureActivity board = Caller.opened(activity, StsSignatureActivity.class);
        Touch.sign(board);
        assertEquals(1, result.get().resultCode);
        byte[] png = result.get().signImg;
        // A PNG always starts with 0x89 followed by the letters P, N, G, so the first four bytes
        // identify the format.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
        assertTrue(board.isFinishing());

        STShield.getInstance().getSignImgWithDrawingBoard(activity, new SignImgSetting(), result::set);
        StsSignatureActivity second = Caller.opened(activity, StsSignatureActivity.class);
        second.findViewById(R.id.signature_cancel).performClick();
        // Pressing the board's cancel button gives result code 10306 rather than an image.
        assertEquals(10306, result.get().resultCode);
    }

    @Test
    public void pinKeyboardAcceptsOnlyTheStoredPin() {
        // The PIN is stored in its StsBaseUtil.getPinHash form; typing the same six digits gives
        // keyboard_flag_ok, and changing only the last digit gives keyboard_flag_failed.
        StsCacheUtil.setPIN(activity, StsBaseUtil.getPinHash("135790"));
        assertEquals(StsConTable.keyboard_flag_ok, typePin("135790"));
        assertEquals(StsConTable.keyboard_flag_failed, typePin("135791"));
    }

    /**
     * Builds a new keyboard each call, types the digits on the keyboard view inside its popup, and
     * returns the flag the listener stored; if no flag arrives, unboxing the null throws.
     */
    private int typePin(String digits) {
        AtomicReference<Integer> flag = new AtomicReference<>();
        StsKeyboardUtil keyboard = new StsKeyboardUtil();
        keyboard.init(activity, flag::set);
        Touch.type((KeyboardView) keyboard.popWindow.findViewById(R.id.keyboard_view_sign), digits);
        return flag.get();
    }
}
