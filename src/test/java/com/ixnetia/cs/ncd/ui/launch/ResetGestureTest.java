/*
 * Tests ResetGestureActivity, where the phone is proven by an SMS code from the stub server before
 * the gesture is reset. A logged-in user's phone is filled in and locked, while a guest types one
 * and it is checked for emptiness and format. The code sent is read back through
 * Portal.lastSmsCode, then a short code, a wrong code and the right code are tried in turn. send
 * waits for the request's progress dialog, and next waits until the screen finishes or a newer
 * toast appears.
 */
package com.ixnetia.cs.ncd.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.greendao.UserInfo;
import com.ixnetia.testing.Host;
import com.ixnetia.testing.Touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.Portal;

/** Proving the phone by SMS code before the gesture is reset (ResetGestureActivity). */
@RunWith(RobolectricTestRunner.class)
public class ResetGestureTest {

    private static final String PHONE = "13800138008";

    @Before
    public void setUp() {
        Host.server();
        Host.grantPermissions();
    }

    private static void send(ResetGestureActivity screen) {
        Touch.click(screen.tvValidCode);
        // The code request shows progressDialog while pending, so its closing marks the server's
        // answer.
        Host.waitFor(() -> !screen.progressDialog.isShowing());
    }

    private static void next(ResetGestureActivity screen, String code) {
        screen.etValidCode.setText(code);
        // The toast text before the click is kept by reference; the wait ends when the latest
        // toast is a different object or the screen finishes.
        String before = ShadowToast.getTextOfLatestToast();
        Touch.click(screen.findViewById(R.id.btn_next));
        Host.waitFor(() -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != before);
    }

    @Test
    public void loggedInUserProvesThePhoneByCode() {
        UserInfo user = new UserInfo();
        user.phoneNum = PHONE;
        App.getInstance().setUserInfo(user);
        ResetGestureActivity screen = Robolectric.buildActivity(ResetGestureActivity.class).setup().get();
        assertEquals(PHONE, screen.etPhoneNum.getText().toString());
        assertFalse(screen.etPhoneNum.isEnabled());

        send(screen);
        // After sending, the code button is disabled and shows a countdown such as "59s".
        assertFalse(screen.tvValidCode.isEnabled());
        assertTrue(screen.tvValidCode.getText().toString().matches("\\d+s"));
        String code = Portal.lastSmsCode(PHONE);
        assertNotNull(code);

        // Dropping the first digit leaves five digits, which the length check refuses before
        // anything is sent.
        next(screen, code.substring(1));
        assertEquals("请输入6位数验证码！", ShadowToast.getTextOfLatestToast());
        // Bumps only the first digit, wrapping 9 to 0, e.g. "482913" becomes "582913" and "904417"
        // becomes "004417", so the length still passes and only the server's check fails.
        String wrong = code.charAt(0) == '9' ? "0" + code.substring(1) : (char) (code.charAt(0) + 1) + code.substring(1);
        next(screen, wrong);
        assertFalse(screen.isFinishing());

        next(screen, code);
        assertTrue(screen.isFinishing());
        // The correct code finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void typedPhoneIsCheckedAndBackCancels() {
        ResetGestureActivity screen = Robolectric.buildActivity(ResetGestureActivity.class).setup().get();
        assertTrue(screen.etPhoneNum.isEnabled());
        Touch.click(screen.tvValidCode);
        assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
        // Ten digits starting with 2 is refused as a bad format with no request made.
        screen.etPhoneNum.setText("2380013800");
        Touch.click(screen.tvValidCode);
        assertEquals("手机号码格式错误！", ShadowToast.getTextOfLatestToast());

        screen.etPhoneNum.setText("13900139000");
        send(screen);
        assertNotNull(Portal.lastSmsCode("13900139000"));
        // Backing out after a code was sent still finishes with RESULT_CANCELED.
        Touch.click(screen.findViewById(R.id.iv_back));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
