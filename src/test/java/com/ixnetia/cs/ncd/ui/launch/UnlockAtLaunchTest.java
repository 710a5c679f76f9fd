/*
 * Covers how stored cache flags choose the unlock screen at launch: useFingerprint opens
 * LoginAppActivity and a stored gesturePwd opens ValidateGestureActivity. Each unlock screen, once
 * satisfied, must open MainActivity with the launcher's updateFlag, autoLogout and updateInfo
 * extras and then finish, which assertOpensMainWithExtrasOf checks. setUp stores the agreement so
 * the launcher routes by itself, and each test stores its own flags before launching. The
 * forgotten-gesture path sends the user to LoginActivity with resetGesture and clears the stored
 * gesture and fingerprint flag only after a successful login.
 */
package com.ixnetia.cs.ncd.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixnetia.cs.ncd.Accounts;
import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.greendao.CacheData;
import com.ixnetia.cs.ncd.ui.MainActivity;
import com.ixnetia.cs.ncd.ui.login.LoginActivity;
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
import stub.server.Portal;

/** Unlocking the app at launch: by fingerprint (LoginAppActivity) or by gesture (ValidateGestureActivity). */
@RunWith(RobolectricTestRunner.class)
public class UnlockAtLaunchTest {

    @Before
    public void setUp() {
        Host.server();
        Host.grantPermissions();
        save(new CacheData("UserAgreement", "", true));
    }

    private static void save(CacheData data) {
        CacheManager.getInstance().save(data);
    }

    /** Starts the app and returns the screen the launcher routes to (after its update check). */
    private static Intent launch() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The launcher routes only after its update check, so this waits for a started intent
        // rather than reading one at once.
        Host.waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
        assertTrue(launch.isFinishing());
        return shadowOf(launch).getNextStartedActivity();
    }

    private static void assertOpensMainWithExtrasOf(Activity screen, Intent launched) {
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The two sides use different defaults (-1 and -2, true and false), so an extra that is
        // missing on either side fails instead of matching by default.
        assertEquals(launched.getIntExtra("updateFlag", -1), main.getIntExtra("updateFlag", -2));
        assertEquals(launched.getBooleanExtra("autoLogout", true), main.getBooleanExtra("autoLogout", false));
        assertEquals(launched.getSerializableExtra("updateInfo"), main.getSerializableExtra("updateInfo"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fingerprintUnlocksIntoMainWithTheLaunchExtras() {
        save(new CacheData("useFingerprint", "", true));
        Intent launched = launch();
        assertEquals(LoginAppActivity.class.getName(), launched.getComponent().getClassName());
        LoginAppActivity screen = Robolectric.buildActivity(LoginAppActivity.class, launched).setup().get();

        // a failed scan leaves the screen as it is; the fingerprint button asks again
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "too many attempts");
        // The prompt's callback is posted, so the looper is idled before checking that nothing
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).peekNextStartedActivity());
        // The button opens a new prompt session, which then succeeds.
        Touch.click(screen.findViewById(R.id.btn_fingerprint));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensMainWithExtrasOf(screen, launched);
    }

    @Test
    public void gestureButtonNeedsAStoredGesture() {
        save(new CacheData("useFingerprint", "", true));
        Intent launched = launch();
        LoginAppActivity screen = Robolectric.buildActivity(LoginAppActivity.class, launched).setup().get();
        Touch.click(screen.findViewById(R.id.btn_gesture));
        // With no gesture stored, the gesture button only shows a toast.
        assertEquals("您未设置手势密码！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        // The gesture is stored on the already open screen, and the next click finds it and
        // forwards updateFlag to the gesture screen.
        save(new CacheData("gesturePwd", "03678"));
        Touch.click(screen.findViewById(R.id.btn_gesture));
        Intent gesture = shadowOf(screen).getNextStartedActivity();
        assertEquals(ValidateGestureActivity.class.getName(), gesture.getComponent().getClassName());
        assertEquals(launched.getIntExtra("updateFlag", -1), gesture.getIntExtra("updateFlag", -2));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void storedGestureUnlocksIntoMain() {
        save(new CacheData("gesturePwd", "03678"));
        Intent launched = launch();
        assertEquals(ValidateGestureActivity.class.getName(), launched.getComponent().getClassName());
        ValidateGestureActivity screen = Robolectric.buildActivity(ValidateGestureActivity.class, launched).setup().get();
        TextView status = screen.findViewById(R.id.tv_status);

        // "0367" differs from the stored "03678", so the status shows an error and the view clears
        // the drawn password.
        Touch.draw(screen.locusview, "0367");
        assertEquals("输入错误 请重试", status.getText().toString());
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertEquals("", screen.locusview.getPassword());

        // Besides 3, the stroke from 6 to 8 passes 7, so the drawn password comes out as the
        // stored 03678.
        Touch.draw(screen.locusview, "068");   // passes 3 on the way from 0 to 6
        assertOpensMainWithExtrasOf(screen, launched);
    }

    @Test
    public void forgottenGestureIsClearedAfterLoggingInAgain() {
        save(new CacheData("gesturePwd", "2468"));
        save(new CacheData("useFingerprint", "", true));
        Accounts.signedIn(Accounts.PHONE, "", "");
        // Built without a launch intent; the forgot link opens the login screen for a result.
        ValidateGestureActivity screen = Robolectric.buildActivity(ValidateGestureActivity.class).setup().get();
        Touch.click(screen.findViewById(R.id.tv_forgot_gesture));
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("resetGesture", false));

        // backing out of the login keeps the gesture
        shadowOf(screen).receiveResult(login, Activity.RESULT_CANCELED, null);
        // A cancelled login leaves the stored gesture and starts no screen.
        assertEquals("2468", CacheManager.getInstance().getString("gesturePwd"));
        assertNull(shadowOf(screen).peekNextStartedActivity());

        // the login form has the user's phone locked and asks for a code
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(Accounts.PHONE, form.etPhoneNum.getText().toString());
        // The field under llValidCode is shown for a locked phone, so this login needs an SMS
        // code.
        assertTrue(form.llValidCode.isShown());
        Touch.click(form, R.id.tvValidCode);
        // The code button is disabled once the SMS request has answered, and only then can the
        // code be read from the stub server.
        Host.waitFor(() -> !form.tvValidCode.isEnabled());
        form.etValidCode.setText(Portal.lastSmsCode(Accounts.PHONE));
        // The agreement is ticked before committing; without it, the login is refused.
        Touch.click(form, R.id.llUserAgreement);
        Touch.click(form, R.id.tvCommit);
        Host.waitFor(form::isFinishing);
        // Feeds the login's result back to the gesture screen, which then clears both stored
        // values and goes on to Main.
        shadowOf(screen).receiveResult(login, shadowOf(form).getResultCode(), null);
        assertEquals("", CacheManager.getInstance().getString("gesturePwd"));
        assertFalse(CacheManager.getInstance().getBoolean("useFingerprint"));
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
