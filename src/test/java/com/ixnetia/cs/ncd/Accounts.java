package com.ixnetia.cs.ncd;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixnetia.cs.ncd.greendao.UserInfo;
import com.ixnetia.sts.models.ApplyCertResult;
import com.ixnetia.testing.Host;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import app.security.ui.CertUtils;
import app.security.ui.DeviceUtils;
import stub.server.CaPlatform;
import stub.server.PortalState;

/** App tests' start: a fresh server, app singletons and accounts as the portal and the app know them. */
public final class Accounts {

    public static final String PHONE = "13800000001";
    public static final String NAME = "张三";
    public static final String ID_CARD = "11010119900307803X";

    private Accounts() {
    }

    /**
     * Clean stand-ins and app singletons that outlive a test's application; certificates are
     * applied directly (auci 2) without a PIN (spi 0, vpl 0).
     */
    public static void fresh() throws Exception {
        Host.server();
        Host.grantPermissions();
        CaPlatform.policy.put("auci", "2");
        CaPlatform.policy.put("spi", "0");
        CaPlatform.policy.put("vpl", "0");
    }

    /**
     * An account the portal knows (as after its real-name check, grade 2 when named) logged in on
     * this device, and the app's stored user for it.
     */
    public static UserInfo signedIn(String phone, String name, String idCard) {
        PortalState.User account = PortalState.user(phone);
        account.userName = name;
        account.idCard = idCard;
        account.grade = name.isEmpty() ? 1 : 2;
        account.equipmentId = DeviceUtils.getEquipmentId();
        UserInfo user = new UserInfo();
        user.phoneNum = phone;
        user.idCardName = name;
        user.idCardNum = idCard;
        user.grade = account.grade;
        user.loginStatus = true;
        App.getInstance().setUserInfo(user);
        return user;
    }

    /** Applies for the current user's certificate through the SDK, as the app does. */
    public static ApplyCertResult applyCert(Activity activity) {
        AtomicReference<ApplyCertResult> result = new AtomicReference<>();
        CertUtils.applyCert(activity, result::set);
        Host.await(result);
        assertEquals(result.get().resultMsg, 1, result.get().resultCode);
        return result.get();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
