/*
 * Covers scan login and scan sign. CaScan makes a pending QR text, STShield's scanLogin or
 * scanSign handles it, and CaScan.get reads the pending entry back to see whether it was
 * completed. setUp reuses CertSignJobsTest.withCertificate, so every test starts with a
 * certificate and CertSignJobsTest.PIN. The two helpers answer the PIN dialog only when given a
 * PIN; the refusal cases pass null and still get a result code.
 */
package com.ixnetia.sts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixnetia.sts.models.CommonResult;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.testing.Host;
import com.ixnetia.testing.Touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.CaPlatform;
import stub.server.CaScan;

/** Scan to log in and scan to sign, with QR texts the CA platform stand-in makes for web pages. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = CertSignJobsTest.withCertificate();
    }

    /**
     * Given a PIN, it answers the dialog after scanLogin starts; given null, it awaits a result
     * the call sets without one.
     */
    private CommonResult scanLogin(String qr, String pin) {
        AtomicReference<CommonResult> result = new AtomicReference<>();
        STShield.getInstance().scanLogin(activity, qr, result::set);
        if (pin != null) {
            Touch.pinDialog(pin);
        }
        return Host.await(result);
    }

    private CommonResult scanSign(String qr, String pin) {
        AtomicReference<CommonResult> result = new AtomicReference<>();
        STShield.getInstance().scanSign(activity, qr, result::set);
        if (pin != null) {
            Touch.pinDialog(pin);
        }
        return Host.await(result);
    }

    @Test
    public void scanLoginCompletesTheWebLoginOnce() {
        String qr = CaScan.newScanLogin("pn-web");
        CommonResult r = scanLogin(qr, CertSignJobsTest.PIN);
        assertEquals(r.resultMsg, 1, r.resultCode);
        CaScan.Pending login = CaScan.get(qr);
        // A completed login is marked done and records this device's unique id.
        assertTrue(login.done);
        assertEquals(StsCacheUtil.getUniqueId(activity), login.uniqueId);

        // The same QR text used again is refused with E_NOT_FOUND, so a code completes only once.
        assertEquals(CaPlatform.E_NOT_FOUND, scanLogin(qr, CertSignJobsTest.PIN).resultCode);
    }

    @Test
    public void scanSignSignsTheDocumentWithTheUsersCertificate() throws Exception {
        String qr = CaScan.newScanSign("pn-web", "0", CertSignJobsTest.TEXT);
        CommonResult result = scanSign(qr, CertSignJobsTest.PIN);
        assertEquals(result.resultMsg, 1, result.resultCode);

        CaScan.Pending sign = CaScan.get(qr);
        assertTrue(sign.done);
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.getDecoder().decode(StsCacheUtil.getSignCert(activity))));
        Signature s = Signature.getInstance(cert.getSigAlgName());
        s.initVerify(cert.getPublicKey());
        s.update(CertSignJobsTest.TEXT.getBytes("UTF-8"));
        // The signature the platform stored must verify over TEXT with the public key of the
        // cached signing certificate.
        assertTrue(s.verify(Base64.getDecoder().decode(sign.signData)));

        // Refused: a code from another address, one with a part without "=", one without ut.
        String next = CaScan.newScanSign("pn-web", "0", CertSignJobsTest.TEXT);
        // Swapping the host is refused with 10512 even when a back parameter points at the SDK's
        // own base URL.
        String other = next.replace("ca.example", "scan.alpha.example") + "&back=" + StsCacheUtil.getBaseUrl(activity);
        assertEquals(10512, scanSign(other, null).resultCode);
        assertEquals(10501, scanSign(next.replace("&pn=", "&x&pn="), null).resultCode);
        assertEquals(10501, scanSign(next.replace("&ut=0", ""), null).resultCode);
        // None of the refused attempts completes the pending entry.
        assertFalse(CaScan.get(next).done);
    }

    @Test
    public void badQrTextsAreRefused() {
        String qr = CaScan.newScanLogin("pn-web");
        // Removing the pn part gives 10513.
        assertEquals(10513, scanLogin(qr.replaceAll("&pn=[^&]*", ""), null).resultCode);
        assertEquals(10512, scanLogin(qr.replace("ca.example", "scan.alpha.example"), null).resultCode);
        // With flag forced to 0 the call passes the PIN and is then refused by the platform with
        // E_PARAM.
        assertEquals(CaPlatform.E_PARAM, scanLogin(qr.replaceAll("flag=[^&]*", "flag=0"), CertSignJobsTest.PIN)
                .resultCode);
        // A wrong PIN ends with 10302, the same code as a wrong PIN in certSign.
        assertEquals(10302, scanLogin(qr, "000000").resultCode);
        String other = qr.replace("ca.example", "scan.alpha.example") + "&back=" + StsCacheUtil.getBaseUrl(activity);
        assertEquals(10512, scanLogin(other, null).resultCode);
        assertEquals(10501, scanLogin(qr.replace("&pn=", "&x&pn="), null).resultCode);
        // The flag of the code before is not taken for a code without one.
        assertEquals(10501, scanLogin(qr.replaceAll("&flag=[^&]*", ""), null).resultCode);
        assertFalse(CaScan.get(qr).done);
    }
}
