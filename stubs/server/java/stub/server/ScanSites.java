/*
 * Stand-in for the web sites whose QR codes the app scans (http://scan.alpha.example:28080 and
 * http://scan.beta.example:28080, both served by the one stand-in server and told apart by the
 * Host header). A site makes a pending login, signature or seal and shows its QR text; the app
 * answers with step 1 (the data to sign, seal and sign only) and step 2 (the signature, checked
 * against a certificate of the CA platform stand-in), which completes the pending item.
 */
package stub.server;

import static stub.server.Forms.opt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class ScanSites {

    /** The two sites the app accepts QR codes from, by short name. */
    public static final Map<String, String> SITES = new TreeMap<String, String>();

    static {
        SITES.put("alpha", "scan.alpha.example:28080");
        SITES.put("beta", "scan.beta.example:28080");
    }

    /** QR link of a login (type 2): step 2 goes here. */
    public static final String LOGIN_PATH = "/scan/login";
    /** QR link of a seal or signature (types 1, 3, 4, 5): step 1 goes here. */
    public static final String SIGN_PATH = "/scan/sign";
    /** Step 2 of a seal or signature (the putSignDataUrl answered by step 1). */
    public static final String UPLOAD_PATH = "/scan/sign/upload";
    /** GET: makes a pending item from the query (type, pn, flag) and answers its QR text. */
    public static final String NEW_PATH = "/scan/new";

    /** The grade a site requires for a seal or signature unless the item says otherwise. */
    public static final int SENIOR = 3;

    /** qcid → pending item. */
    public static final Map<String, Pending> pending = new ConcurrentHashMap<String, Pending>();
    /** phone → grade, as the sites know their users; tests fill it (see {@link #grade}). */
    public static final Map<String, Integer> grades = new ConcurrentHashMap<String, Integer>();

    public static class Pending {
        public String qcid;
        public String site;
        public String type;
        public String pn;
        /** "2" stored signature image, "3" handwriting, null or other: certificate only. */
        public String flag;
        public int requiredGrade = SENIOR;
        /** The original the app signs: the qcid for a login, else the document (text for type 3, base64 else). */
        public String data;
        public String dataType;
        /** "pending", "requested" (step 1 answered) or "done". */
        public String status = "pending";
        public String requestedBy;
        public String signImg = "";
        public String signedBy;
        public String signCert;
        public String signData;

        public boolean login() {
            return "2".equals(type);
        }

        public String url() {
            return "http://" + SITES.get(site) + (login() ? LOGIN_PATH : SIGN_PATH);
        }

        /** The text the site's QR code holds. */
        public String qrText() {
            return url() + "?type=" + type + "&pn=" + pn + "&qcid=" + qcid + (flag == null ? "" : "&flag=" + flag);
        }
    }

    /**
     * A new pending item on site "alpha" or "beta": type 2 logs in, 1 and 4 seal, 3 and 5 sign;
     * flag may be null. Its {@link Pending#qrText()} is what the site shows.
     */
    public static Pending create(String site, String type, String pn, String flag) {
        if (!SITES.containsKey(site) || !type.matches("[1-5]")) {
            throw new IllegalArgumentException("site alpha|beta, type 1..5");
        }
        Pending item = new Pending();
        item.qcid = CaState.newId();
        item.site = site;
        item.type = type;
        item.pn = pn;
        item.flag = flag;
        if (item.login()) {
            item.data = item.qcid;
            item.dataType = "3";
        } else {
            String doc = "文件 " + item.qcid + "，项目 " + pn + "，生成于 " + System.currentTimeMillis();
            item.dataType = "3".equals(type) ? "3" : "4";
            item.data = "3".equals(type) ? doc
                    : Base64.getEncoder().encodeToString(doc.getBytes(StandardCharsets.UTF_8));
        }
        pending.put(item.qcid, item);
        StubServer.log("scan site " + site + ": pending " + item.qrText());
        return item;
    }

    /** The user's grade: as set in {@link #grades}, else 3 with a live CA certificate for the phone, else 1. */
    public static int grade(String phone) {
        Integer set = grades.get(phone);
        if (set != null) {
            return set;
        }
        return CaState.findByPhone(phone, null).isEmpty() ? 1 : SENIOR;
    }

    public static void reset() {
        pending.clear();
        grades.clear();
    }

    public static void register(HttpServer server) {
        server.createContext("/scan/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String site = null;
        for (Map.Entry<String, String> e : SITES.entrySet()) {
            if (e.getValue().equalsIgnoreCase(host)) {
                site = e.getKey();
            }
        }
        String body = Forms.readBody(ex);
        TreeMap<String, String> p = Forms.parse(body);
        String reply;
        if (site == null) {
            reply = Json.reply(404, "未知站点：" + host).toString();
        } else if (NEW_PATH.equals(path)) {
            TreeMap<String, String> q = Forms.parse(ex.getRequestURI().getRawQuery());
            String type = q.containsKey("type") ? q.get("type") : "2";
            reply = create(site, type, q.containsKey("pn") ? q.get("pn") : "demo", q.get("flag")).qrText() + "\n";
        } else {
            Json json;
            synchronized (pending) {
                json = answer(site, path, p);
            }
            reply = json.toString();
            StubServer.log("scan site " + site + " " + path + " qcid=" + p.get("qcid") + " phone=" + p.get("phone")
                    + " -> " + json.get("rtnCode") + " " + json.get("rtnMsg"));
        }
        Endpoint.send(ex, 200, reply.startsWith("{") ? Endpoint.JSON : "text/plain;charset=UTF-8",
                reply.getBytes(StandardCharsets.UTF_8));
    }

    private static Json answer(String site, String path, Map<String, String> p) {
        String sent = p.get(Forms.SIGNATURE);
        if (sent == null || !Forms.signature(p, "", Forms.SIGNATURE).equalsIgnoreCase(sent)) {
            return Json.reply(401, "请求签名错误");
        }
        Pending item = pending.get(opt(p, "qcid"));
        if (item == null || !item.site.equals(site) || !item.type.equals(opt(p, "type")) || !item.pn.equals(opt(p, "pn"))) {
            return Json.reply(404, "二维码无效");
        }
        if ("done".equals(item.status)) {
            return Json.reply(410, "二维码已使用");
        }
        String phone = opt(p, "phone");
        if (phone.isEmpty()) {
            return Json.reply(400, "缺少手机号");
        }
        if (SIGN_PATH.equals(path) && !item.login()) {
            return requestSign(item, phone, p);
        }
        if ((LOGIN_PATH.equals(path) && item.login()) || (UPLOAD_PATH.equals(path) && "requested".equals(item.status)
                && phone.equals(item.requestedBy))) {
            return uploadSignData(item, phone, p);
        }
        return Json.reply(400, "请求与二维码不符");
    }

    /** Step 1: the data to sign and where to put the signature, or 315 when the grade is too low. */
    private static Json requestSign(Pending item, String phone, Map<String, String> p) {
        int grade = grade(phone);
        if (grade < item.requiredGrade) {
            return Json.reply(315, "用户等级不足").put("grade", String.valueOf(grade))
                    .put("projectNo", item.pn).put("projectKindNo", item.type);
        }
        String img = opt(p, "signImg");
        boolean withImage = "2".equals(item.flag) || "3".equals(item.flag);
        if (withImage && !CaChecks.base64Image(img, true)) {
            return Json.reply(400, "缺少签名图片");
        }
        item.status = "requested";
        item.requestedBy = phone;
        item.signImg = img;
        return Json.reply(200, "请签名").put("data", item.data)
                .put("putSignDataUrl", "http://" + SITES.get(item.site) + UPLOAD_PATH);
    }

    /** Step 2: verifies signData over the item's data with signCert, then completes the item. */
    private static Json uploadSignData(Pending item, String phone, Map<String, String> p) {
        String signCert = opt(p, "signCert");
        CaState.Cert c = CaState.findBySignCert(signCert);
        X509Certificate cert = CaCrypto.cert(signCert);
        if (cert == null || !CaCrypto.issuedAndValid(cert)) {
            return Json.reply(420, "证书无效");
        }
        if (c == null || !CaState.ACTIVE.equals(c.status) || !phone.equals(c.phone)
                || !opt(p, "phone_info").equals(c.phoneInfo)) {
            return Json.reply(420, "证书与用户或设备不符");
        }
        CaState.Token t = CaState.tokens.get(opt(p, "token"));
        boolean tokenOk = t != null && t.uniqueId.equals(c.uniqueId) && t.expires > System.currentTimeMillis()
                && ("pkcache".equals(t.kind) || (t.kind.equals(item.login() ? "login" : "sign") && item.pn.equals(t.pn)));
        if (!tokenOk) {
            return Json.reply(420, "令牌无效");
        }
        if (!CaCrypto.verify(cert.getPublicKey(), CaCrypto.dataBytes(item.data, item.dataType), opt(p, "signData"))) {
            return Json.reply(420, "验签失败");
        }
        item.status = "done";
        item.signedBy = phone;
        item.signCert = signCert;
        item.signData = opt(p, "signData");
        return Json.reply(200, item.login() ? "登录成功" : "1".equals(item.type) || "4".equals(item.type) ? "盖章成功" : "签名成功");
    }

    /**
     * Starts the stand-in server (port from server.port, bind from server.bind) and prints the QR
     * text of a new item. Arguments: type [pn [flag [site]]], e.g. "2" or "1 proj-7 2 beta".
     */
    public static void main(String[] args) throws IOException {
        StubServer.main(new String[0]);
        String type = args.length > 0 ? args[0] : "2";
        String pn = args.length > 1 ? args[1] : "demo";
        String flag = args.length > 2 ? args[2] : null;
        String site = args.length > 3 ? args[3] : "alpha";
        System.out.println(create(site, type, pn, flag).qrText());
    }
}
