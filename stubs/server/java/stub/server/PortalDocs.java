/*
 * Stand-in for the app's backend (the portal, https://portal.example:28443/wqyd) for local runs and
 * tests: its face check (faceComparison, faceSearch) and its document signing (sealFixSign,
 * sealHwSign). The faces it has compared are kept in memory and told apart by a measure of the
 * decoded picture (an average hash and the mean colour); documents are page images drawn with
 * java.awt, carrying a red round seal and, once signed, the handwritten signature.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class PortalDocs {

    public static final String BASE = "/wqyd";
    public static final String P_FACE_COMPARISON = BASE + "/user/api/faceComparison";
    public static final String P_FACE_SEARCH = BASE + "/user/api/faceSearch";
    public static final String P_SEAL_FIX = BASE + "/project/doc2/sealFixSign";
    public static final String P_SEAL_HW = BASE + "/project/doc2/sealHwSign";

    public static final int OK = 200;
    /** Missing or malformed parameter, wrong request signature. */
    public static final int E_PARAM = 201;
    /** The face does not belong to the ID card (or the name does not). */
    public static final int E_FACE = 202;
    /** The picture or signature image cannot be decoded. */
    public static final int E_IMAGE = 203;
    /** No document fetched for the project, or the project's tokens differ. */
    public static final int E_DOC = 204;

    /** Most bits of the 64-bit average hash that may differ between two pictures of one face. */
    public static final int HASH_BITS = 10;
    /** Largest distance between the mean colours (RGB, 0-255 each) of two pictures of one face. */
    public static final double COLOUR_DISTANCE = 40;

    /** A face as compared once: who it was compared for and its measure. */
    public static class Face {
        public String userName;
        public String idCard;
        public long hash;
        public double[] colour;
    }

    /** A document of a project, as drawn for a phone. */
    public static class Doc {
        public String docType;
        public String tokens;
        public BufferedImage page;
        public boolean signed;
    }

    private static final Object LOCK = new Object();
    /** The faces by ID number (upper case). */
    public static final Map<String, Face> faces = new LinkedHashMap<String, Face>();
    /** The documents by phone + "|" + project number. */
    public static final Map<String, Doc> docs = new LinkedHashMap<String, Doc>();

    public static void reset() {
        synchronized (LOCK) {
            faces.clear();
            docs.clear();
        }
    }

    public static void register(HttpServer server) {
        new Endpoint("PORTAL", LOCK, 500, P_FACE_COMPARISON, P_FACE_SEARCH, P_SEAL_FIX, P_SEAL_HW) {
            @Override
            protected Json answer(String path, Map<String, String> p, HttpExchange ex) {
                return dispatch(path, p);
            }
        }.register(server);
    }

    private static Json dispatch(String path, Map<String, String> p) {
        // The app signs every request: MD5 of all other values joined in key order, no secret.
        if (!Forms.signature(p, "", Forms.SIGNATURE).equalsIgnoreCase(Forms.opt(p, Forms.SIGNATURE))) {
            throw new CaError(E_PARAM, "签名验证失败");
        }
        if (P_FACE_COMPARISON.equals(path)) return faceComparison(p);
        if (P_FACE_SEARCH.equals(path)) return faceSearch(p);
        if (P_SEAL_FIX.equals(path)) return sealFixSign(p);
        return sealHwSign(p);
    }

    private static String req(Map<String, String> p, String key) {
        return Forms.req(p, key, E_PARAM);
    }

    // ---- faces ----

    private static Json faceComparison(Map<String, String> p) {
        String userName = req(p, "userName");
        String idCard = req(p, "idCard").toUpperCase();
        if (!CaChecks.name(userName) || !CaChecks.idCard(idCard)) {
            throw new CaError(E_PARAM, "姓名或身份证号码格式错误");
        }
        Face face = measure(req(p, "bestImage"));
        Face known = faces.get(idCard);
        if (known != null) {
            if (!known.userName.equals(userName)) {
                throw new CaError(E_FACE, "姓名与身份证号码不符");
            }
            if (!same(known, face)) {
                throw new CaError(E_FACE, "人脸与身份证不符");
            }
            return Json.reply(OK, "人脸比对通过");
        }
        Face other = nearest(face);
        if (other != null) {
            throw new CaError(E_FACE, "人脸与身份证不符");
        }
        face.userName = userName;
        face.idCard = idCard;
        faces.put(idCard, face);
        return Json.reply(OK, "人脸比对通过");
    }

    private static Json faceSearch(Map<String, String> p) {
        Face found = nearest(measure(req(p, "bestImage")));
        if (found == null) {
            return Json.reply(OK, "未找到匹配的人脸").put("status", 0);
        }
        return Json.reply(OK, "已找到匹配的人脸").put("status", 1)
                .put("userName", found.userName).put("idCard", found.idCard);
    }

    /** The compared face closest to this one among those that count as the same face; null if none. */
    private static Face nearest(Face face) {
        Face best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Face f : faces.values()) {
            double d = colourDistance(f, face) + Long.bitCount(f.hash ^ face.hash);
            if (same(f, face) && d < bestDistance) {
                best = f;
                bestDistance = d;
            }
        }
        return best;
    }

    private static boolean same(Face a, Face b) {
        return Long.bitCount(a.hash ^ b.hash) <= HASH_BITS && colourDistance(a, b) <= COLOUR_DISTANCE;
    }

    private static double colourDistance(Face a, Face b) {
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            sum += (a.colour[i] - b.colour[i]) * (a.colour[i] - b.colour[i]);
        }
        return Math.sqrt(sum);
    }

    /** Decodes the base64 picture and measures it: mean colour and 8x8 average hash of its grey levels. */
    public static Face measure(String base64) {
        BufferedImage img = decode(base64);
        if (img == null) {
            throw new CaError(E_IMAGE, "人脸图片无法解析");
        }
        int w = img.getWidth();
        int h = img.getHeight();
        double[] colour = new double[3];
        double[] cells = new double[64];
        int[] counts = new int[64];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = img.getRGB(x, y);
                int r = (rgb >> 16) & 0xFF;
                int g = (rgb >> 8) & 0xFF;
                int b = rgb & 0xFF;
                colour[0] += r;
                colour[1] += g;
                colour[2] += b;
                int cell = (y * 8 / h) * 8 + x * 8 / w;
                cells[cell] += 0.299 * r + 0.587 * g + 0.114 * b;
                counts[cell]++;
            }
        }
        double mean = 0;
        for (int i = 0; i < 64; i++) {
            cells[i] /= Math.max(1, counts[i]);
            mean += cells[i] / 64;
        }
        long hash = 0;
        for (int i = 0; i < 64; i++) {
            if (cells[i] >= mean) {
                hash |= 1L << i;
            }
        }
        Face face = new Face();
        face.hash = hash;
        face.colour = new double[]{colour[0] / (w * h), colour[1] / (w * h), colour[2] / (w * h)};
        return face;
    }

    private static BufferedImage decode(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    // ---- documents ----

    public static final int PAGE_W = 595;
    public static final int PAGE_H = 842;
    public static final Color SEAL_RED = new Color(0xD0, 0x10, 0x10);

    private static Json sealFixSign(Map<String, String> p) {
        String phone = req(p, "phone");
        String docType = req(p, "docType");
        String projectNo = req(p, "projectNo");
        String tokens = req(p, "tokens");
        req(p, "phoneInfo");
        CaChecks.requirePhone(phone, E_PARAM);
        String key = phone + "|" + projectNo;
        Doc doc = docs.get(key);
        if (doc == null || !doc.tokens.equals(tokens) || !doc.docType.equals(docType)) {
            doc = new Doc();
            doc.docType = docType;
            doc.tokens = tokens;
            doc.page = drawDocument(docType, projectNo, phone);
            docs.put(key, doc);
        }
        return Json.reply(OK, "获取成功").put("docBase64", png(doc.page));
    }

    private static Json sealHwSign(Map<String, String> p) {
        String phone = req(p, "phone");
        String projectNo = req(p, "projectNo");
        String tokens = req(p, "tokens");
        String docType = req(p, "docType");
        String signImg = req(p, "signImg");
        req(p, "phoneInfo");
        Doc doc = docs.get(phone + "|" + projectNo);
        if (doc == null || !doc.docType.equals(docType)) {
            throw new CaError(E_DOC, "请先获取文件");
        }
        if (!doc.tokens.equals(tokens)) {
            throw new CaError(E_DOC, "令牌与文件不符");
        }
        if (doc.signed) {
            throw new CaError(E_DOC, "文件已签署");
        }
        BufferedImage signature = decode(signImg);
        if (signature == null) {
            throw new CaError(E_IMAGE, "签名图片无法解析");
        }
        drawSignature(doc.page, signature, phone);
        doc.signed = true;
        return Json.reply(OK, "签署成功").put("docBase64", png(doc.page));
    }

    /** Where the handwritten signature goes: x, y, width, height. */
    public static final int[] SIGN_BOX = {60, 640, 240, 120};
    /** Centre and radius of the seal. */
    public static final int[] SEAL = {430, 700, 70};

    public static BufferedImage drawDocument(String docType, String projectNo, String phone) {
        BufferedImage page = new BufferedImage(PAGE_W, PAGE_H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, PAGE_W, PAGE_H);
        g.setColor(Color.BLACK);
        text(g, docType, 24, PAGE_W / 2 - 12 * docType.length(), 80);
        text(g, "项目编号：" + projectNo, 14, 60, 130);
        text(g, "签署手机：" + phone, 14, 60, 155);
        // the body: grey lines standing for the text of the document
        g.setColor(new Color(0xB0, 0xB0, 0xB0));
        for (int i = 0; i < 16; i++) {
            int len = i % 5 == 4 ? 260 : 475;
            g.fillRect(60, 190 + i * 26, len, 8);
        }
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{4f, 4f}, 0f));
        g.drawRect(SIGN_BOX[0], SIGN_BOX[1], SIGN_BOX[2], SIGN_BOX[3]);
        text(g, "签名：", 14, SIGN_BOX[0], SIGN_BOX[1] - 8);
        drawSeal(g, SEAL[0], SEAL[1], SEAL[2]);
        g.dispose();
        return page;
    }

    /** A red round seal: double ring, five-pointed star, and the seal's words. */
    public static void drawSeal(Graphics2D g, int cx, int cy, int r) {
        g.setColor(SEAL_RED);
        g.setStroke(new BasicStroke(5f));
        g.drawOval(cx - r, cy - r, 2 * r, 2 * r);
        g.setStroke(new BasicStroke(1.5f));
        g.drawOval(cx - r + 7, cy - r + 7, 2 * r - 14, 2 * r - 14);
        Path2D star = new Path2D.Double();
        double outer = r * 0.32;
        double inner = outer * 0.382;
        for (int i = 0; i < 10; i++) {
            double a = -Math.PI / 2 + i * Math.PI / 5;
            double rr = i % 2 == 0 ? outer : inner;
            double x = cx + rr * Math.cos(a);
            double y = cy + rr * Math.sin(a);
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.closePath();
        g.fill(star);
        text(g, "电子签章专用", 11, cx - 33, cy + (int) (r * 0.62));
    }

    /** Puts the signature's strokes into the signature box (scaled to fit) and notes who signed when. */
    public static void drawSignature(BufferedImage page, BufferedImage signature, String phone) {
        Graphics2D g = page.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        double scale = Math.min((double) SIGN_BOX[2] / signature.getWidth(), (double) SIGN_BOX[3] / signature.getHeight());
        int w = (int) Math.round(signature.getWidth() * scale);
        int h = (int) Math.round(signature.getHeight() * scale);
        g.setComposite(AlphaComposite.SrcOver);
        g.drawImage(signature, SIGN_BOX[0] + (SIGN_BOX[2] - w) / 2, SIGN_BOX[1] + (SIGN_BOX[3] - h) / 2, w, h, null);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(2f));
        g.drawLine(SIGN_BOX[0], SIGN_BOX[1] + SIGN_BOX[3] + 4, SIGN_BOX[0] + SIGN_BOX[2], SIGN_BOX[1] + SIGN_BOX[3] + 4);
        text(g, phone + " 签署于 " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), 11,
                SIGN_BOX[0], SIGN_BOX[1] + SIGN_BOX[3] + 22);
        g.dispose();
    }

    /** Writes text where the machine has fonts; a machine without any still gets the drawing. */
    private static void text(Graphics2D g, String s, int size, int x, int y) {
        try {
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, size));
            g.drawString(s, x, y);
        } catch (RuntimeException | Error noFonts) {
            StubServer.log("PORTAL: no font to write \"" + s + "\": " + noFonts);
        }
    }

    private static String png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
