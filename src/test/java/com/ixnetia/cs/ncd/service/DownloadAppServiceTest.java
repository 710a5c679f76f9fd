/*
 * Exercises DownloadAppService through the settings screen's update check. The dialog offers a
 * full package or a patch; the service downloads it from the portal, checks it, and starts the
 * installer with an ACTION_VIEW intent whose content URI comes from the app's FileProvider. setUp
 * binds this instance of the service, so the dialog's bindService reaches the object the test
 * inspects. installer() waits for its downloading flag to drop before reading started activities.
 * Package bytes are compared with PortalApks.newest(), and fetched() reads the server log to tell
 * whether a .patch or an .apk was requested.
 */
package com.ixnetia.cs.ncd.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ixnetia.cs.ncd.Accounts;
import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.ui.mine.setting.SettingActivity;
import com.ixnetia.testing.Host;
import com.ixnetia.testing.Touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import stub.server.PortalApks;
import stub.server.PortalSettings;
import stub.server.StubServer;

/** Updating the app from the update dialog: full package or patch, checked, then the installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAppServiceTest {

    private Application app;
    private DownloadAppService service;
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        Accounts.fresh();
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots it resolved in a static cache: the files dir of an earlier test's app.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        service = Robolectric.buildService(DownloadAppService.class).create().get();
        // Makes bindService for this component return the service's own binder, so the dialog
        // talks to the instance the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadAppService.class),
                service.onBind(new Intent(app, DownloadAppService.class)));
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** The settings' update check, then a button of the dialog it shows. */
    private void update(int button) {
        Touch.click(settings, R.id.rl_check_update);
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvVersion) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        StubServer.requests.clear();
        dialog.findViewById(button).performClick();
    }

    private Intent installer() {
        // Waits for the download to end, then skips started activities until the first
        // ACTION_VIEW; returns null when none was started, as when the package is refused.
        Host.waitFor(() -> !service.downloading);
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !Intent.ACTION_VIEW.equals(next.getAction())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    /** The package the installer is given: the app's own FileProvider shares the downloaded file. */
    private byte[] installed(Intent view) throws Exception {
        Uri uri = view.getData();
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        assertEquals(DownloadAppService.APK_NAME, uri.getLastPathSegment());
        // Reads the bytes from the files dir under APK_NAME rather than through the content URI.
        return Files.readAllBytes(new File(app.getFilesDir(), DownloadAppService.APK_NAME).toPath());
    }

    private boolean fetched(String what) {
        // True if any portal GET in the server log contains the given fragment, such as .patch or
        // .apk.
        return StubServer.logLines().stream().anyMatch(l -> l.startsWith("portal GET") && l.contains(what));
    }

    @Test
    public void fullPackageIsCheckedAndHandedToTheInstaller() throws Exception {
        update(R.id.tvUpdate);
        Intent view = installer();
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The installer can open the content URI only because the intent grants it read
        // permission.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(PortalApks.newest(), installed(view));
    }

    @Test
    public void patchAppliesOnlyToTheInstalledPackageItStartsFrom() throws Exception {
        // the stand-in's package of the version the manifest gives the app
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // Gives the service an installed package equal to the one for the manifest's versionCode,
        // so it matches the patch's starting point.
        Host.installedApk(service, PortalApks.apk(version));
        update(R.id.tvUpdateDiff);
        assertArrayEquals(PortalApks.newest(), installed(installer()));
        // Only the patch is downloaded, and applying it to the installed package yields the newest
        // package byte for byte.
        assertTrue(fetched(".patch"));
        assertFalse(fetched(".apk"));

        // Cut to 100 bytes, the installed package no longer matches the patch's start, so the
        // service falls back to the full .apk and never fetches the patch.
        Host.installedApk(service, Arrays.copyOf(PortalApks.apk(version), 100));
        update(R.id.tvUpdateDiff);
        assertArrayEquals(PortalApks.newest(), installed(installer()));
        assertTrue(fetched(".apk"));
        assertFalse(fetched(".patch"));
    }

    @Test
    public void packageThatDoesNotMatchTheCheckIsRefused() {
        Touch.click(settings, R.id.rl_check_update);
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvVersion) != null);
        // A newer package is published between the check and the download.
        PortalSettings.props.setProperty("app.latestVersion", "13");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvUpdate).performClick();
        // Publishing version 13 after the check makes the download fail the check: no installer
        // starts, a toast asks for a new download, and the file is removed.
        assertNull(installer());
        assertEquals("安装包校验失败，请重新下载", Accounts.toast());
        assertFalse(new File(app.getFilesDir(), DownloadAppService.APK_NAME).exists());
    }

}
