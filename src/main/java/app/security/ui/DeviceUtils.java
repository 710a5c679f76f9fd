package app.security.ui;

import com.ixnetia.cs.ncd.App;
import com.ixnetia.sts.STShield;
import com.ixnetia.sts.util.StsBaseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Device and input helpers used when building requests and checking what the user typed.
 */
public class DeviceUtils {

    public static boolean isNetworkAvailable() {
        return StsBaseUtil.isNetworkConnected(App.getInstance());
    }

    /**
     * The certificate SDK's id of this device, sent as equipmentId.
     */
    public static String getEquipmentId() {
        return STShield.getInstance().getDeviceID(App.getInstance());
    }

    public static String getDeviceId() {
        return getEquipmentId();
    }

    /**
     * 16 random decimal digits.
     */
    public static String getNonce() {
        return StsBaseUtil.getRandomNumber();
    }

    /**
     * The request signature the backend checks: the MD5 (32 lower-case hex digits) of the UTF-8
     * values joined without separators in ascending order of their keys. The key "signature"
     * itself is left out and a null value counts as "", as ApiRequester sends it.
     * For example {b=2, a=1, c=null} signs "12".
     */
    public static String getSignature(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if ("signature".equals(key)) {
                continue;
            }
            String value = params.get(key);
            builder.append(value == null ? "" : value);
        }
        return StsBaseUtil.getMd5Str(builder.toString());
    }

    /**
     * Removes spaces and dashes from typed input, e.g. "138 0013-8000" gives "13800138000";
     * null gives "".
     */
    public static String formatInput(String input) {
        if (input == null) {
            return "";
        }
        return input.replaceAll("[\\s-]", "");
    }

    public static String normalizePhone(String input) {
        return formatInput(input);
    }

    public static String filterInput(String input) {
        return formatInput(input);
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isPhoneValid(String phone) {
        return isPhoneNumber(phone);
    }

    public static boolean isPhoneNum(String phone) {
        return isPhoneNumber(phone);
    }

    /**
     * The name of a real-name grade; the screens append "认证".
     */
    public static String gradeName(int grade) {
        switch (grade) {
            case 1:
                return "初级";
            case 2:
                return "中级";
            case 3:
                return "高级";
            default:
                return "未";
        }
    }

    public static String getGradeName(int grade) {
        return gradeName(grade);
    }
}
