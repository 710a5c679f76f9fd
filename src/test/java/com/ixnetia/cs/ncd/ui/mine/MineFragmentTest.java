/*
 * Robolectric tests that drive the mine tab of MainActivity and check what each list row leads to,
 * for a guest and for signed-in users. Each test starts from Accounts.fresh(), may sign a user in
 * or change the stub portal's PortalState, and then opens the main screen and switches to the tab.
 * Rows are addressed by position: 0 and 1 are tapped as a guest, 1 also opens the grade screen,
 * and 2 starts the certificate flow. Results are read from toasts, from the activities the main
 * screen started, from the app's UserInfo grade and from the portal's user records.
 */
package com.ixnetia.cs.ncd.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixnetia.cs.ncd.Accounts;
import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.beans.LoginEvent;
import com.ixnetia.cs.ncd.ui.MainActivity;
import com.ixnetia.cs.ncd.ui.login.LoginActivity;
import com.ixnetia.cs.ncd.ui.mine.authentication.UserGradeActivity;
import com.ixnetia.cs.ncd.ui.mine.cert.CertManagerActivity;
import com.ixnetia.sts.Caller;
import com.ixnetia.sts.view.PersonalAuthActivity;
import com.ixnetia.sts.view.PersonalBankActivity;
import com.ixnetia.testing.Host;
import com.ixnetia.testing.Touch;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.security.ui.DeviceUtils;
import stub.server.CaPlatform;
import stub.server.CaSettings;
import stub.server.PortalState;
import stub.server.StubServer;

