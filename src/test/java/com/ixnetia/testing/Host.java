package com.ixnetia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stub.server.CaPlatform;
import stub.server.Portal;
import stub.server.PortalDocs;
import stub.server.ScanSites;
import stub.server.StubServer;

/** The host's side for tests: the stand-in server on this machine, granted permissions, waiting. */
public final class Host {

    private static boolean serverUp;

    private Host() {
    }

    /** Starts the stand-in server once per test JVM and clears its state (CA platform and portal). */
    public static void server() {
        if (!serverUp) {
            try {
                StubServer.start(28080);
            } catch (BindException alreadyRunning) {
                // an earlier sandbox of this JVM started it
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            serverUp = true;
        }
        CaPlatform.reset();
        Portal.reset();
        PortalDocs.reset();
        ScanSites.reset();
        StubServer.requests.clear();
    }

    /** What a user grants when the system asks: storage, phone state, camera. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** The app's own package as the system knows it (Robolectric's points at the build's resources). */
    public static void installedApk(Context context, byte[] bytes) throws IOException {
        File apk = new File(context.getCacheDir(), "base.apk");
        Files.write(apk.toPath(), bytes);
        context.getApplicationInfo().sourceDir = apk.getPath();
    }

    /** Runs the main looper until the condition holds (replies come from background threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until a listener has stored its result, and returns it. */
    public static <T> T await(AtomicReference<T> result) {
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** The showing dialog that holds the view, once it has opened. */
    public static Dialog dialogWith(int viewId) {
        AtomicReference<Dialog> found = new AtomicReference<>();
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(viewId) != null) {
                    found.set(d);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }
}
