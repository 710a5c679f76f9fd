/*
 * CA platform stand-in for local runs and tests: the platform's state, kept in memory only.
 * Certificate records are found by unique id; SMS codes, real-name marks, untie QR codes, tokens
 * and signature images live next to them.
 */
package stub.server;

import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CaState {

    /** CA endpoints run one at a time under this lock; hooks that change records should use it too. */
    public static final Object LOCK = new Object();

    public static final String ACTIVE = "active";
    public static final String FROZEN = "frozen";
    public static final String REVOKED = "revoked";

    /** PIN-reset states kept per certificate. */
    public static final String RESET_PENDING = "pending";   // waiting for the review step
    public static final String RESET_APPROVED = "approved"; // review passed, client may set a new PIN
    public static final String RESET_REJECTED = "rejected"; // review refused
    public static final String RESET_SMS = "sms";           // waiting for the SMS code sent to the cert's phone

    /** unique id → certificate record. */
    public static final Map<String, Cert> certs = new ConcurrentHashMap<String, Cert>();
    /** phone + "#" + purpose (msg_type, or "reset") → the last code sent. */
    public static final Map<String, Sms> sms = new ConcurrentHashMap<String, Sms>();
    /** phone → the last code sent to it, whatever the purpose. */
    public static final Map<String, String> lastSms = new ConcurrentHashMap<String, String>();
    /** uniqueMark → real-name check that produced it. */
    public static final Map<String, Mark> marks = new ConcurrentHashMap<String, Mark>();
    /** qcid → untie QR code. */
    public static final Map<String, Qr> qrcodes = new ConcurrentHashMap<String, Qr>();
    /** token → what it was issued for (PIN cache, sign, login, seal). */
    public static final Map<String, Token> tokens = new ConcurrentHashMap<String, Token>();
    /** data_id → base64 signature image (type 2 uploads). */
    public static final Map<String, String> signImages = new ConcurrentHashMap<String, String>();

    public static class Cert {
        public String uniqueId;
        public String appKey;
        /** "USER", "ENT" or "VH". */
        public String category;
        public String userName;
        public String cardType = "";
        public String cardNum = "";
        public String phone = "";
        public String email = "";
        public String city = "";
        public String deptNo = "";
        public String entRegisterNo = "";
        public String legalPerson = "";
        public String certO = "";
        public String certOu = "";
        public String certS = "";
        public String certL = "";
        public String certE = "";
        public String certExt2 = "";
        public String certExt3 = "";
        public String certExt4 = "";

        /** The device the certificate is bound to (phone_info of the last issue). */
        public String phoneInfo;
        public X509Certificate signCert;
        public X509Certificate encCert;
        public PrivateKey signKey;
        public PrivateKey encKey;
        public String status = ACTIVE;
        public long createdAt = System.currentTimeMillis();

        /** PIN cache ("cachePriKey", token_time): token, expiry (ms), length (s), auto extension. */
        public String cacheToken = "";
        public long cacheExpires;
        public long cacheSeconds;
        public boolean cacheAutoExtend;

        /** PIN reset: id handed to the client as uniqueReset, and its state (RESET_*) or null. */
        public String resetId;
        public String resetStatus;

        /** Who the certificate is for; a new application for the same identity replaces it. */
        public String identity() {
            if ("USER".equals(category)) {
                return "USER:" + cardNum;
            }
            if ("ENT".equals(category)) {
                return "ENT:" + (entRegisterNo.isEmpty() ? userName : entRegisterNo.toUpperCase());
            }
            return "VH:" + userName + "/" + certO;
        }

        public boolean expired() {
            return signCert.getNotAfter().getTime() < System.currentTimeMillis();
        }

        /** Seconds left on the PIN cache, 0 when none is active. */
        public long cacheRemainingSeconds() {
            long left = cacheExpires - System.currentTimeMillis();
            return left <= 0 ? 0 : (left + 999) / 1000;
        }

        public String signCertB64() {
            return der(signCert);
        }

        public String encCertB64() {
            return der(encCert);
        }

        public String signKeyB64() {
            return Base64.getEncoder().encodeToString(signKey.getEncoded());
        }

        public String encKeyB64() {
            return Base64.getEncoder().encodeToString(encKey.getEncoded());
        }
    }

    /** A passed real-name check. */
    public static class Mark {
        public String id;
        /** "bank", "face", "ent" (a face check chained on a bank mark keeps both). */
        public final Set<String> kinds = new LinkedHashSet<String>();
        public String userName = "";
        public String idCard = "";
        public String phone = "";
        public String entName = "";
        public String uscc = "";
        public boolean used;
        public long createdAt = System.currentTimeMillis();
    }

    public static class Sms {
        public String phone;
        public String purpose;
        public String code;
        public long expires;
    }

    public static class Qr {
        public String qcid;
        public String uniqueId;
        public long expires;
        public boolean used;
    }

    public static class Token {
        public String token;
        public String uniqueId;
        /** "pkcache", "sign", "login" or "seal". */
        public String kind;
        public String pn = "";
        public long createdAt = System.currentTimeMillis();
        public long expires;
    }

    public static String der(X509Certificate cert) {
        if (cert == null) {
            return "";
        }
        try {
            return Base64.getEncoder().encodeToString(cert.getEncoded());
        } catch (CertificateEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fresh random id: 32 hex digits (a UUID without dashes). */
    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static Cert cert(String uniqueId) {
        return uniqueId == null ? null : certs.get(uniqueId);
    }

    /** The record whose current sign certificate is the given base64 DER, or null. */
    public static Cert findBySignCert(String signCertB64) {
        if (signCertB64 == null) {
            return null;
        }
        String wanted = signCertB64.replaceAll("\\s", "");
        for (Cert c : certs.values()) {
            if (c.signCert != null && c.signCertB64().equals(wanted)) {
                return c;
            }
        }
        return null;
    }

    /** Records not revoked, for the given category (null = any) and phone, newest first. */
    public static List<Cert> findByPhone(String phone, String category) {
        List<Cert> found = new ArrayList<Cert>();
        for (Cert c : certs.values()) {
            if (!REVOKED.equals(c.status) && c.phone.equals(phone) && (category == null || category.equals(c.category))) {
                found.add(c);
            }
        }
        sortNewestFirst(found);
        return found;
    }

    /** Records not revoked for an identity (see Cert.identity()). */
    public static List<Cert> findByIdentity(String identity) {
        List<Cert> found = new ArrayList<Cert>();
        for (Cert c : certs.values()) {
            if (!REVOKED.equals(c.status) && c.identity().equals(identity)) {
                found.add(c);
            }
        }
        sortNewestFirst(found);
        return found;
    }

    private static void sortNewestFirst(List<Cert> list) {
        Collections.sort(list, new Comparator<Cert>() {
            @Override
            public int compare(Cert a, Cert b) {
                return Long.compare(b.createdAt, a.createdAt);
            }
        });
    }

    public static void clear() {
        synchronized (LOCK) {
            certs.clear();
            sms.clear();
            lastSms.clear();
            marks.clear();
            qrcodes.clear();
            tokens.clear();
            signImages.clear();
            CaScan.pending.clear();
        }
    }
}
