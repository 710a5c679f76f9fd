/*
 * Covers the start of the program. On a first launch, LaunchActivity shows the agreement dialog;
 * agreeing stores the UserAgreement flag and routes to MainActivity, where the home and mine tabs
 * switch on click. A second launch finds the flag and routes without a new dialog, and declining
 * finishes the launcher without starting any screen. nextScreen waits for the launcher's started
 * intent and removes it from the queue.
 */
package com.ixnetia.cs.ncd.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.ui.MainActivity;
import com.ixnetia.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.security.ui.CacheManager;

/** The program's start: agreement gate, routing to the main screen, its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.server();
        Host.grantPermissions();
    }

    @Test
    public void firstLaunchAsksAgreementThenMainShowsHomeAndMineTabs() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.tvAgree).performClick();
        // Agreeing stores the flag that later launches read.
        assertTrue(CacheManager.getInstance().getBoolean("UserAgreement"));

        Intent next = nextScreen(launch);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.homeFragment.isHidden());
        assertTrue(main.mineFragment.isHidden());

        main.findViewById(R.id.llMine).performClick();
        // The tab click's fragment change is posted, so the main looper is idled before the hidden
        // states are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.homeFragment.isHidden());
        assertFalse(main.mineFragment.isHidden());

        // A second launch skips the dialog and goes on by itself.
        int dialogs = ShadowDialog.getShownDialogs().size();
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(MainActivity.class.getName(), nextScreen(again).getComponent().getClassName());
    }

    @Test
    public void decliningTheAgreementClosesEverything() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNo).performClick();
        assertTrue(launch.isFinishing());
        assertFalse(CacheManager.getInstance().getBoolean("UserAgreement"));
        // Declining leaves the flag unset and starts nothing.
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    private static Intent nextScreen(LaunchActivity launch) {
        Host.waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
        return shadowOf(launch).getNextStartedActivity();
    }
}
