/*
 * CA platform stand-in for local runs and tests: the format checks its real-name endpoints apply
 * (resident ID number, bank card, mobile number, unified social credit code, base64 image).
 */
package stub.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

public class CaChecks {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    /** 18-character resident ID number: 17 digits, a valid birth date, and the ISO 7064 check character. */
    public static boolean idCard(String id) {
        if (id == null || !id.matches("[1-9]\\d{16}[0-9Xx]")) {
            return false;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        try {
            Date birth = f.parse(id.substring(6, 14));
            if (birth.after(new Date()) || Integer.parseInt(id.substring(6, 10)) < 1900) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK.charAt(sum % 11);
    }

    /** Bank card number: 12 to 19 digits passing the Luhn check. */
    public static boolean bankCard(String card) {
        if (card == null || !card.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean dbl = false;
        for (int i = card.length() - 1; i >= 0; i--) {
            int d = card.charAt(i) - '0';
            if (dbl) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    /** Mainland mobile number: 11 digits starting with 1. */
    public static boolean phone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** Refuses a phone number that is not a mainland mobile number, with the given code. */
    public static void requirePhone(String phone, int code) {
        if (!phone(phone)) {
            throw new CaError(code, "手机号码格式错误");
        }
    }

    private static final String USCC_CHARS = "0123456789ABCDEFGHJKLMNPQRTUWXY";
    private static final int[] USCC_WEIGHTS = {1, 3, 9, 27, 19, 26, 16, 17, 20, 29, 25, 13, 8, 24, 10, 30, 28};

    /** Unified social credit code (GB 32100): 18 characters with its check character. */
    public static boolean uscc(String code) {
        if (code == null || code.length() != 18) {
            return false;
        }
        String c = code.toUpperCase();
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            int v = USCC_CHARS.indexOf(c.charAt(i));
            if (v < 0) {
                return false;
            }
            sum += v * USCC_WEIGHTS[i];
        }
        int check = (31 - sum % 31) % 31;
        return c.charAt(17) == USCC_CHARS.charAt(check);
    }

    /** A person's or company's name: not blank, at most 100 characters. */
    public static boolean name(String name) {
        return name != null && !name.trim().isEmpty() && name.trim().length() <= 100;
    }

    /**
     * Base64 that decodes to an image. With {@code checkType} the bytes must start like a JPEG,
     * PNG, GIF, BMP or WebP file; without it any non-empty decodable payload passes.
     */
    public static boolean base64Image(String b64, boolean checkType) {
        if (b64 == null || b64.trim().isEmpty()) {
            return false;
        }
        String s = b64.trim();
        int comma = s.indexOf("base64,");
        if (s.startsWith("data:") && comma > 0) {
            s = s.substring(comma + 7);
        }
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (img.length < 8) {
            return false;
        }
        if (!checkType) {
            return true;
        }
        int b0 = img[0] & 0xFF;
        int b1 = img[1] & 0xFF;
        int b2 = img[2] & 0xFF;
        int b3 = img[3] & 0xFF;
        boolean jpeg = b0 == 0xFF && b1 == 0xD8;
        boolean png = b0 == 0x89 && b1 == 'P' && b2 == 'N' && b3 == 'G';
        boolean gif = b0 == 'G' && b1 == 'I' && b2 == 'F';
        boolean bmp = b0 == 'B' && b1 == 'M';
        boolean webp = b0 == 'R' && b1 == 'I' && b2 == 'F' && b3 == 'F' && img.length > 12
                && img[8] == 'W' && img[9] == 'E' && img[10] == 'B' && img[11] == 'P';
        return jpeg || png || gif || bmp || webp;
    }
}
