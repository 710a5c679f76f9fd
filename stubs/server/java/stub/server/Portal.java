/*
 * Portal stand-in (the app's own backend, https://portal.example:28443/wqyd/...) for local runs and
 * tests: accounts logged in by SMS code or with a certificate the CA platform stand-in issued, one
 * device at a time; user info and grades (grade 3 from a submitted certificate); phone changes;
 * the version check with the packages and patches it offers; the user-agreement page. Requests
 * must carry the app's MD5 signature (as DeviceUtils.getSignature makes it) for a known appKey.
 * Settings: stubs/server/portal-settings.properties; all state is in memory (PortalState).
 */
package stub.server;

import static stub.server.Forms.opt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Portal {

    // ---- reply codes (rtnCode) ----
    public static final int OK = 200;
    /** The client already has the newest version. */
    public static final int UP_TO_DATE = 201;
    /** An update the client must install. */
    public static final int FORCED = 365;
    public static final int E_PARAM = 400;
    /** The certificate's identity completed grade 3 on another device (resend with agree=agree). */
    public static final int E_OTHER_DEVICE_VERIFIED = 401;
    /** SMS code wrong, used or expired. */
    public static final int E_CODE = 402;
    /** Not logged in (never, logged out, or the server forgot): the app logs out. */
    public static final int E_NOT_LOGGED_IN = 403;
    /** Wrong request signature or unknown appKey. */
    public static final int E_SIGN = 405;
    /** The new phone number of a change belongs to another account. */
    public static final int E_PHONE_TAKEN = 410;
    /** The account is logged in on another device: the app logs out. */
    public static final int E_LOGGED_IN_ELSEWHERE = 411;
    /** The certificate is not one the CA platform issued, not current, revoked, or does not fit. */
    public static final int E_CERT = 440;
    public static final int E_INTERNAL = 500;

    public static final String P_VERSION = "/wqyd/appVersion/getAppVersion";
    public static final String P_CACHE_TOKEN = "/wqyd/user/api/cacheToken";
    public static final String P_CERT_LOGIN = "/wqyd/user/api/certLogin";
    public static final String P_REGISTER = "/wqyd/user/api/register";
    public static final String P_LOGOUT = "/wqyd/user/api/logout";
    public static final String P_MODIFY = "/wqyd/user/api/modify";
    public static final String P_THREE_GRADE = "/wqyd/user/api/threeGrade";
    public static final String P_INFO = "/wqyd/user/api/info";
    public static final String P_SMS = "/wqyd/msg/api/smsSend";
    public static final String P_AGREEMENT = "/wqyd/static/docs/UserAgreementPrivacyStatement.html";

    private static final String[] PATHS = {P_VERSION, P_CACHE_TOKEN, P_CERT_LOGIN, P_REGISTER, P_LOGOUT, P_MODIFY,
            P_THREE_GRADE, P_INFO, P_SMS};

    private static final Pattern PATCH_NAME = Pattern.compile("axdcloudu_android_(\\d+)\\.patch");

    // ---- hooks for tests ----

    /** Clears all accounts and codes and re-reads the settings. */
    public static void reset() {
        synchronized (PortalState.LOCK) {
            PortalState.clear();
            PortalSettings.load();
        }
    }

    /** The SMS code last sent to the phone and not yet used; null if none. */
    public static String lastSmsCode(String phone) {
        PortalState.Sms s = PortalState.sms.get(phone);
        return s == null ? null : s.code;
    }

    // ---- HTTP plumbing ----

    public static void register(HttpServer server) {
        PortalApks.prepare();
        new Endpoint("portal", PortalState.LOCK, E_INTERNAL, PATHS) {
            @Override
            protected Json answer(String path, Map<String, String> p, HttpExchange ex) {
                return serves(path) ? dispatch(path, p, ex) : null;
            }

            @Override
            protected boolean hidden(String k) {
                return super.hidden(k) || k.startsWith("equipment") || k.startsWith("registrationId")
                        || k.equals("carrier") || k.equals("appKey");
            }
        }.register(server);
        server.createContext(P_AGREEMENT, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] page = PortalSettings.read(PortalSettings.get("agreement.file", "portal-agreement.html"));
                file(exchange, page, "text/html;charset=UTF-8");
            }
        });
        server.createContext(PortalSettings.get("app.apkPath", "/wqyd/download/android/axdcloudu_android.apk"),
                new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        file(exchange, PortalApks.newest(), "application/vnd.android.package-archive");
                    }
                });
        server.createContext(PortalSettings.get("app.patchPath", "/wqyd/download/android/patch/"), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Matcher m = PATCH_NAME.matcher(path.substring(path.lastIndexOf('/') + 1));
                boolean offered = m.matches() && PortalApks.patchOffered(Integer.parseInt(m.group(1)));
                file(exchange, offered ? PortalApks.patch(Integer.parseInt(m.group(1))) : null, "application/octet-stream");
            }
        });
    }

    /** Answers a GET with the bytes, or 404 when there are none. */
    private static void file(HttpExchange ex, byte[] body, String type) throws IOException {
        StubServer.log("portal " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> "
                + (body == null ? "404" : "200 " + body.length + " bytes"));
        if (body == null) {
            Endpoint.send(ex, 404, null, "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            Endpoint.send(ex, 200, type, body);
        }
    }

    private static Json dispatch(String path, Map<String, String> p, HttpExchange ex) {
        String bad = Forms.checkSignature(p, PortalSettings.appKeys(), "appKey");
        if (bad != null) {
            throw new CaError(E_SIGN, bad);
        }
        if (P_VERSION.equals(path)) return getAppVersion(p, ex);
        if (P_SMS.equals(path)) return smsSend(p);
        if (P_REGISTER.equals(path)) return register(p);
        if (P_CERT_LOGIN.equals(path)) return certLogin(p);
        if (P_INFO.equals(path)) return info(p);
        if (P_LOGOUT.equals(path)) return logout(p);
        if (P_MODIFY.equals(path)) return modify(p);
        if (P_THREE_GRADE.equals(path)) return threeGrade(p);
        return cacheToken(p);
    }

    // ---- helpers, also for other portal endpoints ----

    public static String req(Map<String, String> p, String key) {
        return Forms.req(p, key, E_PARAM);
    }

    /**
     * The account of the request's phone when it is logged in on the calling device
     * (equipmentId); otherwise 403 (not logged in) or 411 (logged in on another device).
     */
    public static PortalState.User session(Map<String, String> p) {
        PortalState.User u = PortalState.users.get(opt(p, "phone"));
        if (u == null || u.equipmentId == null) {
            throw new CaError(E_NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        if (!u.equipmentId.equals(opt(p, "equipmentId"))) {
            throw new CaError(E_LOGGED_IN_ELSEWHERE, "您的账号已在其他设备登录");
        }
        return u;
    }

    /**
     * A sign certificate (base64 DER) that the CA platform stand-in issued, now valid, and neither
     * revoked nor frozen there; otherwise 440.
     */
    public static X509Certificate issuedCert(String signCertB64) {
        X509Certificate cert = CaCrypto.cert(signCertB64);
        if (cert == null) {
            throw new CaError(E_CERT, "证书格式错误");
        }
        if (!CaCrypto.issuedAndValid(cert)) {
            throw new CaError(E_CERT, "证书不是本平台签发或不在有效期内");
        }
        CaState.Cert record = CaState.findBySignCert(signCertB64);
        if (record == null || CaState.REVOKED.equals(record.status)) {
            throw new CaError(E_CERT, "证书已注销");
        }
        if (CaState.FROZEN.equals(record.status)) {
            throw new CaError(E_CERT, "证书已冻结");
        }
        return cert;
    }

    /** A subject field of the certificate (CN name, SERIALNUMBER ID number, ST phone), "" if absent. */
    public static String subject(X509Certificate cert, ASN1ObjectIdentifier field) {
        RDN[] rdns = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).getRDNs(field);
        return rdns.length == 0 ? "" : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    private static void useSms(String phone, String code) {
        PortalState.Sms s = PortalState.sms.get(phone);
        if (s == null || s.expires < System.currentTimeMillis() || !s.code.equals(code)) {
            throw new CaError(E_CODE, "验证码错误或已过期");
        }
        PortalState.sms.remove(phone);
    }

    private static String phone(Map<String, String> p, String key) {
        String phone = req(p, key);
        CaChecks.requirePhone(phone, E_PARAM);
        return phone;
    }

    /** Logs the account in on the calling device, which logs out any other device. */
    private static Json logIn(String phone, Map<String, String> p) {
        PortalState.User u = PortalState.user(phone);
        u.equipmentId = req(p, "equipmentId");
        u.registrationId = opt(p, "registrationId");
        u.registrationIdXm = opt(p, "registrationId_xm");
        return Json.reply(OK, "登录成功");
    }

    // ---- endpoints ----

    private static Json smsSend(Map<String, String> p) {
        String phone = phone(p, "phone");
        req(p, "msgType");
        PortalState.Sms s = new PortalState.Sms();
        s.code = CaCrypto.smsCode();
        s.expires = System.currentTimeMillis() + PortalSettings.getInt("sms.ttlSeconds", 300) * 1000L;
        PortalState.sms.put(phone, s);
        StubServer.log("portal SMS to " + phone + ": code " + s.code);
        return Json.reply(OK, "验证码已发送");
    }

    private static Json register(Map<String, String> p) {
        String phone = phone(p, "phone");
        useSms(phone, req(p, "verifyCode"));
        return logIn(phone, p);
    }

    private static Json certLogin(Map<String, String> p) {
        String phone = phone(p, "phone");
        String data = req(p, "data");
        X509Certificate cert = issuedCert(req(p, "signCert"));
        if (!CaCrypto.verify(cert.getPublicKey(), data.getBytes(StandardCharsets.UTF_8), req(p, "signData"))) {
            throw new CaError(E_CERT, "签名验证失败");
        }
        if (!data.equals(phone) || !phone.equals(subject(cert, BCStyle.ST))) {
            throw new CaError(E_CERT, "证书与登录手机号不符");
        }
        PortalState.User known = PortalState.users.get(phone);
        if (known != null && !known.idCard.isEmpty() && !known.idCard.equalsIgnoreCase(subject(cert, BCStyle.SERIALNUMBER))) {
            throw new CaError(E_CERT, "证书与账号的实名信息不符");
        }
        return logIn(phone, p);
    }

    private static Json info(Map<String, String> p) {
        PortalState.User u = session(p);
        return Json.reply(OK, "查询成功").put("userInfo",
                Json.obj().put("idCard", u.idCard).put("userName", u.userName).put("grade", u.grade));
    }

    private static Json logout(Map<String, String> p) {
        session(p).equipmentId = null;
        return Json.reply(OK, "已退出登录");
    }

    private static Json modify(Map<String, String> p) {
        PortalState.User u = session(p);
        String newPhone = phone(p, "phone2");
        if (newPhone.equals(u.phone)) {
            throw new CaError(E_PARAM, "新手机号码与原手机号码相同");
        }
        if (PortalState.users.containsKey(newPhone)) {
            throw new CaError(E_PHONE_TAKEN, "该手机号码已注册");
        }
        useSms(newPhone, req(p, "verifyCode"));
        PortalState.users.remove(u.phone);
        u.phone = newPhone;
        PortalState.users.put(newPhone, u);
        return Json.reply(OK, "手机号码修改成功");
    }

    /**
     * Grade 3 from a certificate: the identity is the certificate's name (CN) and ID number
     * (SERIALNUMBER). An identity verified on another device needs agree=agree; that device's
     * account then drops back to grade 2.
     */
    private static Json threeGrade(Map<String, String> p) {
        PortalState.User u = session(p);
        X509Certificate cert = issuedCert(req(p, "signCert"));
        String idCard = subject(cert, BCStyle.SERIALNUMBER);
        String name = subject(cert, BCStyle.CN);
        if (idCard.isEmpty() || !u.phone.equals(subject(cert, BCStyle.ST))) {
            throw new CaError(E_CERT, "证书与账号不符");
        }
        if (!u.idCard.isEmpty() && !u.idCard.equalsIgnoreCase(idCard)) {
            throw new CaError(E_CERT, "证书与账号的实名信息不符");
        }
        String device = req(p, "equipmentId");
        String verifiedOn = PortalState.verifiedOn.get(idCard);
        if (verifiedOn != null && !verifiedOn.equals(device) && !"agree".equals(opt(p, "agree"))) {
            throw new CaError(E_OTHER_DEVICE_VERIFIED, "该身份已在其他设备完成实名认证");
        }
        for (PortalState.User other : PortalState.users.values()) {
            if (other != u && other.grade == 3 && other.idCard.equalsIgnoreCase(idCard)) {
                other.grade = 2;
            }
        }
        PortalState.verifiedOn.put(idCard, device);
        u.idCard = idCard;
        u.userName = name;
        u.grade = 3;
        return Json.reply(OK, "实名认证成功");
    }

    private static Json cacheToken(Map<String, String> p) {
        PortalState.User u = session(p);
        u.token = opt(p, "token");
        u.tokenTime = opt(p, "token_time");
        return Json.reply(OK, "缓存成功");
    }

    /**
     * 201 when the client's version is the newest; otherwise the newest package (200, or 365 when
     * the client is older than app.minVersion), with a patch when one is offered from the
     * client's version. A phone, when sent, must be logged in on the calling device.
     */
    private static Json getAppVersion(Map<String, String> p, HttpExchange ex) {
        int client;
        try {
            client = Integer.parseInt(req(p, "version"));
        } catch (NumberFormatException e) {
            throw new CaError(E_PARAM, "version 无效");
        }
        if (!opt(p, "phone").isEmpty()) {
            session(p);
        }
        if (client >= PortalSettings.getInt("app.latestVersion", client)) {
            return Json.reply(UP_TO_DATE, "已是最新版本");
        }
        boolean forced = client < PortalSettings.getInt("app.minVersion", 0);
        byte[] apk = PortalApks.newest();
        Json reply = Json.reply(forced ? FORCED : OK, forced ? "当前版本已停用，请更新" : "发现新版本")
                .put("versionName", PortalSettings.get("app.latestVersionName", ""))
                .put("time", PortalSettings.get("app.releaseTime", ""))
                .put("fileSize", apk.length)
                .put("md5Hash", Forms.md5Hex(apk))
                .put("content", PortalSettings.get("app.content", "").split("\\|"));
        if (!PortalApks.patchOffered(client)) {
            return reply.put("updateType", 1);
        }
        byte[] old = PortalApks.apk(client);
        byte[] patch = PortalApks.patch(client);
        String host = ex.getRequestHeaders().getFirst("Host");
        return reply.put("updateType", 2).put("patchInfo", Json.obj()
                .put("version", client)
                .put("fileSize", old.length)
                .put("md5Hash", Forms.md5Hex(old))
                .put("patchURL", "https://" + host + PortalSettings.get("app.patchPath", "/wqyd/download/android/patch/")
                        + "axdcloudu_android_" + client + ".patch")
                .put("hash", Forms.md5Hex(patch))
                .put("size", patch.length));
    }
}
