package com.ixnetia.sts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixnetia.sts.models.GetCertResult;
import com.ixnetia.sts.models.SignImgResult;
import com.ixnetia.sts.models.SignImgSetting;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;
import com.ixnetia.sts.util.StsKeyboardUtil;
import com.ixnetia.sts.view.StsSignatureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK's jobs that need no server, each driven through STShield from an Activity. */
@RunWith(RobolectricTestRunner.class)
public class ShieldLocalJobsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        STShield.getInstance().init(activity, "http://ca.example:28080", "ncd-app", "ncd-secret-2026")
                .initUseId(activity, "13800000001");
    }

    @Test
    public void configureStoresValuesAndRejectsEmptyArguments() {
        STShield.getInstance().initThemeColor(activity, 0xff112233).initFace(activity, "face-id", "face.lic");
        assertEquals("http://ca.example:28080", StsCacheUtil.getBaseUrl(activity));
        assertEquals("ncd-app", StsCacheUtil.getAppKey(activity));
        assertEquals("ncd-secret-2026", StsCacheUtil.getSecretKey(activity));
        assertEquals("13800000001", StsCacheUtil.getUseId(activity));
        assertEquals(0xff112233, StsCacheUtil.getThemeColor(activity));
        assertEquals("face-id", StsCacheUtil.getFaceLicenseID(activity));
        assertEquals("face.lic", StsCacheUtil.getFaceLicenseFileName(activity));
        try {
            STShield.getInstance().init(activity, "", "k", "s");
            fail("empty url accepted");
        } catch (NullPointerException expected) {
            assertEquals("http://ca.example:28080", StsCacheUtil.getBaseUrl(activity));
        }
    }

    @Test
    public void deviceIdIsStableAndKeptInItsFile() {
        String first = STShield.getInstance().getDeviceID(activity);
        assertFalse(first.isEmpty());
        assertEquals(first, STShield.getInstance().getDeviceID(activity));
        File stored = new File(activity.getFilesDir(), "DeviceId");
        assertTrue(stored.exists());
        // A changed identity source still reads back the identifier kept in the file.
        assertEquals(first, com.ixnetia.sts.jni.NativeLoader.getDeviceIdentification("other", stored.getPath()));
    }

    @Test
    public void localCertificateIsFoundReadAndCleared() {
        assertFalse(STShield.getInstance().isLocalCertExist(activity));
        StsCacheUtil.setUniqueId(activity, "u-1");
        StsCacheUtil.setSignCert(activity, "c2lnbi1jZXJ0");
        StsCacheUtil.setSignCertInfo(activity, "{\"subjectDN\":{\"CN\":\"Zhang San\"},\"serialNumber\":\"0A\"}");
        StsCacheUtil.setSignPrivateKey(activity, "a2V5");
        assertTrue(STShield.getInstance().isLocalCertExist(activity));

        GetCertResult local = STShield.getInstance().getLocalCert(activity, STShield.CERT_TYPE_SIGNCERT);
        assertEquals(1, local.resultCode);
        assertEquals("c2lnbi1jZXJ0", local.signCert);
        assertNotNull(local.stsCertInfo);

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
        AtomicReference<SignImgResult> result = new AtomicReference<>();
        STShield.getInstance().getSignImgWithDrawingBoard(activity, new SignImgSetting(), result::set);
        Intent started = shadowOf(activity).getNextStartedActivity();
        StsSignatureActivity board = Robolectric.buildActivity(StsSignatureActivity.class, started).setup().get();
        View pad = board.findViewById(R.id.mySignView);
        pad.layout(0, 0, 600, 400);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 150, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 300, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 400, 300, 0));
        board.findViewById(R.id.signature_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, result.get().resultCode);
        byte[] png = result.get().signImg;
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
        assertTrue(board.isFinishing());

        STShield.getInstance().getSignImgWithDrawingBoard(activity, new SignImgSetting(), result::set);
        StsSignatureActivity second = Robolectric.buildActivity(StsSignatureActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        second.findViewById(R.id.signature_cancel).performClick();
        assertEquals(10306, result.get().resultCode);
    }

    @Test
    public void pinKeyboardAcceptsOnlyTheStoredPin() {
        StsCacheUtil.setPIN(activity, StsBaseUtil.getMd5Str("135790"));
        assertEquals(StsConTable.keyboard_flag_ok, typePin("135790"));
        assertEquals(StsConTable.keyboard_flag_failed, typePin("135791"));
    }

    private int typePin(String digits) {
        AtomicReference<Integer> flag = new AtomicReference<>();
        StsKeyboardUtil keyboard = new StsKeyboardUtil();
        keyboard.init(activity, flag::set);
        KeyboardView view = keyboard.popWindow.findViewById(R.id.keyboard_view_sign);
        for (char d : digits.toCharArray()) {
            Keyboard.Key key = null;
            for (Keyboard.Key k : view.getKeyboard().getKeys()) {
                if (k.label != null && String.valueOf(d).contentEquals(k.label)) {
                    key = k;
                }
            }
            keyboard.keyboardActionListener.onKey(key.codes[0], key.codes);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return flag.get();
    }
}
