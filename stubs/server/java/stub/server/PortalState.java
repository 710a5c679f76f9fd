/*
 * Portal stand-in (the app's backend) for local runs and tests: its records, all in memory —
 * accounts by phone number with the one device each is logged in on, SMS codes, and which device
 * each identity completed its certificate (grade 3) verification on.
 */
package stub.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PortalState {

    /** Held while a request reads or changes the records. */
    public static final Object LOCK = new Object();

    /** Accounts by phone number. */
    public static final Map<String, User> users = new ConcurrentHashMap<String, User>();
    /** The SMS code last sent to each phone number. */
    public static final Map<String, Sms> sms = new ConcurrentHashMap<String, Sms>();
    /** ID number -> equipmentId of the device the identity completed grade 3 on. */
    public static final Map<String, String> verifiedOn = new ConcurrentHashMap<String, String>();

    public static class User {
        public String phone;
        /** Known after a real-name check: the ID number and the name on it ("" before). */
        public String idCard = "";
        public String userName = "";
        /** 1 registered by phone, 2 real-name checked, 3 verified with a certificate. */
        public int grade = 1;
        /** The device the account is logged in on, null when logged out. */
        public String equipmentId;
        public String registrationId = "";
        public String registrationIdXm = "";
        /** Last values sent to cacheToken. */
        public String token = "";
        public String tokenTime = "";
    }

    public static class Sms {
        public String code;
        public long expires;
    }

    /** The account of a phone number, made (grade 1) when there is none. */
    public static User user(String phone) {
        User u = users.get(phone);
        if (u == null) {
            u = new User();
            u.phone = phone;
            users.put(phone, u);
        }
        return u;
    }

    public static void clear() {
        synchronized (LOCK) {
            users.clear();
            sms.clear();
            verifiedOn.clear();
        }
    }
}
