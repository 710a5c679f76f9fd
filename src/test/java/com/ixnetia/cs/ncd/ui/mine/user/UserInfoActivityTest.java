/*
 * Drives the user info screen under Robolectric, reached the way a user reaches it. Each test
 * signs in the fixed Accounts user and builds MainActivity. It clicks the mine tab and then the
 * user info header, and builds UserInfoActivity from the Intent that MainActivity started. The
 * tests then cover three flows: certification followed by the QR code, whose image is decoded with
 * ZXing and compared with the portal's record; logout; and a phone number change, which must fail
 * for a taken number and for a wrong code before it succeeds. Assertions read the App,
 * CacheManager and PortalState singletons, and the kept main Activity.
 */
package com.ixnetia.cs.ncd.ui.mine.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixnetia.cs.ncd.Accounts;
import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.ui.MainActivity;
import com.ixnetia.cs.ncd.ui.login.LoginActivity;
import com.ixnetia.cs.ncd.ui.mine.MineFragment;
import com.ixnetia.testing.Host;
import com.ixnetia.testing.Touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.security.ui.CacheManager;
import stub.server.Portal;
import stub.server.PortalState;

/** The user info screen (opened from the mine tab's header): certificate, my QR code, phone change, logout. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * Kept beyond setUp because the logout test reads the next Activity it starts, and the phone
     * test reads its MineFragment.
     */
    private MainActivity main;
    private UserInfoActivity info;

    @Before
    public void setUp() throws Exception {
        Accounts.fresh();
        // The test methods look up PortalState.users by Accounts.PHONE, so this fixed phone number
        // is the key they rely on.
        Accounts.signedIn(Accounts.PHONE, Accounts.NAME, Accounts.ID_CARD);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The mine tab is clicked first because the user info header clicked next is looked up in
        // MainActivity after the tab is shown.
        Touch.click(main, R.id.llMine);
        Touch.click(main, R.id.ll_user_info);
        // getNextStartedActivity removes this Intent from main's queue, so any later call on main
        // returns only Activities started after it, such as LoginActivity in the logout test.
        info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void certificateThenMyQrCodeOfTheVerifiedUser() throws Exception {
        assertEquals(Accounts.PHONE, info.tvPhone.getText().toString());
        assertEquals("中级认证", info.tvGrade.getText().toString());
        // After the certification click, the wait polls until App's user reaches grade 3; only
        // then is the next started Activity expected to be the QR screen.
        Touch.click(info, R.id.tv_cert);
        Host.waitFor(() -> App.getInstance().getUserInfo().grade == 3);

        MineQrCodeActivity qr = Robolectric.buildActivity(MineQrCodeActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        Bitmap bitmap = ((BitmapDrawable) qr.ivQrCode.getDrawable()).getBitmap();
        // One ARGB int per pixel; getPixels uses the width as the stride, so the rows are packed
        // back to back, which is the layout RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns the luminance into black and white for QRCodeReader. The UTF-8
        // hint lets non-ASCII text such as the user name decode intact.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
        PortalState.User account = PortalState.users.get(Accounts.PHONE);
        // The expected payload is four portal fields joined by "&" in a fixed order: name, ID
        // card, phone, device id.
        assertEquals(account.userName + "&" + account.idCard + "&" + account.phone + "&" + account.equipmentId, text);
    }

    @Test
    public void logoutButtonEndsTheSessionEverywhere() {
        Touch.click(info, R.id.tv_submit);
        // Waiting for the screen to finish and for the portal to drop the device id ensures the
        // logout request has been answered before the local state is checked.
        Host.waitFor(info::isFinishing);
        Host.waitFor(() -> PortalState.users.get(Accounts.PHONE).equipmentId == null);
        assertNull(App.getInstance().getUserInfo());
        assertTrue(CacheManager.getInstance().getAllUsers().isEmpty());
        // Because setUp already took the UserInfoActivity Intent from main, the next Intent here
        // is the one started by logout.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneNumberChangesWithACodeSentToTheNewNumber() {
        Touch.click(info, R.id.tv_option);
        RevisePhoneActivity revise = Robolectric.buildActivity(RevisePhoneActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        String newPhone = "13900000002";

        // Registering this number on the portal makes the first attempt fail with the
        // already-registered toast; the code typed with it is never checked.
        PortalState.user("13700000003");
        revise.etPhoneNum.setText("13700000003");
        revise.etValidCode.setText("123456");
        Touch.click(revise, R.id.tv_next);
        Host.waitFor(() -> "该手机号码已注册".equals(Accounts.toast()));

        revise.etPhoneNum.setText(newPhone);
        Touch.click(revise, R.id.tv_valid_code);
        // Clicking tv_valid_code asks the portal to send a code to newPhone; the wait ends once
        // the portal has recorded one for that number.
        Host.waitFor(() -> Portal.lastSmsCode(newPhone) != null);
        String code = Portal.lastSmsCode(newPhone);
        // Builds a six-digit code that always differs from the real one: add one, wrap at 1000000,
        // and zero-pad. For example "999999" gives "000000", and "012345" gives "012346".
        revise.etValidCode.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        Touch.click(revise, R.id.tv_next);
        Host.waitFor(() -> "验证码错误或已过期".equals(Accounts.toast()));

        revise.etValidCode.setText(code);
        Touch.click(revise, R.id.tv_next);
        Host.waitFor(revise::isFinishing);
        assertEquals(newPhone, App.getInstance().getUserInfo().phoneNum);
        assertEquals(newPhone, CacheManager.getInstance().getLoginUser().phoneNum);
        // The portal record moves to the new number as its key, keeps the ID card, and the old key
        // is removed.
        assertEquals(Accounts.ID_CARD, PortalState.users.get(newPhone).idCard);
        assertFalse(PortalState.users.containsKey(Accounts.PHONE));
        // The fragment is found by its tag to check that the mine tab's header also shows the new
        // number.
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("mineFragment");
        assertEquals(newPhone, mine.tvUserPhone.getText().toString());
    }
}
