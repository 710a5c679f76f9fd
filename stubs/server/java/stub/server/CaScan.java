/*
 * CA platform stand-in for local runs and tests: scan to log in and scan to sign. A web page's
 * pending login or signature is shown as a QR text naming a URL on the platform (qcid, type, flag,
 * pn, and ut for a signature); the phone's SDK posts its answer to that URL with the certificate's
 * unique id and sign private key. The platform signs the page's text with that key, checks the
 * signature with the user's certificate and completes the pending request.
 */
package stub.server;

import static stub.server.Forms.opt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CaScan {

    public static final String P_SCAN_LOGIN = "/sjd/scan/login.action";
    public static final String P_SCAN_SIGN = "/sjd/scan/sign.action";
    /** The certificate type a QR text asks for: the sign certificate (STShield.CERT_TYPE_SIGNCERT). */
    public static final String TYPE_SIGN_CERT = "1";

    /** A web page's login or signature waiting for a phone. */
    public static class Pending {
        public String qcid;
        /** "login" or "sign". */
        public String kind;
        public String type = TYPE_SIGN_CERT;
        public String flag;
        public String pn;
        /** Signatures only: "1" = the PIN cache (token_time) applies. */
        public String ut = "";
        /** What gets signed: a random challenge for a login, the document text (UTF-8) for a signature. */
        public String data;
        public long expires;
        /** Filled when a phone completes it. */
        public boolean done;
        public String uniqueId;
        public String userName;
        public String signCert;
        public String signData;

        /** The text the page shows as a QR code: the platform URL with qcid, type, flag, pn (and ut). */
        public String qrText() {
            String url = CaSettings.get("ca.baseUrl", "http://ca.example:28080")
                    + ("login".equals(kind) ? P_SCAN_LOGIN : P_SCAN_SIGN);
            String text = url + "?qcid=" + qcid + "&type=" + type + "&flag=" + flag + "&pn=" + pn;
            return "sign".equals(kind) ? text + "&ut=" + ut : text;
        }
    }

    /** qcid → pending login or signature. */
    public static final Map<String, Pending> pending = new ConcurrentHashMap<String, Pending>();

    /** A pending web login for the project pn; returns the QR text the page shows. */
    public static String newScanLogin(String pn) {
        return add("login", pn, "", "login:" + CaState.newId()).qrText();
    }

    /** A pending web signature of the text for the project pn; ut "1" lets the PIN cache apply. */
    public static String newScanSign(String pn, String ut, String text) {
        return add("sign", pn, ut, text).qrText();
    }

    /** The pending request a QR text (or its qcid) names; null if unknown. */
    public static Pending get(String qrTextOrQcid) {
        String s = qrTextOrQcid;
        int at = s.indexOf("qcid=");
        if (at >= 0) {
            s = s.substring(at + 5);
            s = s.contains("&") ? s.substring(0, s.indexOf('&')) : s;
        }
        return pending.get(s);
    }

    private static Pending add(String kind, String pn, String ut, String data) {
        Pending q = new Pending();
        q.qcid = CaState.newId();
        q.kind = kind;
        q.flag = CaState.newId().substring(0, 8);
        q.pn = pn;
        q.ut = ut;
        q.data = data;
        q.expires = System.currentTimeMillis() + CaSettings.getInt("qrcode.ttlSeconds", 300) * 1000L;
        pending.put(q.qcid, q);
        StubServer.log("CA scan: pending " + kind + " " + q.qcid + " for pn " + pn);
        return q;
    }

    // ---- HTTP ----

    public static void register(HttpServer server) {
        new Endpoint("CA", CaState.LOCK, CaPlatform.E_INTERNAL, P_SCAN_LOGIN, P_SCAN_SIGN) {
            @Override
            protected Json answer(String path, Map<String, String> p, HttpExchange ex) {
                CaPlatform.checkSigned(p);
                return complete(P_SCAN_LOGIN.equals(path) ? "login" : "sign", p);
            }

            @Override
            protected String describe(Map<String, String> p) {
                return "qcid=" + opt(p, "qcid");
            }
        }.register(server);
    }

    /** The phone's answer: the QR's fields back, and the certificate that signs. */
    private static Json complete(String kind, Map<String, String> p) {
        Pending q = pending.get(CaPlatform.req(p, "qcid"));
        if (q == null || !q.kind.equals(kind) || q.done || q.expires < System.currentTimeMillis()) {
            throw new CaError(CaPlatform.E_NOT_FOUND, "二维码无效或已过期");
        }
        boolean same = q.type.equals(opt(p, "type")) && q.flag.equals(opt(p, "flag"))
                && q.pn.equals(opt(p, "pn"));
        if ("sign".equals(kind)) {
            same &= q.ut.equals(opt(p, "ut"));
        }
        if (!same) {
            throw new CaError(CaPlatform.E_PARAM, "二维码内容不符");
        }
        CaState.Cert c = CaPlatform.usable(p);
        CaPlatform.requireActive(c);
        String keyB64 = CaPlatform.req(p, "sign_private_key");
        CaPlatform.requireKey(keyB64, c.signCert, "签名私钥");
        if ("login".equals(kind) || "1".equals(q.ut)) {
            CaPlatform.tokenTime(c, opt(p, "token_time"), opt(p, "token_attach"));
        }
        byte[] data = q.data.getBytes(StandardCharsets.UTF_8);
        String signature = CaCrypto.sign(CaCrypto.privateKey(keyB64), data);
        if (!CaCrypto.verify(c.signCert.getPublicKey(), data, signature)) {
            throw new CaError(CaPlatform.E_VERIFY, "验签失败");
        }
        q.done = true;
        q.uniqueId = c.uniqueId;
        q.userName = c.userName;
        q.signCert = c.signCertB64();
        q.signData = signature;
        StubServer.log("CA scan: " + kind + " " + q.qcid + " done by " + c.userName + " (" + c.uniqueId + ")");
        return Json.reply(CaPlatform.OK, "login".equals(kind) ? "登录成功" : "签名成功");
    }

    /**
     * From the command line: starts the stand-in server (as StubServer does), prints the QR text of
     * a pending web login or signature and waits until a phone completes it. Arguments:
     * {@code login [pn]} or {@code sign [pn] [ut] [text]}.
     */
    public static void main(String[] args) throws Exception {
        String kind = args.length > 0 ? args[0] : "login";
        String pn = args.length > 1 ? args[1] : "demo";
        StubServer.start(Integer.parseInt(CaSettings.get("server.port", "28080")));
        String qr = "sign".equals(kind) ? newScanSign(pn, args.length > 2 ? args[2] : "0",
                args.length > 3 ? args[3] : "scan sign demo") : newScanLogin(pn);
        System.out.println("QR text: " + qr);
        Pending q = get(qr);
        while (!q.done) {
            Thread.sleep(500);
        }
        System.out.println(kind + " done by " + q.userName + " (" + q.uniqueId + "), signature " + q.signData);
        System.exit(0);
    }
}