/** The mine tab: its rows, login before the chosen action, and a certificate raising the account to grade 3. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Set by openMine; null until a test calls it.
     */
    private MainActivity main;
    /**
     * The fragment the tab switch added under the tag "mineFragment"; if that tag changes the
     * lookup returns null and every helper fails.
     */
    private MineFragment mine;

    @Before
    public void setUp() throws Exception {
        // Runs before every test so no sign-in or portal state carries over; tests that need a
        // user call Accounts.signedIn before openMine so the tab is built with that user.
        Accounts.fresh();
    }

    private void openMine() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab is clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Touch.click(main, R.id.llMine);
        mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("mineFragment");
    }

    private String subtitle(int row) {
        // Asks the adapter for a fresh row view (null convertView forces a new one), so the text
        // reflects the adapter's current data even when the list has not been laid out.
        View view = mine.listView.getAdapter().getView(row, null, mine.listView);
        return ((TextView) view.findViewById(R.id.item_subtitle)).getText().toString();
    }

    private void tapRow(int row) {
        // Position and id are both the row index and no child view is passed, so only the
        // fragment's item listener sees the tap.
        mine.listView.performItemClick(null, row, row);
        Host.waitFor(() -> true);
    }

    private String nextScreen() {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns the next one started, or null.
        Intent next = shadowOf(main).getNextStartedActivity();
        // Returning null instead of dereferencing lets an assertEquals against a class name fail
        // with a readable message when nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void guestLogsInFirstThenTheGradeOpens() {
        openMine();
        // A guest sees four rows, and row 1's subtitle is the guest label rather than a grade
        // name.
        assertEquals(4, mine.listView.getAdapter().getCount());
        assertEquals("你的账号等级", subtitle(1));
        assertEquals(View.VISIBLE, mine.tvLoginRegister.getVisibility());
        tapRow(0);
        // Row 0 as a guest only shows this toast and starts nothing.
        assertEquals("暂无办事记录", Accounts.toast());

        tapRow(1);
        // A guest tapping row 1 is sent to LoginActivity first; the intent is kept so the result
        // can be delivered to it.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The user must be signed in before the result arrives, because on RESULT_OK the fragment
        // goes on to the grade screen for the signed-in user.
        Accounts.signedIn(Accounts.PHONE, "", "");
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(UserGradeActivity.class.getName(), nextScreen());
    }

    @Test
    public void certificateApplicationRaisesTheGrade() {
        // Name and ID card are given, so row 2 can apply for the certificate without asking for
        // them.
        Accounts.signedIn(Accounts.PHONE, Accounts.NAME, Accounts.ID_CARD);
        openMine();
        assertEquals(Accounts.NAME, mine.tvUserName.getText().toString());
        tapRow(2);
        // The grade changes asynchronously once the stub portal has recorded the certificate, so
        // the test waits for it rather than asserting at once.
        Host.waitFor(() -> App.getInstance().getUserInfo().grade == 3);

        assertEquals("高级认证", subtitle(1));
        assertEquals(3, PortalState.users.get(Accounts.PHONE).grade);
        // The portal records which device verified each ID card number; here it must be this
        // device's equipment ID.
        assertEquals(DeviceUtils.getEquipmentId(), PortalState.verifiedOn.get(Accounts.ID_CARD));
        assertEquals(CertManagerActivity.class.getName(), nextScreen());
    }

    @Test
    public void refusedSubmissionIsReported() {
        Accounts.signedIn(Accounts.PHONE, Accounts.NAME, Accounts.ID_CARD);
        // Replaces the portal's stored ID card number for this account; with it the submission is
        // expected to leave the grade at 2, while the certificate manager still opens.
        PortalState.users.get(Accounts.PHONE).idCard = "110101199003074514";
        openMine();
        tapRow(2);
        // peek does not consume the intent, so nextScreen can still read it on the next line.
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(CertManagerActivity.class.getName(), nextScreen());
        assertEquals(2, PortalState.users.get(Accounts.PHONE).grade);
    }

    @Test
    public void loginEventsStillReachTheMineTabAfterItsViewIsRebuilt() {
        openMine();
        // Detach then attach destroys and rebuilds the fragment's view while keeping the same
        // instance; commitNow applies each step at once so the assertion sees the rebuilt view.
        main.getSupportFragmentManager().beginTransaction().detach(mine).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(mine).commitNow();
        assertEquals(View.VISIBLE, mine.tvLoginRegister.getVisibility());

        Accounts.signedIn(Accounts.PHONE, Accounts.NAME, Accounts.ID_CARD);
        LoginEvent event = new LoginEvent();
        // With refreshInfo set, the event must make the rebuilt fragment reload the user and hide
        // the login/register prompt.
        event.refreshInfo = true;
        EventBus.getDefault().post(event);
        Host.waitFor(() -> mine.tvLoginRegister.getVisibility() == View.GONE);
        assertEquals(Accounts.PHONE, mine.tvUserPhone.getText().toString());
    }

    @Test
    public void accountWithoutANameGivesItInTheBankCheck() {
        // The "auci" policy is copied from CaSettings, so this test runs with the setting as it
        // ships instead of a value set by the test.
        CaPlatform.policy.put("auci", CaSettings.get("policy.auci", ""));   // as shipped
        Accounts.signedIn(Accounts.PHONE, "", "");
        openMine();
        tapRow(2);
        PersonalAuthActivity auth = Caller.opened(main, PersonalAuthActivity.class);
        Touch.click(auth, com.ixnetia.sts.R.id.iv_bank);
        // peek leaves the request queued and keeps the original intent, which the bank screen's
        // result is delivered against later.
        Intent bankIntent = shadowOf(auth).peekNextStartedActivityForResult().intent;
        PersonalBankActivity bank = Caller.opened(auth, PersonalBankActivity.class);
        bank.etIdCardName.setText(Accounts.NAME);
        bank.etIdCardNum.setText(Accounts.ID_CARD);
        bank.etBankCard.setText(Caller.BANK_CARD);
        bank.etPhoneNum.setText(Accounts.PHONE);
        Touch.click(bank, com.ixnetia.sts.R.id.tv_valid_code);
        // The stub CA records the SMS code per phone number only after the request completes, so
        // the test waits for it before typing it in.
        Host.waitFor(() -> CaPlatform.smsCode(Accounts.PHONE, "1") != null);
        bank.etValidCode.setText(CaPlatform.smsCode(Accounts.PHONE, "1"));
        Touch.click(bank, com.ixnetia.sts.R.id.tv_confirm);
        Host.waitFor(bank::isFinishing);
        // The bank screen's result code and data are handed back to the auth screen by hand,
        // because the two screens were built separately.
        shadowOf(auth).receiveResult(bankIntent, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());

        Host.waitFor(() -> App.getInstance().getUserInfo().grade == 3);
        // The name typed during the bank check becomes the portal's user name for an account that
        // had none.
        assertEquals(Accounts.NAME, PortalState.users.get(Accounts.PHONE).userName);
    }

    @Test
    public void identityVerifiedOnAnotherDeviceNeedsConsent() {
        Accounts.signedIn(Accounts.PHONE, Accounts.NAME, Accounts.ID_CARD);
        // A second portal user holds the same ID card at grade 3, and the card is recorded as
        // verified on another device, which is what makes the app ask for consent.
        PortalState.User other = PortalState.user("13900000009");
        other.idCard = Accounts.ID_CARD;
        other.grade = 3;
        PortalState.verifiedOn.put(Accounts.ID_CARD, "another-device");
        openMine();

        tapRow(2);
        AlertDialog ask = waitForDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining makes the app refetch the user info; waiting for that request in the stub
        // server log ensures the refresh happened before the grades are checked.
        Host.waitFor(() -> StubServer.logLines().stream().anyMatch(l -> l.contains("/wqyd/user/api/info")));
        assertEquals(2, App.getInstance().getUserInfo().grade);
        assertEquals(3, other.grade);

        // Asked again from the grade screen (the certificate is on the device now), and agreed.
        tapRow(1);
        // The grade screen is built from the intent that tapping row 1 started, so it receives
        // what the fragment passed.
        UserGradeActivity grade = Robolectric.buildActivity(UserGradeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Touch.click(grade, R.id.btn_apply);
        AlertDialog again = waitForDialog();
        // Reference inequality proves a new dialog was shown, not the declined one still being the
        // latest.
        assertTrue(again != ask);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> App.getInstance().getUserInfo().grade == 3);
        // Agreeing moves the verification to this device and lowers the other account from grade 3
        // to 2.
        assertEquals(2, other.grade);
        assertEquals(DeviceUtils.getEquipmentId(), PortalState.verifiedOn.get(Accounts.ID_CARD));

        // Built without an intent, this screen must read the senior grade, name and phone from the
        // stored user info alone.
        UserGradeActivity reopened = Robolectric.buildActivity(UserGradeActivity.class).setup().get();
        assertEquals(View.VISIBLE, reopened.ivSeniorGradeSel.getVisibility());
        assertEquals(Accounts.NAME, reopened.tvUserName.getText().toString());
        assertEquals(Accounts.PHONE, reopened.tvUserPhone.getText().toString());
    }

    private static AlertDialog waitForDialog() {
        // Matching on the exact message text, and on isShowing, keeps a dismissed earlier dialog
        // or an unrelated one from being returned.
        String ask = "您已在其他设备做过实名认证,如果在本设备继续做实名认证,其他设备将解绑";
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ask.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
