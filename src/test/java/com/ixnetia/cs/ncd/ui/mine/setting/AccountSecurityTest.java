/*
 * Robolectric tests for AccountSecurityActivity's gesture and fingerprint switches and the
 * SetGesturePwdActivity screen they start for a result. The stored pattern lives in CacheManager
 * under "gesturePwd", and the empty string means no pattern is set. Patterns are digit strings
 * drawn on the screen's locus view through Touch.draw. The gesture screen gets its action as the
 * "gesturePwdAction" extra: in these tests switching on sends 10087, changing sends 10086 and
 * switching off sends 10088. Because each screen is built separately, back() hands the gesture
 * screen's result to the security screen by hand, and only then does the switch reflect it.
 */
package com.ixnetia.cs.ncd.ui.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.greendao.CacheData;
import com.ixnetia.cs.ncd.ui.launch.ResetGestureActivity;
import com.ixnetia.testing.Host;
import com.ixnetia.testing.Touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import app.security.ui.CacheManager;

/** Account security: the gesture and fingerprint switches, and the gesture screen they open. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

    /**
     * Rebuilt by open(), so tests that store a pattern first must call open() afterwards to see
     * it.
     */
    private AccountSecurityActivity screen;
    private Switch gesture;
    private Switch fingerprint;

    @Before
    public void setUp() {
        // Only permissions are granted; no account is set up for these tests.
        Host.grantPermissions();
    }

    private void open() {
        screen = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        gesture = screen.findViewById(R.id.switch_gesture);
        fingerprint = screen.findViewById(R.id.switch_fingerprint);
    }

    private static String stored() {
        return CacheManager.getInstance().getString("gesturePwd");
    }

    /** The gesture screen the last tap opened, with the action it was asked for. */
    private SetGesturePwdActivity gestureScreen(int action) {
        // peek leaves the request queued, so back() can later consume the same intent and deliver
        // the result against it.
        Intent intent = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(SetGesturePwdActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing action extra fail the assertion.
        assertEquals(action, intent.getIntExtra("gesturePwdAction", -1));
        return Robolectric.buildActivity(SetGesturePwdActivity.class, intent).setup().get();
    }

    /** The gesture screen closes and its result reaches the security screen. */
    private void back(SetGesturePwdActivity from) {
        // The gesture screen must have finished by itself before its result is passed on.
        assertTrue(from.isFinishing());
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static String tip(SetGesturePwdActivity s) {
        return ((TextView) s.findViewById(R.id.tv_tip)).getText().toString();
    }

    @Test
    public void gestureIsSetChangedAndSwitchedOff() {
        open();
        // No pattern is stored yet, so the gesture switch starts off.
        assertFalse(gesture.isChecked());

        // switch on: draw a new pattern twice, confirm
        Touch.click(gesture);
        SetGesturePwdActivity set = gestureScreen(10087);
        Touch.draw(set.locusview, "0124");
        Touch.draw(set.locusview, "0124");
        // Confirm is enabled only after the same pattern has been drawn twice.
        assertTrue(set.btnConfirm.isEnabled());
        Touch.click(set.btnConfirm);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        back(set);
        assertEquals("0124", stored());
        assertTrue(gesture.isChecked());

        // change: the stored pattern first, then a new one twice
        Touch.click(screen.findViewById(R.id.tv_change_gesture_pwd));
        SetGesturePwdActivity change = gestureScreen(10086);
        Touch.draw(change.locusview, "4321");
        // The change screen checks the stored pattern first; a different one only sets a retry
        // tip.
        assertEquals("请重试", tip(change));
        Touch.draw(change.locusview, "0124");
        Touch.draw(change.locusview, "678");
        // A three-point pattern is rejected; at least four points are needed.
        assertEquals("至少连接4个点，请重新绘制", tip(change));
        Touch.draw(change.locusview, "6785");
        Touch.draw(change.locusview, "6785");
        Touch.click(change.btnConfirm);
        back(change);
        assertEquals("6785", stored());

        // switch off: only the stored pattern does it
        Touch.click(gesture);
        SetGesturePwdActivity cancel = gestureScreen(10088);
        Touch.draw(cancel.locusview, "0124");
        assertEquals("请重试", tip(cancel));
        // A wrong pattern keeps the switch-off screen open.
        assertFalse(cancel.isFinishing());
        // The stored pattern alone finishes the switch-off screen, with no confirm tap, and clears
        // the stored value to "".
        Touch.draw(cancel.locusview, "6785");
        back(cancel);
        assertEquals("", stored());
        assertFalse(gesture.isChecked());
    }

    @Test
    public void newPatternMustBeRepeatedBeforeItCanBeConfirmed() {
        open();
        Touch.click(gesture);
        SetGesturePwdActivity set = gestureScreen(10087);
        Touch.draw(set.locusview, "0148");
        Touch.draw(set.locusview, "0147");
        // A second drawing that differs from the first sets a mismatch tip and keeps confirm
        // disabled, so tapping it leaves the screen open.
        assertEquals("与上次绘制不一致", tip(set));
        assertFalse(set.btnConfirm.isEnabled());
        Touch.click(set.btnConfirm);
        assertFalse(set.isFinishing());

        // start over, then leave without confirming: nothing stored, the switch springs back
        Touch.click(set.findViewById(R.id.btn_cancel));
        Touch.draw(set.locusview, "2468");
        Touch.draw(set.locusview, "2468");
        assertTrue(set.btnConfirm.isEnabled());
        // Leaving by the back icon returns RESULT_CANCELED even with a repeated pattern, so
        // nothing is stored and the switch returns to off.
        Touch.click(set.findViewById(R.id.iv_back));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(set).getResultCode());
        back(set);
        assertEquals("", stored());
        assertFalse(gesture.isChecked());
    }

    @Test
    public void forgottenGestureIsResetBySmsThenDrawnAnew() {
        // The pattern is put straight into the cache before open(), so the change row is usable at
        // once.
        CacheManager.getInstance().save(new CacheData("gesturePwd", "0258"));
        open();
        Touch.click(screen.findViewById(R.id.tv_change_gesture_pwd));
        SetGesturePwdActivity change = gestureScreen(10086);
        Touch.click(change.tvForget);
        Intent reset = shadowOf(change).getNextStartedActivityForResult().intent;
        assertEquals(ResetGestureActivity.class.getName(), reset.getComponent().getClassName());

        // An OK result from the reset screen clears the stored pattern, after which a new one is
        // drawn twice with no check of the old one.
        shadowOf(change).receiveResult(reset, Activity.RESULT_OK, null);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        assertEquals("", stored());
        Touch.draw(change.locusview, "3456");
        Touch.draw(change.locusview, "3456");
        Touch.click(change.btnConfirm);
        assertEquals("3456", stored());
    }

    @Test
    public void fingerprintNeedsAGestureAndKeepsItOn() {
        open();
        Touch.click(fingerprint);
        assertEquals("请先开启手势密码", ShadowToast.getTextOfLatestToast());
        assertFalse(fingerprint.isChecked());
        Touch.click(screen.findViewById(R.id.tv_change_gesture_pwd));
        assertEquals("请先开启手势密码", ShadowToast.getTextOfLatestToast());
        // The refused change row starts nothing.
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());

        // A stored pattern in the cache is enough for the fingerprint switch to proceed to the
        // biometric prompt.
        CacheManager.getInstance().save(new CacheData("gesturePwd", "1357"));
        Touch.click(fingerprint);
        // An error from the prompt leaves the switch off and the useFingerprint flag false.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(5, "canceled");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fingerprint.isChecked());
        assertFalse(CacheManager.getInstance().getBoolean("useFingerprint"));
        Touch.click(fingerprint);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CacheManager.getInstance().getBoolean("useFingerprint"));
        assertTrue(fingerprint.isChecked());

        // the gesture cannot go while the fingerprint relies on it
        Touch.click(gesture);
        assertEquals("请先关闭指纹解锁", ShadowToast.getTextOfLatestToast());
        assertTrue(gesture.isChecked());
        // The refused tap starts no gesture screen.
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());

        // Turning the fingerprint off also needs a successful prompt; after it, the gesture switch
        // opens the switch-off screen again.
        Touch.click(fingerprint);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CacheManager.getInstance().getBoolean("useFingerprint"));
        assertFalse(fingerprint.isChecked());
        Touch.click(gesture);
        gestureScreen(10088);
    }
}
