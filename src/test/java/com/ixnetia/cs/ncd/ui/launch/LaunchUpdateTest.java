/*
 * Checks what LaunchActivity's update check passes on to MainActivity (the updateFlag and
 * autoLogout extras) and the update dialog MainActivity then shows, all driven by properties set
 * on the stub server's PortalSettings before launch. setUp resets the accounts and stores the
 * agreement as accepted, so the launcher goes on by itself. launch waits for the launcher to
 * finish, checks that it opened MainActivity, and builds that activity from the same intent so the
 * extras arrive.
 */
package com.ixnetia.cs.ncd.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixnetia.cs.ncd.Accounts;
import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.greendao.CacheData;
import com.ixnetia.cs.ncd.ui.MainActivity;
import com.ixnetia.cs.ncd.ui.login.LoginActivity;
import com.ixnetia.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.security.ui.CacheManager;
import stub.server.PortalApks;
import stub.server.PortalSettings;

/** Launch with the update check: the next screen, with the update dialog the server's answer asks for. */
@RunWith(RobolectricTestRunner.class)
public class LaunchUpdateTest {

    @Before
    public void setUp() throws Exception {
        Accounts.fresh();
        // With UserAgreement stored as true, the launcher shows no agreement dialog and routes by
        // itself.
        CacheManager.getInstance().save(new CacheData("UserAgreement", "", true));
    }

    /** Starts the launch screen and returns the screen it opens once the check has answered. */
    private MainActivity launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The launcher finishes only once the update check has answered, so its started intent is
        // complete after this wait.
        Host.waitFor(launch::isFinishing);
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void upToDateGoesOnWithoutDialog() {
        // With latestVersion set to 11, the launcher passes flag 1 and Main raises no alert.
        PortalSettings.props.setProperty("app.latestVersion", "11");
        MainActivity main = launch();
        assertEquals(1, main.getIntent().getIntExtra("updateFlag", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void optionalUpdateCanBeCancelledForcedCannot() {
        Accounts.signedIn(Accounts.PHONE, "", "");
        MainActivity main = launch();
        // Under the stub's default settings the flag is 2, the optional update that shows a dialog
        // with a cancel button.
        assertEquals(2, main.getIntent().getIntExtra("updateFlag", 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本：V" + PortalSettings.get("app.latestVersionName", ""),
                ((TextView) dialog.findViewById(R.id.tvVersion)).getText().toString());
        // Size is the newest stub APK's byte length divided by 1024 twice and shown to two
        // decimals, e.g. 5,242,880 bytes gives 5.00MB.
        assertEquals(String.format("大小：%.2fMB", PortalApks.newest().length / 1024.0 / 1024),
                ((TextView) dialog.findViewById(R.id.tvSize)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvUpdateDiff).getVisibility());
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());

        // Raising minVersion to 12 turns the same launch into a forced update: the dialog shows
        // with its cancel button gone.
        PortalSettings.props.setProperty("app.minVersion", "12");
        launch();
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(forced.isShowing());
        assertEquals(View.GONE, forced.findViewById(R.id.tvCancel).getVisibility());
    }

    @Test
    public void sessionTheServerDoesNotKnowIsLoggedOut() {
        Accounts.signedIn(Accounts.PHONE, "", "");
        // Clearing the equipment id on the server side makes it disown the stored session, so Main
        // gets autoLogout, drops the user and cached users, and opens the login screen.
        stub.server.PortalState.user(Accounts.PHONE).equipmentId = null;
        MainActivity main = launch();
        assertTrue(main.getIntent().getBooleanExtra("autoLogout", false));
        assertNull(App.getInstance().getUserInfo());
        assertTrue(CacheManager.getInstance().getAllUsers().isEmpty());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
