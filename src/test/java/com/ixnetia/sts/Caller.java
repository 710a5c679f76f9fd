package com.ixnetia.sts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixnetia.sts.models.ApplyCertResult;
import com.ixnetia.sts.models.StsCompanyInfo;
import com.ixnetia.sts.models.StsUserInfo;
import com.ixnetia.sts.net.StsNetworkClient;
import com.ixnetia.testing.Host;

import org.robolectric.Robolectric;

import stub.server.CaPlatform;
import stub.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Test helper: an app's Activity calling STShield, the user it names, the SDK's screens it opens. */
public final class Caller {

    static final String NAME = "张三";
    static final String ID_CARD = "110101199003074514";
    static final String PHONE = "13800000001";
    public static final String BANK_CARD = "6222020200112233446";

    private Caller() {
    }

    /**
     * The stand-in server (state cleared; personal certificates applied directly, auci 2) and a
     * caller Activity with the SDK set up as the app does.
     */
    static Activity start() {
        Host.server();
        CaPlatform.policy.put("auci", "2");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host.grantPermissions();
        STShield.getInstance().init(activity, "http://ca.example:28080", "ncd-app", "ncd-secret-2026")
                .initUseId(activity, PHONE);
        return activity;
    }

    static StsUserInfo user() {
        StsUserInfo info = new StsUserInfo();
        info.setUserName(NAME);
        info.setCardType("00");
        info.setCardNum(ID_CARD);
        info.setPhoneNum(PHONE);
        return info;
    }

    static StsCompanyInfo company(String phone) {
        StsCompanyInfo info = new StsCompanyInfo();
        info.setCompanyName("北京示例科技有限公司");
        info.setCompanyNo("91350100M000100Y43");
        info.setUserName(NAME);
        info.setCardNum(ID_CARD);
        info.setPhoneNum(phone);
        return info;
    }

    /** Waits until the SDK's request in flight has been answered (its progress dialog has closed). */
    static void replied() {
        Host.waitFor(() -> !StsNetworkClient.getInstance().proDialog.isShowing());
    }

    /** A personal certificate applied for with the caller's PIN (policy spi 1 sets it, 2: no screen). */
    static ApplyCertResult applyWithPin(Activity activity, String pin) {
        return applyWithPin(activity, pin, user());
    }

    public static ApplyCertResult applyWithPin(Activity activity, String pin, StsUserInfo user) {
        AtomicReference<ApplyCertResult> result = new AtomicReference<>();
        STShield.getInstance().applyPersonalCertWithPIN(activity, pin, false, user, result::set);
        ApplyCertResult applied = Host.await(result);
        assertEquals(applied.resultMsg, 1, applied.resultCode);
        return applied;
    }

    /** Waits until the given Activity has started a screen, and builds it (through onResume). */
    public static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Host.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    /** Another phone: no certificate kept, another device identifier in the SDK's DeviceId file. */
    static void becomeAnotherDevice(Activity activity, String deviceId) throws IOException {
        STShield.getInstance().clearCert(activity);
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "DeviceId"))) {
            out.write(deviceId.getBytes(StandardCharsets.UTF_8));
        }
    }

    static boolean visible(Activity screen, int view) {
        return screen.findViewById(view).getVisibility() == View.VISIBLE;
    }

    /** The app's files (the SDK's certificate store and DeviceId), to put back later. */
    static Map<File, byte[]> files(Activity activity) throws IOException {
        Map<File, byte[]> copy = new HashMap<>();
        for (File f : activity.getFilesDir().listFiles()) {
            if (f.isFile()) {
                copy.put(f, Files.readAllBytes(f.toPath()));
            }
        }
        return copy;
    }

    static void putBack(Map<File, byte[]> copy) throws IOException {
        for (Map.Entry<File, byte[]> e : copy.entrySet()) {
            Files.write(e.getKey().toPath(), e.getValue());
        }
    }

    /** The stand-in's answer to the last request for the path, as its log shows it ("1 成功"). */
    static String answer(String path) {
        String last = null;
        for (String line : StubServer.logLines()) {
            if (line.startsWith("CA POST " + path + " ")) {
                last = line.substring(line.lastIndexOf(" -> ") + 4);
            }
        }
        return last;
    }
}
