/*
 * CA platform stand-in for local runs and tests: the /sjd/... endpoints the certificate SDK
 * (com.ixnetia.sts) calls, answering in the SDK's own JSON contract. Requests must carry the
 * SDK's MD5 signature for an app key the settings know. Certificates are real X.509 (RSA) issued
 * by the stand-in's own CA; all state is in memory (CaState).
 */
package stub.server;

import static stub.server.Forms.opt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CaPlatform {

    // ---- reply codes (rtnCode) ----
    public static final int OK = 1;
    /** Missing or malformed parameter. */
    public static final int E_PARAM = 1001;
    /** Unknown app_key. */
    public static final int E_APPKEY = 1002;
    /** Wrong request signature. */
    public static final int E_SIGN = 1003;
    /** SMS code wrong, used or expired. */
    public static final int E_CODE = 1004;
    /** Real-name check failed (field formats, identity mismatch). */
    public static final int E_AUTH = 1005;
    /** Missing, unknown, used or non-matching uniqueMark. */
    public static final int E_MARK = 1006;
    public static final int E_FROZEN = 1007;
    public static final int E_EXPIRED = 1008;
    /** The operation does not fit the certificate's current state. */
    public static final int E_STATE = 1009;
    public static final int E_VERIFY = 1010;
    /** Unknown QR code, sign image, reset application, or no certificate for a phone. */
    public static final int E_NOT_FOUND = 1011;
    public static final int E_BLACK = 1012;
    public static final int E_DECRYPT = 1013;
    public static final int E_INTERNAL = 1099;
    /** Reset codes: the client clears its certificate (10502) on any of them. */
    public static final int R_UNKNOWN = 323;   // no such certificate
    public static final int R_REVOKED = 392;   // certificate revoked (or replaced)
    public static final int R_DEVICE = 451;    // certificate bound to another device / other keys

    // ---- paths (StsNetworkTable) ----
    public static final String P_UNTIE_PHONE = "/sjd/untieApi/untiePhone";
    public static final String P_GET_QRCODE = "/sjd/untieApi/getQrcode";
    public static final String P_FACE = "/sjd/userApi/policeVerify";
    public static final String P_BANK = "/sjd/userApi/bankVerify";
    public static final String P_COMPANY = "/sjd/userApi/entAndBankVerify";
    public static final String P_SMS = "/sjd/msgApi/smsSend";
    public static final String P_APPLY = "/sjd/sdk2/certApply.action";
    public static final String P_UPDATE = "/sjd/sdk/certUpdate.action";
    public static final String P_STATUS = "/sjd/sdk/certStatusUpdate.action";
    public static final String P_POSTPONE = "/sjd/sdk/certPostpone.action";
    public static final String P_SIGN = "/sjd/sdk/certSign.action";
    public static final String P_VERIFY = "/sjd/sdk/certVerify.action";
    public static final String P_DECRYPT = "/sjd/sdk/certDecrypt.action";
    public static final String P_ENCRYPT = "/sjd/sdk/certEncrypt.action";
    public static final String P_LOGIN = "/sjd/sdk2/certLogin.action";
    public static final String P_PK_CACHE = "/sjd/sdk2/cachePriKey.action";
    public static final String P_RESET = "/sjd/sdk/certPasswordReset.action";
    public static final String P_RESET_RESULT = "/sjd/sdk/certPasswordResetResult.action";
    public static final String P_RESET_CODE = "/sjd/sdk/certPasswordResetResult2.action";
    public static final String P_DEPT = "/sjd/sdk3/getDeptInfo.action";
    public static final String P_DOWN = "/sjd/sdk3/certDown.action";
    public static final String P_CONFIG = "/sjd/config/getConfigInfo.action";
    public static final String P_GET_CERT = "/sjd/config/getCertInfo.action";
    public static final String P_CHECK = "/sjd/config/checkCert.action";
    public static final String P_SEAL = "/sjd/certSeal/recCertAndPicOrSign.action";
    public static final String P_SIGN_IMG_UP = "/sjd/certSign/recCertAndPicOrSign.action";
    public static final String P_SIGN_IMG_DOWN = "/sjd/certSign/getCertAndPicOrSign.action";

    private static final String[] PATHS = {P_UNTIE_PHONE, P_GET_QRCODE, P_FACE, P_BANK, P_COMPANY, P_SMS, P_APPLY,
            P_UPDATE, P_STATUS, P_POSTPONE, P_SIGN, P_VERIFY, P_DECRYPT, P_ENCRYPT, P_LOGIN, P_PK_CACHE, P_RESET,
            P_RESET_RESULT, P_RESET_CODE, P_DEPT, P_DOWN, P_CONFIG, P_GET_CERT, P_CHECK, P_SEAL, P_SIGN_IMG_UP,
            P_SIGN_IMG_DOWN};

    /** The keys getConfigInfo answers inside "data", in reply order. */
    public static final String[] POLICY_DATA_KEYS = {"auci", "aeci", "avci", "spi", "vps", "vpd", "vpl", "kii", "kiu",
            "kit", "ksit", "at"};

    /**
     * The policy getConfigInfo answers, loaded from the "policy.*" settings. Tests may change it at
     * run time, e.g. {@code CaPlatform.policy.put("spi", "0")}. Besides the data keys it holds
     * black, white, popup and popupMsg. Special values: ksit "auto" = seconds left on the
     * certificate's PIN cache (0 if none); popup "auto" = "true" when the applicant already holds a
     * certificate (which a new application will revoke); black is also "true" for blacklisted
     * applicants (setting "blacklist").
     */
    public static final Map<String, String> policy = new ConcurrentHashMap<String, String>();

    static {
        loadPolicy();
    }

    public static void loadPolicy() {
        policy.clear();
        policy.putAll(CaSettings.withPrefix("policy."));
    }

    // ---- hooks for tests ----

    /** Clears all state and re-reads settings, departments and policy. */
    public static void reset() {
        synchronized (CaState.LOCK) {
            CaState.clear();
            CaSettings.load();
            loadPolicy();
        }
    }

    /** The last SMS code sent to the phone, whatever its purpose; null if none. */
    public static String lastSmsCode(String phone) {
        return CaState.lastSms.get(phone);
    }

    /** The current SMS code for a phone and purpose (msg_type "1", "2", "4", or "reset"); null if none. */
    public static String smsCode(String phone, String purpose) {
        CaState.Sms s = CaState.sms.get(phone + "#" + purpose);
        return s == null ? null : s.code;
    }

    /** The review step of a PIN reset: approves the certificate's pending application. */
    public static boolean approveReset(String uniqueId) {
        return review(uniqueId, CaState.RESET_APPROVED);
    }

    /** The review step of a PIN reset: refuses the certificate's pending application. */
    public static boolean rejectReset(String uniqueId) {
        return review(uniqueId, CaState.RESET_REJECTED);
    }

    private static boolean review(String uniqueId, String outcome) {
        synchronized (CaState.LOCK) {
            CaState.Cert c = CaState.cert(uniqueId);
            if (c == null || !CaState.RESET_PENDING.equals(c.resetStatus)) {
                return false;
            }
            c.resetStatus = outcome;
            StubServer.log("CA review: PIN reset of " + uniqueId + " " + outcome);
            return true;
        }
    }

    /** Unique ids of certificates with a PIN reset waiting for review. */
    public static List<String> pendingResets() {
        List<String> ids = new ArrayList<String>();
        for (CaState.Cert c : CaState.certs.values()) {
            if (CaState.RESET_PENDING.equals(c.resetStatus)) {
                ids.add(c.uniqueId);
            }
        }
        return ids;
    }

    // ---- HTTP plumbing ----

    public static void register(HttpServer server) {
        // Make the CA key now, not on the first request.
        CaCrypto.caCert.getSubjectX500Principal();
        new Endpoint("CA", CaState.LOCK, E_INTERNAL, PATHS) {
            @Override
            protected Json answer(String path, Map<String, String> p, HttpExchange ex) {
                return serves(path) ? dispatch(path, p, ex) : null;
            }

            @Override
            protected String shown(String key, String v) {
                if (key.endsWith("private_key") || key.equals("data_base64") || key.equals("best_image")
                        || key.equals("sign_cert")) {
                    return "<" + v.length() + " chars>";
                }
                return v.length() > 40 ? v.substring(0, 37) + "..." : v;
            }
        }.register(server);
    }

    /** Refuses a request not signed for a known app_key: E_APPKEY for an unknown key, else E_SIGN. */
    static void checkSigned(Map<String, String> p) {
        String bad = Forms.checkSignature(p, CaSettings.appKeys(), "app_key");
        if (bad != null) {
            boolean keyKnown = CaSettings.appKeys().containsKey(opt(p, "app_key"));
            throw new CaError(keyKnown ? E_SIGN : E_APPKEY, bad);
        }
    }

    private static Json dispatch(String path, Map<String, String> p, HttpExchange ex) {
        checkSigned(p);
        if (P_CONFIG.equals(path)) return getConfigInfo(p);
        if (P_SMS.equals(path)) return smsSend(p);
        if (P_BANK.equals(path)) return bankVerify(p);
        if (P_FACE.equals(path)) return policeVerify(p);
        if (P_COMPANY.equals(path)) return entAndBankVerify(p);
        if (P_APPLY.equals(path)) return certApply(p);
        if (P_DOWN.equals(path)) return certDown(p);
        if (P_CHECK.equals(path)) return checkCert(p);
        if (P_GET_CERT.equals(path)) return getCertInfo(p);
        if (P_POSTPONE.equals(path)) return certPostpone(p);
        if (P_UPDATE.equals(path)) return certUpdate(p);
        if (P_STATUS.equals(path)) return certStatusUpdate(p);
        if (P_GET_QRCODE.equals(path)) return getQrcode(p, ex);
        if (P_UNTIE_PHONE.equals(path)) return untiePhone(p);
        if (P_DEPT.equals(path)) return getDeptInfo();
        if (P_PK_CACHE.equals(path)) return cachePriKey(p);
        if (P_RESET.equals(path)) return certPasswordReset(p);
        if (P_RESET_RESULT.equals(path)) return certPasswordResetResult(p);
        if (P_RESET_CODE.equals(path)) return certPasswordResetResult2(p);
        if (P_SIGN.equals(path)) return certSign(p, "sign");
        if (P_LOGIN.equals(path)) return certSign(p, "login");
        if (P_SEAL.equals(path)) return certSeal(p);
        if (P_ENCRYPT.equals(path)) return certEncrypt(p);
        if (P_DECRYPT.equals(path)) return certDecrypt(p);
        if (P_VERIFY.equals(path)) return certVerify(p);
        if (P_SIGN_IMG_UP.equals(path)) return uploadSignImg(p);
        return downloadSignImg(p);
    }

    // ---- small helpers ----

    static String req(Map<String, String> p, String key) {
        return Forms.req(p, key, E_PARAM);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static long days(int n) {
        return n * 24L * 3600 * 1000;
    }

    private static Json ok(String msg) {
        return Json.reply(OK, msg);
    }

    /** The base URL the client used (from the Host header), else the ca.baseUrl setting. */
    private static String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host != null && !host.isEmpty()) {
            return "http://" + host;
        }
        return CaSettings.get("ca.baseUrl", "http://ca.example:28080");
    }

    /**
     * The certificate named by unique_id, known, not revoked and bound to the calling device
     * (phone_info); otherwise the reset codes 323 / 392 / 451.
     */
    static CaState.Cert usable(String uniqueId, String phoneInfo) {
        CaState.Cert c = CaState.cert(uniqueId);
        if (c == null) {
            throw new CaError(R_UNKNOWN, "证书不存在");
        }
        if (CaState.REVOKED.equals(c.status)) {
            throw new CaError(R_REVOKED, "证书已注销");
        }
        if (!c.phoneInfo.equals(phoneInfo)) {
            throw new CaError(R_DEVICE, "证书未绑定本设备");
        }
        return c;
    }

    static CaState.Cert usable(Map<String, String> p) {
        return usable(opt(p, "unique_id"), opt(p, "phone_info"));
    }

    /** Not frozen and not expired. */
    static void requireActive(CaState.Cert c) {
        if (CaState.FROZEN.equals(c.status)) {
            throw new CaError(E_FROZEN, "证书已冻结");
        }
        if (c.expired()) {
            throw new CaError(E_EXPIRED, "证书已过期");
        }
    }

    static void requireKey(String privateKeyB64, X509Certificate cert, String what) {
        if (!CaCrypto.keyBelongs(privateKeyB64, cert)) {
            throw new CaError(R_DEVICE, what + "与证书不符");
        }
    }

    /** (Re)issues the record's certificates; a null key pair keeps that certificate's key. */
    private static void issue(CaState.Cert c, KeyPair signKeys, KeyPair encKeys, Date notAfter) {
        Date notBefore = new Date(now() - 60000L);
        PublicKey signPub = signKeys != null ? signKeys.getPublic() : c.signCert.getPublicKey();
        PublicKey encPub = encKeys != null ? encKeys.getPublic() : c.encCert.getPublicKey();
        c.signCert = CaCrypto.issue(c, signPub, true, notBefore, notAfter);
        c.encCert = CaCrypto.issue(c, encPub, false, notBefore, notAfter);
        if (signKeys != null) {
            c.signKey = signKeys.getPrivate();
        }
        if (encKeys != null) {
            c.encKey = encKeys.getPrivate();
        }
    }

    /** Binds the certificate to another device with fresh keys; the old device's copy stops working. */
    private static void moveToDevice(CaState.Cert c, String phoneInfo) {
        c.phoneInfo = phoneInfo;
        issue(c, CaCrypto.newKeyPair(), CaCrypto.newKeyPair(), c.signCert.getNotAfter());
        c.cacheToken = "";
        c.cacheExpires = 0;
        clearReset(c);
        StubServer.log("CA: certificate " + c.uniqueId + " now bound to device " + phoneInfo);
    }

    private static Json certFields(Json j, CaState.Cert c, boolean signKey, boolean encKey) {
        j.put("uniqueId", c.uniqueId)
                .put("signCert", c.signCertB64())
                .put("signCertInfo", CaCrypto.info(c.signCert, c));
        if (signKey) {
            j.put("signPrivateKey", c.signKeyB64());
        }
        j.put("encCert", c.encCertB64())
                .put("encCertInfo", CaCrypto.info(c.encCert, c));
        if (encKey) {
            j.put("encPrivateKey", c.encKeyB64());
        }
        return j;
    }

    // ---- SMS ----

    private static String sendSms(String phone, String purpose) {
        String code = CaCrypto.smsCode();
        CaState.Sms s = new CaState.Sms();
        s.phone = phone;
        s.purpose = purpose;
        s.code = code;
        s.expires = now() + CaSettings.getInt("sms.ttlSeconds", 300) * 1000L;
        CaState.sms.put(phone + "#" + purpose, s);
        CaState.lastSms.put(phone, code);
        StubServer.log("SMS to " + phone + ": code " + code + " (purpose " + purpose + ")");
        return code;
    }

    /** Checks and uses up the code sent to the phone for the purpose. */
    private static void useSms(String phone, String purpose, String code) {
        String key = phone + "#" + purpose;
        CaState.Sms s = CaState.sms.get(key);
        if (s == null || s.expires < now() || !s.code.equals(code)) {
            throw new CaError(E_CODE, "验证码错误或已过期");
        }
        CaState.sms.remove(key);
    }

    private static Json smsSend(Map<String, String> p) {
        String phone = req(p, "phone");
        String type = req(p, "msg_type");
        CaChecks.requirePhone(phone, E_PARAM);
        if (!type.matches("[1-4]")) {
            throw new CaError(E_PARAM, "短信类型错误：" + type);
        }
        if ("4".equals(type) && downloadable(phone, opt(p, "dept_no")) == null) {
            throw new CaError(E_NOT_FOUND, "该手机号没有可下载的证书");
        }
        sendSms(phone, type);
        return ok("验证码已发送");
    }

    // ---- policy ----

    /** A record made from an application's fields (user_name, card_num, ...), not yet issued. */
    private static CaState.Cert applicant(Map<String, String> p) {
        CaState.Cert c = new CaState.Cert();
        c.category = opt(p, "cert_category").toUpperCase();
        c.userName = opt(p, "user_name");
        c.cardType = opt(p, "card_type");
        c.cardNum = opt(p, "card_num");
        c.phone = opt(p, "phone_num");
        c.email = opt(p, "user_email");
        c.city = opt(p, "user_city");
        c.deptNo = opt(p, "dept_no");
        c.certExt2 = opt(p, "cert_ext2");
        c.certExt3 = opt(p, "cert_ext3");
        c.certExt4 = opt(p, "cert_ext4");
        if ("ENT".equals(c.category)) {
            c.entRegisterNo = opt(p, "ent_register_no");
            c.legalPerson = opt(p, "legal_person");
        } else if ("VH".equals(c.category)) {
            c.certO = opt(p, "cert_o");
            c.certOu = opt(p, "cert_ou");
            c.certS = opt(p, "cert_s");
            c.certL = opt(p, "cert_l");
            c.certE = opt(p, "cert_e");
        }
        return c;
    }

    private static boolean blacklisted(CaState.Cert a) {
        for (String entry : CaSettings.get("blacklist", "").split(",")) {
            String e = entry.trim();
            if (!e.isEmpty() && (e.equals(a.userName) || e.equalsIgnoreCase(a.cardNum)
                    || e.equalsIgnoreCase(a.entRegisterNo) || e.equals(a.phone))) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasIdentity(CaState.Cert a) {
        if ("USER".equals(a.category)) {
            return !a.cardNum.isEmpty();
        }
        return ("ENT".equals(a.category) || "VH".equals(a.category)) && !a.userName.isEmpty();
    }

    private static Json getConfigInfo(Map<String, String> p) {
        CaState.Cert a = applicant(p);
        CaState.Cert own = CaState.cert(opt(p, "unique_id"));
        Json data = Json.obj();
        for (String k : POLICY_DATA_KEYS) {
            String v = policy.containsKey(k) ? policy.get(k) : "";
            if ("ksit".equals(k) && "auto".equalsIgnoreCase(v)) {
                v = String.valueOf(own == null ? 0 : own.cacheRemainingSeconds());
            }
            data.put(k, v);
        }
        String black = policy.containsKey("black") ? policy.get("black") : "false";
        if (!"true".equals(black)) {
            black = blacklisted(a) ? "true" : "false";
        }
        String popup = policy.containsKey("popup") ? policy.get("popup") : "false";
        if ("auto".equalsIgnoreCase(popup)) {
            popup = hasIdentity(a) && !CaState.findByIdentity(a.identity()).isEmpty() ? "true" : "false";
        }
        return ok("成功")
                .put("black", black)
                .put("white", policy.containsKey("white") ? policy.get("white") : "true")
                .put("popup", popup)
                .put("popupMsg", policy.containsKey("popupMsg") ? policy.get("popupMsg") : "")
                .put("data", data);
    }

    private static Json getDeptInfo() {
        List<Json> list = new ArrayList<Json>();
        synchronized (CaSettings.departments) {
            for (String[] d : CaSettings.departments) {
                list.add(Json.obj().put("deptNo", d[0]).put("deptName", d[1]));
            }
        }
        return ok("成功").put("deptList", list);
    }

    // ---- real-name checks ----

    private static void personFields(String userName, String idCard) {
        if (!CaChecks.name(userName)) {
            throw new CaError(E_AUTH, "姓名不能为空");
        }
        if (!CaChecks.idCard(idCard)) {
            throw new CaError(E_AUTH, "身份证号码格式错误");
        }
    }

    private static void bankFields(String bankCard, String phone) {
        if (!CaChecks.bankCard(bankCard)) {
            throw new CaError(E_AUTH, "银行卡号格式错误");
        }
        CaChecks.requirePhone(phone, E_AUTH);
    }

    private static CaState.Mark newMark(String kind) {
        CaState.Mark m = new CaState.Mark();
        m.id = CaState.newId();
        m.kinds.add(kind);
        CaState.marks.put(m.id, m);
        return m;
    }

    /** A person's bank-card check (user_name, id_card, bank_card, phone, verify_code sent as msgType). */
    private static CaState.Mark bankMark(Map<String, String> p, String msgType, String kind) {
        String name = opt(p, "user_name");
        String id = opt(p, "id_card");
        String phone = opt(p, "phone");
        personFields(name, id);
        bankFields(opt(p, "bank_card"), phone);
        useSms(phone, msgType, req(p, "verify_code"));
        CaState.Mark m = newMark(kind);
        m.userName = name;
        m.idCard = id.toUpperCase();
        m.phone = phone;
        return m;
    }

    private static Json bankVerify(Map<String, String> p) {
        return ok("认证成功").put("uniqueMark", bankMark(p, "1", "bank").id);
    }

    private static Json policeVerify(Map<String, String> p) {
        String name = opt(p, "user_name");
        String id = opt(p, "id_card");
        personFields(name, id);
        if (!CaChecks.base64Image(opt(p, "best_image"), CaSettings.getBool("image.checkType", true))) {
            throw new CaError(E_AUTH, "人脸图片无效");
        }
        String prior = opt(p, "unique_mark");
        CaState.Mark bank = null;
        if (!prior.isEmpty()) {
            bank = CaState.marks.get(prior);
            if (bank == null || bank.used || !bank.idCard.equalsIgnoreCase(id)) {
                throw new CaError(E_MARK, "认证标识无效");
            }
            bank.used = true;
        }
        CaState.Mark m = newMark("face");
        m.userName = name;
        m.idCard = id.toUpperCase();
        if (bank != null) {
            m.kinds.addAll(bank.kinds);
            m.phone = bank.phone;
        }
        return ok("认证成功").put("uniqueMark", m.id);
    }

    private static Json entAndBankVerify(Map<String, String> p) {
        String entName = opt(p, "ent_name");
        String uscc = opt(p, "szhyh");
        if (!CaChecks.name(entName)) {
            throw new CaError(E_AUTH, "企业名称不能为空");
        }
        if (!CaChecks.uscc(uscc)) {
            throw new CaError(E_AUTH, "统一社会信用代码格式错误");
        }
        CaState.Mark m = bankMark(p, "2", "ent");
        m.entName = entName;
        m.uscc = uscc.toUpperCase();
        return ok("认证成功").put("uniqueMark", m.id);
    }

    // ---- certificates ----

    private static Json certApply(Map<String, String> p) {
        CaState.Cert c = applicant(p);
        if (!c.category.matches("USER|ENT|VH")) {
            throw new CaError(E_PARAM, "证书类别错误：" + opt(p, "cert_category"));
        }
        String phoneInfo = req(p, "phone_info");
        if (!CaChecks.name(c.userName)) {
            throw new CaError(E_PARAM, "参数不全：user_name");
        }
        if ("USER".equals(c.category)) {
            if (c.cardNum.isEmpty()) {
                throw new CaError(E_PARAM, "参数不全：card_num");
            }
            if ("00".equals(c.cardType) && !CaChecks.idCard(c.cardNum)) {
                throw new CaError(E_PARAM, "身份证号码格式错误");
            }
        }
        if ("ENT".equals(c.category) && c.entRegisterNo.length() == 18 && !CaChecks.uscc(c.entRegisterNo)) {
            throw new CaError(E_PARAM, "统一社会信用代码格式错误");
        }
        if (!c.phone.isEmpty()) {
            CaChecks.requirePhone(c.phone, E_PARAM);
        }
        if (!c.deptNo.isEmpty() && CaSettings.departmentName(c.deptNo) == null) {
            throw new CaError(E_PARAM, "部门编号不存在：" + c.deptNo);
        }
        if (blacklisted(c)) {
            throw new CaError(E_BLACK, "用户已被列入黑名单");
        }
        // Apply levels: "2"/"3" apply directly; USER "4"/"5" (and "6" = bank and face) and ENT "4"/"5"
        // go through a real-name check first, whose uniqueMark must come back.
        String level = String.valueOf("USER".equals(c.category) ? policy.get("auci")
                : "ENT".equals(c.category) ? policy.get("aeci") : policy.get("avci"));
        boolean needMark = "USER".equals(c.category) ? level.matches("[456]")
                : "ENT".equals(c.category) && level.matches("[45]");
        String markId = opt(p, "unique_mark");
        if (needMark && markId.isEmpty()) {
            throw new CaError(E_MARK, "请先完成实名认证");
        }
        if (!markId.isEmpty()) {
            CaState.Mark m = CaState.marks.get(markId);
            if (m == null || m.used) {
                throw new CaError(E_MARK, "实名认证标识无效或已使用");
            }
            if ("USER".equals(c.category)) {
                boolean person = m.kinds.contains("bank") || m.kinds.contains("face");
                boolean both = m.kinds.contains("bank") && m.kinds.contains("face");
                if (!person || ("6".equals(level) && !both)) {
                    throw new CaError(E_MARK, "实名认证方式不满足要求");
                }
                if (!m.idCard.equalsIgnoreCase(c.cardNum) || !m.userName.equals(c.userName)) {
                    throw new CaError(E_MARK, "实名认证信息与申请信息不符");
                }
            } else if ("ENT".equals(c.category)) {
                if (!m.kinds.contains("ent")) {
                    throw new CaError(E_MARK, "实名认证方式不满足要求");
                }
                if (c.entRegisterNo.isEmpty()) {
                    c.entRegisterNo = m.uscc;
                }
                if (!m.uscc.equalsIgnoreCase(c.entRegisterNo) || !m.entName.equals(c.userName)) {
                    throw new CaError(E_MARK, "实名认证信息与申请信息不符");
                }
            }
            if (c.phone.isEmpty()) {
                c.phone = m.phone;
            }
            m.used = true;
        }
        for (CaState.Cert old : CaState.findByIdentity(c.identity())) {
            old.status = CaState.REVOKED;
            StubServer.log("CA: certificate " + old.uniqueId + " revoked, replaced by a new application");
        }
        c.uniqueId = CaState.newId();
        c.appKey = opt(p, "app_key");
        c.phoneInfo = phoneInfo;
        issue(c, CaCrypto.newKeyPair(), CaCrypto.newKeyPair(),
                new Date(now() + days(CaSettings.getInt("cert.validityDays", 365))));
        CaState.certs.put(c.uniqueId, c);
        StubServer.log("CA: issued " + c.category + " certificate " + c.uniqueId + " for " + c.userName
                + " (SN " + c.signCert.getSerialNumber().toString(16).toUpperCase() + ")");
        return certFields(ok("申请成功"), c, true, true);
    }

    /** The newest certificate (not revoked) of a USER phone, matching the department when both name one. */
    private static CaState.Cert downloadable(String phone, String deptNo) {
        for (CaState.Cert c : CaState.findByPhone(phone, "USER")) {
            if (deptNo.isEmpty() || c.deptNo.isEmpty() || deptNo.equals(c.deptNo)) {
                return c;
            }
        }
        return null;
    }

    private static Json certDown(Map<String, String> p) {
        String phone = req(p, "phone_num");
        String phoneInfo = req(p, "phone_info");
        CaChecks.requirePhone(phone, E_PARAM);
        useSms(phone, "4", req(p, "verify_code"));
        CaState.Cert c = downloadable(phone, opt(p, "dept_no"));
        if (c == null) {
            throw new CaError(E_NOT_FOUND, "该手机号没有可下载的证书");
        }
        if (CaState.FROZEN.equals(c.status)) {
            throw new CaError(E_FROZEN, "证书已冻结");
        }
        moveToDevice(c, phoneInfo);
        return certFields(ok("下载成功"), c, true, true);
    }

    private static Json checkCert(Map<String, String> p) {
        CaState.Cert c = usable(p);
        requireKey(opt(p, "sign_private_key"), c.signCert, "签名私钥");
        String enc = opt(p, "enc_private_key");
        if (!enc.isEmpty()) {
            requireKey(enc, c.encCert, "加密私钥");
        }
        return certFields(ok("证书正常"), c, false, false);
    }

    private static Json getCertInfo(Map<String, String> p) {
        CaState.Cert c = usable(p);
        return certFields(ok("成功"), c, false, false);
    }

    private static Json certPostpone(Map<String, String> p) {
        CaState.Cert c = usable(p);
        if (CaState.FROZEN.equals(c.status)) {
            throw new CaError(E_FROZEN, "证书已冻结");
        }
        long from = Math.max(now(), c.signCert.getNotAfter().getTime());
        issue(c, null, null, new Date(from + days(CaSettings.getInt("cert.postponeDays", 365))));
        return certFields(ok("延期成功"), c, false, false);
    }

    private static Json certUpdate(Map<String, String> p) {
        CaState.Cert c = usable(p);
        requireActive(c);
        String name = opt(p, "user_name");
        if (!name.isEmpty() && !name.equals(c.userName)) {
            if ("USER".equals(c.category)) {
                throw new CaError(E_PARAM, "个人证书的姓名不能变更");
            }
            c.userName = name;
        }
        String phone = opt(p, "phone_num");
        if (!phone.isEmpty()) {
            CaChecks.requirePhone(phone, E_PARAM);
            c.phone = phone;
        }
        if (!opt(p, "user_city").isEmpty()) {
            c.city = opt(p, "user_city");
        }
        if (!opt(p, "user_email").isEmpty()) {
            c.email = opt(p, "user_email");
        }
        // New sign key; the encryption certificate keeps its key (the client keeps its enc key).
        issue(c, CaCrypto.newKeyPair(), null, c.signCert.getNotAfter());
        return certFields(ok("更新成功"), c, true, false);
    }

    private static Json certStatusUpdate(Map<String, String> p) {
        CaState.Cert c = usable(p);
        String type = req(p, "update_type");
        if ("freeze".equals(type)) {
            if (CaState.FROZEN.equals(c.status)) {
                throw new CaError(E_STATE, "证书已冻结");
            }
            c.status = CaState.FROZEN;
            return ok("冻结成功");
        }
        if ("unfreeze".equals(type)) {
            if (!CaState.FROZEN.equals(c.status)) {
                throw new CaError(E_STATE, "证书未冻结");
            }
            c.status = CaState.ACTIVE;
            return ok("解冻成功");
        }
        if ("revoke".equals(type)) {
            c.status = CaState.REVOKED;
            c.cacheExpires = 0;
            return ok("注销成功");
        }
        throw new CaError(E_PARAM, "update_type 无效：" + type);
    }

    private static Json getQrcode(Map<String, String> p, HttpExchange ex) {
        CaState.Cert c = usable(p);
        requireActive(c);
        CaState.Qr q = new CaState.Qr();
        q.qcid = CaState.newId();
        q.uniqueId = c.uniqueId;
        q.expires = now() + CaSettings.getInt("qrcode.ttlSeconds", 300) * 1000L;
        CaState.qrcodes.put(q.qcid, q);
        return ok("成功").put("data", baseUrl(ex) + P_UNTIE_PHONE + "?qcid=" + q.qcid);
    }

    private static Json untiePhone(Map<String, String> p) {
        String phoneInfo = req(p, "phone_info");
        CaState.Qr q = CaState.qrcodes.get(req(p, "qcid"));
        if (q == null || q.used || q.expires < now()) {
            throw new CaError(E_NOT_FOUND, "二维码无效或已过期");
        }
        CaState.Cert c = CaState.cert(q.uniqueId);
        if (c == null) {
            throw new CaError(R_UNKNOWN, "证书不存在");
        }
        if (CaState.REVOKED.equals(c.status)) {
            throw new CaError(R_REVOKED, "证书已注销");
        }
        requireActive(c);
        q.used = true;
        moveToDevice(c, phoneInfo);
        return certFields(ok("绑定成功"), c, true, true);
    }

    // ---- PIN cache ----

    /** Applies token_time: seconds > 0 start the PIN cache, "0" clears it, "-1" or "" leave it. */
    static void tokenTime(CaState.Cert c, String tokenTime, String tokenAttach) {
        long seconds;
        try {
            seconds = tokenTime.isEmpty() ? -1 : Long.parseLong(tokenTime);
        } catch (NumberFormatException e) {
            throw new CaError(E_PARAM, "token_time 无效：" + tokenTime);
        }
        if (seconds == 0) {
            c.cacheToken = "";
            c.cacheExpires = 0;
            c.cacheSeconds = 0;
            c.cacheAutoExtend = false;
        } else if (seconds > 0) {
            c.cacheToken = CaState.newId();
            c.cacheSeconds = seconds;
            c.cacheExpires = now() + seconds * 1000L;
            c.cacheAutoExtend = tokenAttach.endsWith("|true");
            CaState.Token t = new CaState.Token();
            t.token = c.cacheToken;
            t.uniqueId = c.uniqueId;
            t.kind = "pkcache";
            t.expires = c.cacheExpires;
            CaState.tokens.put(t.token, t);
        } else if (c.cacheAutoExtend && c.cacheRemainingSeconds() > 0) {
            c.cacheExpires = now() + c.cacheSeconds * 1000L;
            CaState.Token t = CaState.tokens.get(c.cacheToken);
            if (t != null) {
                t.expires = c.cacheExpires;
            }
        }
    }

    private static Json cachePriKey(Map<String, String> p) {
        CaState.Cert c = usable(p);
        requireActive(c);
        requireKey(opt(p, "sign_private_key"), c.signCert, "签名私钥");
        String time = req(p, "token_time");
        if (time.startsWith("-")) {
            throw new CaError(E_PARAM, "token_time 无效：" + time);
        }
        tokenTime(c, time, opt(p, "token_attach"));
        return ok("0".equals(time) ? "已取消私钥缓存" : "设置成功").put("token", c.cacheToken);
    }

    // ---- PIN reset ----

    private static Json certPasswordReset(Map<String, String> p) {
        CaState.Cert c = usable(p);
        String name = opt(p, "user_name");
        boolean same = name.equals(c.userName);
        if ("USER".equals(c.category)) {
            same &= opt(p, "card_num").equalsIgnoreCase(c.cardNum);
            String phone = opt(p, "phone_num");
            same &= phone.isEmpty() || c.phone.isEmpty() || phone.equals(c.phone);
        } else if ("ENT".equals(c.category)) {
            String no = opt(p, "ent_register_no");
            same &= no.isEmpty() || c.entRegisterNo.isEmpty() || no.equalsIgnoreCase(c.entRegisterNo);
        }
        if (!same) {
            throw new CaError(E_AUTH, "身份信息与证书不符");
        }
        String mode = CaSettings.get("reset.mode", "review");
        if ("direct".equals(mode)) {
            clearReset(c);
            return ok("可以重置PIN码").put("status", "100");
        }
        if ("sms".equals(mode) && CaChecks.phone(c.phone)) {
            c.resetId = CaState.newId();
            c.resetStatus = CaState.RESET_SMS;
            sendSms(c.phone, "reset");
            return ok("验证码已发送").put("status", "102").put("uniqueReset", c.resetId);
        }
        if (!CaState.RESET_PENDING.equals(c.resetStatus)) {
            c.resetId = CaState.newId();
            c.resetStatus = CaState.RESET_PENDING;
            StubServer.log("CA: PIN reset of " + c.uniqueId + " waiting for review");
        }
        return ok("已提交审核").put("status", "101").put("uniqueReset", c.resetId);
    }

    private static void clearReset(CaState.Cert c) {
        c.resetId = null;
        c.resetStatus = null;
    }

    private static CaState.Cert resetOf(Map<String, String> p) {
        CaState.Cert c = usable(p);
        String id = req(p, "unique_reset");
        if (c.resetId == null || !c.resetId.equals(id)) {
            throw new CaError(E_NOT_FOUND, "重置申请不存在");
        }
        return c;
    }

    private static Json certPasswordResetResult(Map<String, String> p) {
        CaState.Cert c = resetOf(p);
        if (CaState.RESET_APPROVED.equals(c.resetStatus)) {
            clearReset(c);
            return ok("审核通过").put("status", "102");
        }
        if (CaState.RESET_REJECTED.equals(c.resetStatus)) {
            clearReset(c);
            return ok("审核被拒绝").put("status", "103");
        }
        return ok("正在审核").put("status", "101");
    }

    private static Json certPasswordResetResult2(Map<String, String> p) {
        CaState.Cert c = resetOf(p);
        if (CaState.RESET_APPROVED.equals(c.resetStatus)) {
            clearReset(c);
            return ok("审核通过").put("status", "102");
        }
        if (!CaState.RESET_SMS.equals(c.resetStatus)) {
            return ok("正在审核").put("status", "101");
        }
        useSms(c.phone, "reset", req(p, "verify_code"));
        clearReset(c);
        return ok("验证成功").put("status", "102");
    }

    // ---- signing ----

    private static CaState.Token opToken(CaState.Cert c, String kind, String pn) {
        CaState.Token t = new CaState.Token();
        t.token = CaState.newId();
        t.uniqueId = c.uniqueId;
        t.kind = kind;
        t.pn = pn;
        t.expires = now() + CaSettings.getInt("token.ttlSeconds", 600) * 1000L;
        CaState.tokens.put(t.token, t);
        return t;
    }

    /** certSign and certLogin: sign data with the private key the client sends. */
    private static Json certSign(Map<String, String> p, String kind) {
        CaState.Cert c = usable(p);
        requireActive(c);
        String keyB64 = req(p, "sign_private_key");
        requireKey(keyB64, c.signCert, "签名私钥");
        byte[] data = CaCrypto.dataBytes(req(p, "data"), req(p, "data_type"));
        tokenTime(c, opt(p, "token_time"), opt(p, "token_attach"));
        PrivateKey key = CaCrypto.privateKey(keyB64);
        String token = c.cacheRemainingSeconds() > 0 ? c.cacheToken : opToken(c, kind, opt(p, "pn")).token;
        return ok("签名成功")
                .put("signData", CaCrypto.sign(key, data))
                .put("signCert", c.signCertB64())
                .put("token2", token);
    }

    /** Seal (type 1): data_id is the unique id, data_base64 the sign private key; answers tokens. */
    private static Json certSeal(Map<String, String> p) {
        requireType(p, "1");
        CaState.Cert c = usable(req(p, "data_id"), opt(p, "phone_info"));
        requireActive(c);
        requireKey(req(p, "data_base64"), c.signCert, "签名私钥");
        return ok("签章授权成功").put("tokens", opToken(c, "seal", opt(p, "pn")).token);
    }

    /** A certificate or public key the client passed (base64 DER), or null when the field is empty. */
    private static PublicKey passedKey(String b64, String field) {
        if (b64.isEmpty()) {
            return null;
        }
        byte[] der;
        try {
            der = Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            throw new CaError(E_PARAM, field + " 不是BASE64");
        }
        X509Certificate cert = CaCrypto.cert(b64);
        if (cert != null) {
            return cert.getPublicKey();
        }
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            throw new CaError(E_PARAM, field + " 无效");
        }
    }

    private static Json certEncrypt(Map<String, String> p) {
        CaState.Cert c = usable(p);
        requireActive(c);
        byte[] data = CaCrypto.dataBytes(req(p, "data"), req(p, "data_type"));
        String given = opt(p, "enc_public_key");
        X509Certificate to = c.encCert;
        if (!given.isEmpty()) {
            to = CaCrypto.cert(given);
            if (to == null) {
                throw new CaError(E_PARAM, "enc_public_key 须为BASE64编码的证书");
            }
        }
        return ok("加密成功").put("encData", CaCrypto.encrypt(to, data));
    }

    private static Json certDecrypt(Map<String, String> p) {
        CaState.Cert c = usable(p);
        requireActive(c);
        String keyB64 = req(p, "enc_private_key");
        requireKey(keyB64, c.encCert, "加密私钥");
        String type = req(p, "data_type");
        if (!type.matches("[0-4]")) {
            throw new CaError(E_PARAM, "data_type 无效：" + type);
        }
        byte[] plain = CaCrypto.decrypt(CaCrypto.privateKey(keyB64), req(p, "data"));
        if (plain == null) {
            throw new CaError(E_DECRYPT, "解密失败");
        }
        return ok("解密成功").put("decData", CaCrypto.dataString(plain, type));
    }

    private static Json certVerify(Map<String, String> p) {
        CaState.Cert c = usable(p);
        requireActive(c);
        byte[] data = CaCrypto.dataBytes(req(p, "data"), req(p, "data_type"));
        PublicKey key = passedKey(opt(p, "sign_public_key"), "sign_public_key");
        if (key == null) {
            key = c.signCert.getPublicKey();
        }
        if (!CaCrypto.verify(key, data, req(p, "sign_data"))) {
            throw new CaError(E_VERIFY, "验签失败");
        }
        return ok("验签成功");
    }

    // ---- signature images ----

    /** Refuses a request whose "type" field is not the given one. */
    private static void requireType(Map<String, String> p, String type) {
        if (!type.equals(opt(p, "type"))) {
            throw new CaError(E_PARAM, "type 无效：" + opt(p, "type"));
        }
    }

    private static Json uploadSignImg(Map<String, String> p) {
        requireType(p, "2");
        String id = req(p, "data_id");
        String img = req(p, "data_base64");
        if (!CaChecks.base64Image(img, CaSettings.getBool("image.checkType", true))) {
            throw new CaError(E_PARAM, "签名图片无效");
        }
        CaState.signImages.put(id, img.replaceAll("\\s", ""));
        return ok("上传成功");
    }

    private static Json downloadSignImg(Map<String, String> p) {
        requireType(p, "2");
        String img = CaState.signImages.get(req(p, "data_id"));
        if (img == null) {
            throw new CaError(E_NOT_FOUND, "签名图片不存在");
        }
        return ok("成功").put("data", Json.obj().put("data_id", opt(p, "data_id")).put("data_base64", img));
    }
}
