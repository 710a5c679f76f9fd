/*
 * Runs each signing job STShield offers (sign, login, seal, encrypt, decrypt, verify) against a
 * fresh activity that already holds a certificate applied for with PIN. withCertificate does that
 * start-up and is also used by ScanJobsTest. The sign helper starts certSign on TEXT, answers the
 * PIN dialog unless given null, and returns what await yields. Several tests first set
 * CaPlatform.policy entries or change the certificate's status, then check result codes, tokens
 * and signatures.
 */
package com.ixnetia.sts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixnetia.sts.models.CertDecryptResult;
import com.ixnetia.sts.models.CertEncryptResult;
import com.ixnetia.sts.models.CertLoginResult;
import com.ixnetia.sts.models.CertSealResult;
import com.ixnetia.sts.models.CertSignResult;
import com.ixnetia.sts.models.CommonResult;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.view.StsResetApplyActivity;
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

/** The SDK's signing jobs through STShield, against the CA platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CertSignJobsTest {

    /**
     * Used both to apply for the certificate and to answer each PIN dialog; package-private so
     * ScanJobsTest can reuse it.
     */
    static final String PIN = "135790";
    /**
     * Holds non-ASCII characters, and verification hashes it as UTF-8 bytes, so the encoding has
     * to match on both sides.
     */
    static final String TEXT = "合同 No.7: 付款 1000 元";

    private Activity activity;

    @Before
    public void setUp() {
        activity = withCertificate();
    }

    /** A fresh Activity with the SDK set up and a personal certificate applied for with PIN. */
    static Activity withCertificate() {
        Activity activity = Caller.start();
        Caller.applyWithPin(activity, PIN);
        return activity;
    }

    private CertSignResult sign(String pin) {
        AtomicReference<CertSignResult> signed = new AtomicReference<>();
        STShield.getInstance().certSign(activity, TEXT, STShield.DATA_TYPE_ORIGINAL, "pn-1", signed::set);
        // null skips the dialog, for cases where the call is expected to end without any PIN
        // entry.
        if (pin != null) {
            Touch.pinDialog(pin);
        }
        return Host.await(signed);
    }

    @Test
    public void signsAfterThePinWithTheUsersKey() throws Exception {
        CertSignResult r = sign(PIN);
        assertEquals(r.resultMsg, 1, r.resultCode);
        assertEquals(StsCacheUtil.getSignCert(activity), r.signCert);
        assertFalse(r.token.isEmpty());
        // The plain Base64 decoder is used, so signCert and signData must come without line
        // breaks.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(r.signCert)));
        // The certificate's own signature algorithm is used to check the signature, which must
        // then verify over TEXT with the user's public key.
        Signature s = Signature.getInstance(cert.getSigAlgName());
        s.initVerify(cert.getPublicKey());
        s.update(TEXT.getBytes("UTF-8"));
        assertTrue(s.verify(Base64.getDecoder().decode(r.signData)));
    }

    @Test
    public void wrongPinAndCancelEndTheSigning() {
        // One wrong digit gives 10302; typing "x" gives 10303 instead.
        assertEquals(10302, sign("135791").resultCode);
        assertEquals(10303, sign("x").resultCode);
    }

    @Test
    public void cacheTimeDialogStartsThePinCacheThatLaterSigningUses() {
        // With these two policy entries the PIN is followed by a cache-time dialog, which is
        // confirmed here with OK.
        CaPlatform.policy.put("kii", "1");
        CaPlatform.policy.put("ksit", "auto");
        AtomicReference<CertSignResult> first = new AtomicReference<>();
        STShield.getInstance().certSign(activity, TEXT, STShield.DATA_TYPE_ORIGINAL, "pn-1", first::set);
        Touch.pinDialog(PIN);
        Host.dialogWith(R.id.tv_dialog_ok).findViewById(R.id.tv_dialog_ok).performClick();
        Host.await(first);
        assertEquals(first.get().resultMsg, 1, first.get().resultCode);

        // The platform now reports time left on the cache: signing goes on with no PIN and no
        // dialog (a dialog would leave the result unset) and answers the cache's token.
        CertSignResult second = sign(null);
        assertEquals(1, second.resultCode);
        assertEquals(first.get().token, second.token);
    }

    @Test
    public void certificateLoginSignsTheLoginText() {
        AtomicReference<CertLoginResult> login = new AtomicReference<>();
        STShield.getInstance().certLogin(activity, "login-challenge-42", STShield.DATA_TYPE_ORIGINAL, "pn-1", login::set);
        Touch.pinDialog(PIN);
        Host.await(login);
        assertEquals(login.get().resultMsg, 1, login.get().resultCode);
        assertEquals(StsCacheUtil.getSignCert(activity), login.get().signCert);
        assertFalse(login.get().signData.isEmpty());
    }

    @Test
    public void sealAnswersATokenForTheCertificate() {
        AtomicReference<CertSealResult> seal = new AtomicReference<>();
        STShield.getInstance().certSeal(activity, "pn-1", seal::set);
        Touch.pinDialog(PIN);
        Host.await(seal);
        assertEquals(seal.get().resultMsg, 1, seal.get().resultCode);
        assertFalse(seal.get().token.isEmpty());
    }

    @Test
    public void encryptThenDecryptGivesTheTextBack() {
        AtomicReference<CertEncryptResult> enc = new AtomicReference<>();
        STShield.getInstance().certEncrypt(activity, TEXT, STShield.DATA_TYPE_ORIGINAL, enc::set);
        Host.await(enc);
        assertEquals(enc.get().resultMsg, 1, enc.get().resultCode);
        // Encryption asks for no PIN, but the decryption below does.
        assertNotEquals(TEXT, enc.get().encryptData);

        AtomicReference<CertDecryptResult> dec = new AtomicReference<>();
        STShield.getInstance().certDecrypt(activity, enc.get().encryptData, STShield.DATA_TYPE_ORIGINAL, "pn-1", dec::set);
        Touch.pinDialog(PIN);
        Host.await(dec);
        assertEquals(dec.get().resultMsg, 1, dec.get().resultCode);
        assertEquals(TEXT, dec.get().decryptData);
    }

    @Test
    public void verifyPassesForTheSignatureAndFailsForChangedText() {
        // With vps set to 0, sign(null) completes without a PIN dialog, so no PIN is needed to
        // produce the signature.
        CaPlatform.policy.put("vps", "0");
        CertSignResult signed = sign(null);
        assertEquals(1, signed.resultCode);

        AtomicReference<CommonResult> same = new AtomicReference<>();
        STShield.getInstance().certVerifySign(activity, TEXT, signed.signData, STShield.DATA_TYPE_ORIGINAL, same::set);
        Host.await(same);
        assertEquals(same.get().resultMsg, 1, same.get().resultCode);

        AtomicReference<CommonResult> changed = new AtomicReference<>();
        // Adding a single "." to the text is enough to make verification fail with E_VERIFY.
        STShield.getInstance().certVerifySign(activity, TEXT + ".", signed.signData, STShield.DATA_TYPE_ORIGINAL,
                changed::set);
        Host.await(changed);
        assertEquals(CaPlatform.E_VERIFY, changed.get().resultCode);
    }

    @Test
    public void frozenCertificateCannotSignUntilUnfrozen() {
        CaPlatform.policy.put("vps", "0");
        AtomicReference<CommonResult> frozen = new AtomicReference<>();
        // While frozen, signing is refused with E_FROZEN; unfreezing restores it.
        STShield.getInstance().changeCertStatus(activity, STShield.CERT_STATUS_TYPE_FREEZE, frozen::set);
        Host.await(frozen);
        assertEquals(frozen.get().resultMsg, 1, frozen.get().resultCode);
        assertEquals(CaPlatform.E_FROZEN, sign(null).resultCode);

        AtomicReference<CommonResult> thawed = new AtomicReference<>();
        STShield.getInstance().changeCertStatus(activity, STShield.CERT_STATUS_TYPE_UNFREEZE, thawed::set);
        Host.await(thawed);
        assertEquals(1, sign(null).resultCode);
    }

    @Test
    public void approvedPinResetBlocksSigningUntilTheNewPinIsSet() {
        // The callback is ignored; progress is followed through getResetApplyStatus, which must
        // reach 2 after applying and 4 after approval and a refresh.
        STShield.getInstance().resetPersonalPIN(activity, Caller.user(), r -> { });
        StsResetApplyActivity apply = Caller.opened(activity, StsResetApplyActivity.class);
        apply.findViewById(R.id.btn_make_sure_and_apply).performClick();
        Host.waitFor(() -> StsCacheUtil.getResetApplyStatus(activity) == 2);
        assertTrue(CaPlatform.approveReset(StsCacheUtil.getUniqueId(activity)));
        apply.findViewById(R.id.btn_refresh_reset_status).performClick();
        Host.waitFor(() -> StsCacheUtil.getResetApplyStatus(activity) == 4);

        // Once the reset is approved, both signing and sealing end with 10506 without showing a
        // PIN dialog.
        assertEquals(10506, sign(null).resultCode);
        AtomicReference<CertSealResult> seal = new AtomicReference<>();
        STShield.getInstance().certSeal(activity, "pn-1", seal::set);
        Host.await(seal);
        assertEquals(10506, seal.get().resultCode);
    }
}
