/*
 * Robolectric tests for SettingActivity as reached from the mine tab. setUp signs in a user
 * without name or ID card, opens the main screen and the mine tab, taps row 3 and builds the
 * settings screen from the intent that tap started. The tests check where each row leads, and what
 * the update check does depending on the stub portal's PortalSettings and on the device recorded
 * for the user in PortalState.
 */
package com.ixnetia.cs.ncd.ui.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.ixnetia.cs.ncd.Accounts;
import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.ui.MainActivity;
import com.ixnetia.cs.ncd.ui.login.UserAgreementActivity;
import com.ixnetia.cs.ncd.ui.mine.MineFragment;
import com.ixnetia.testing.Host;
import com.ixnetia.testing.Touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.PortalSettings;
import stub.server.PortalState;

/** Settings, opened from the mine tab's last row. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private MainActivity main;
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        Accounts.fresh();
        Accounts.signedIn(Accounts.PHONE, "", "");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Touch.click(main, R.id.llMine);
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("mineFragment");
        // Row 3 of the mine list starts the settings screen; its intent is consumed on the next
        // line.
        mine.listView.performItemClick(null, 3, 3);
        settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private String opens(int id) {
        Touch.click(settings, id);
        // Consumes the started intent, so each call sees only the screen its own click opened.
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreensAndTheUpdateCheckShowsTheDialog() throws Exception {
        String versionName = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        // The version label is "V" followed by the package's versionName.
        assertEquals("V" + versionName, settings.tvAppVersion.getText().toString());
        assertEquals(AccountSecurityActivity.class.getName(), opens(R.id.rl_account_security));
        assertEquals(UserAgreementActivity.class.getName(), opens(R.id.rl_user_agreement));
        Touch.click(settings, R.id.rl_call);
        Intent dial = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call row opens the dialer with the number from the service_phone string resource,
        // not placing a call.
        assertEquals("tel:" + settings.getString(R.string.service_phone), dial.getData().toString());

        Touch.click(settings, R.id.rl_check_update);
        // The update dialog is recognised by its tvVersion view, since other alert dialogs lack
        // it.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvVersion) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本：V" + PortalSettings.get("app.latestVersionName", ""),
                ((TextView) dialog.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void updateCheckShowsTheServersMessageOrLogsOut() {
        // With this latestVersion value the check reports the app as current and shows a toast
        // instead of the update dialog.
        PortalSettings.props.setProperty("app.latestVersion", "11");
        Touch.click(settings, R.id.rl_check_update);
        Host.waitFor(() -> "已是最新版本".equals(Accounts.toast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvVersion));

        // Recording a different equipment ID for the user makes the next check sign the user out:
        // the user info is cleared, a toast is shown and the login screen is started.
        PortalState.user(Accounts.PHONE).equipmentId = "another-device";
        Touch.click(settings, R.id.rl_check_update);
        Host.waitFor(() -> App.getInstance().getUserInfo() == null);
        assertEquals("您的账号已在其他设备登录", Accounts.toast());
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
    }
}
