/*
 * Applies for personal, company and VH certificates through STShield and drives each SDK screen a
 * call opens, as a user would: PIN entry, identity check, bank check, face check and company
 * check. Each test first sets CaPlatform policy keys, which decide which screens appear, and then
 * calls the SDK. Results arrive through callbacks collected into an AtomicReference, which await
 * blocks on, or into a List, which Host.waitFor polls. Assertions compare the results with what
 * StsCacheUtil stored on the device and with CaState's records. setUp builds the caller Activity
 * through Caller.start, and authScreen later overrides its auci policy.
 */
package com.ixnetia.sts;

import static com.ixnetia.sts.Caller.opened;
import static com.ixnetia.sts.Caller.type;
import static com.ixnetia.testing.Host.await;
import static com.ixnetia.testing.Touch.click;
import static com.ixnetia.testing.Touch.newPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixnetia.sts.models.ApplyCertResult;
import com.ixnetia.sts.models.CommonResult;
import com.ixnetia.sts.models.StsCompanyInfo;
import com.ixnetia.sts.models.StsVHInfo;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.view.CompanyAuthActivity;
import com.ixnetia.sts.view.PersonalAuthActivity;
import com.ixnetia.sts.view.PersonalBankActivity;
import com.ixnetia.sts.view.PersonalFaceActivity;
import com.ixnetia.sts.view.PersonalFaceResultActivity;
import com.ixnetia.sts.view.StsInputPinActivity;
import com.ixnetia.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.CaPlatform;
import stub.server.CaState;

/** Applying for certificates through STShield, the SDK's screens driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class CertApplyTest {

    /**
     * The caller Activity; every STShield call is made on it, and opened looks for the SDK's first
     * screen as started by it.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Caller.start();
    }

    @Test
    public void personalCertWithThePinScreen() {
        // With spi 1 the call opens StsInputPinActivity; newPin types "246810" there and confirms
        // with btn_set_pin_ok, and only then does the result arrive.
        CaPlatform.policy.put("spi", "1");
        AtomicReference<ApplyCertResult> result = new AtomicReference<>();
        STShield.getInstance().applyPersonalCert(activity, Caller.user(), result::set);
        newPin(opened(activity, StsInputPinActivity.class), "246810", R.id.btn_set_pin_ok);

        assertEquals(1, await(result).resultCode);
        assertEquals(StsCacheUtil.getSignCert(activity), result.get().signCert);
        assertEquals(Caller.NAME, result.get().stsCertInfo.subjectDN.CN);
        // checkPin accepts the typed PIN against the value StsCacheUtil stored, which shows the
        // PIN from the screen is the one kept.
        assertTrue(StsBaseUtil.checkPin("246810", StsCacheUtil.getPIN(activity)));
    }

    @Test
    public void personalCertWithoutPinThenExistingOneHereOrElsewhere() throws Exception {
        // With spi 0 no PIN screen appears, and the stored PIN is left empty.
        CaPlatform.policy.put("spi", "0");
        AtomicReference<ApplyCertResult> first = new AtomicReference<>();
        STShield.getInstance().applyPersonalCert(activity, Caller.user(), first::set);
        assertEquals(1, await(first).resultCode);
        assertEquals("", StsCacheUtil.getPIN(activity));

        // Here: the certificate is kept, not applied for again.
        AtomicReference<ApplyCertResult> again = new AtomicReference<>();
        STShield.getInstance().applyPersonalCert(activity, Caller.user(), again::set);
        // A second application on the same device returns 10503 with the message and the signing
        // certificate already held, instead of applying again.
        assertEquals(10503, await(again).resultCode);
        assertEquals("证书已存在", again.get().resultMsg);
        assertEquals(first.get().signCert, again.get().signCert);

        // Elsewhere: the platform asks first; refusing keeps it, agreeing replaces it.
        Caller.becomeAnotherDevice(activity, "second-phone");
        AtomicReference<ApplyCertResult> refused = new AtomicReference<>();
        STShield.getInstance().applyPersonalCert(activity, Caller.user(), refused::set);
        // popup waits for the confirmation dialog. The negative button keeps the old certificate
        // and answers 10514.
        popup().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(10514, await(refused).resultCode);

        AtomicReference<ApplyCertResult> agreed = new AtomicReference<>();
        STShield.getInstance().applyPersonalCert(activity, Caller.user(), agreed::set);
        popup().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, await(agreed).resultCode);
        // Agreeing issues a new signing certificate, and the CA keeps exactly one for the identity
        // key "USER:" plus the ID card, so the old one is replaced rather than added to.
        assertNotEquals(first.get().signCert, agreed.get().signCert);
        assertEquals(1, CaState.findByIdentity("USER:" + Caller.ID_CARD).size());
    }

    @Test
    public void personalCertWithTheCallersPin() {
        CaPlatform.policy.put("spi", "1");
        AtomicReference<ApplyCertResult> empty = new AtomicReference<>();
        // An empty PIN is refused with 10501 and a five-digit PIN with 10515. Both results are
        // read without await, so they are expected before the call returns, and neither leaves a
        // certificate.
        STShield.getInstance().applyPersonalCertWithPIN(activity, "", false, Caller.user(), empty::set);
        assertEquals(10501, empty.get().resultCode);
        AtomicReference<ApplyCertResult> shortPin = new AtomicReference<>();
        STShield.getInstance().applyPersonalCertWithPIN(activity, "13579", false, Caller.user(), shortPin::set);
        assertEquals(10515, shortPin.get().resultCode);
        assertFalse(STShield.getInstance().isLocalCertExist(activity));

        // applyWithPin already asserts code 1; the checks here confirm the certificate and PIN it
        // stored.
        ApplyCertResult applied = Caller.applyWithPin(activity, "135790");
        assertEquals(StsCacheUtil.getSignCert(activity), applied.signCert);
        assertTrue(StsBaseUtil.checkPin("135790", StsCacheUtil.getPIN(activity)));
    }

    @Test
    public void personalCertAfterTheBankCheckWithSmsCode() {
        List<ApplyCertResult> results = new ArrayList<>();
        PersonalAuthActivity auth = authScreen("1", results);
        // Peeking leaves the Intent queued for opened, and keeps it so the bank screen's result
        // can be delivered to auth later.
        Intent bankIntent = shadowOf(auth).peekNextStartedActivityForResult().intent;
        PersonalBankActivity bank = opened(auth, PersonalBankActivity.class);
        type(bank, R.id.et_bank_card, Caller.BANK_CARD);
        type(bank, R.id.et_phone_num, Caller.PHONE);
        click(bank, R.id.tv_valid_code);
        Caller.replied();
        // The code is read from the CA only after replied shows the send request was answered; "1"
        // is the kind of code the bank check asks for.
        String code = CaPlatform.smsCode(Caller.PHONE, "1");

        // Picks a code that always differs from the real one: "000001" if the real code is
        // "000000", otherwise "000000".
        type(bank, R.id.et_valid_code, code.equals("000000") ? "000001" : "000000");
        click(bank, R.id.tv_confirm);
        Caller.replied();
        // The toast must show the CA's message, given that the answer for the bank path was the
        // E_CODE code; Caller.answer returns the text after " -> " on the log line.
        assertEquals(CaPlatform.E_CODE + " " + ShadowToast.getTextOfLatestToast(), Caller.answer(CaPlatform.P_BANK));
        assertFalse(bank.isFinishing());

        type(bank, R.id.et_valid_code, code);
        click(bank, R.id.tv_confirm);
        Host.waitFor(bank::isFinishing);
        // Robolectric does not pass the finished screen's result back, so the test hands it to
        // auth with the Intent it peeked.
        shadowOf(auth).receiveResult(bankIntent, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        Host.waitFor(() -> !results.isEmpty());
        assertEquals(1, results.get(0).resultCode);
        assertEquals(Caller.ID_CARD, results.get(0).stsCertInfo.subjectEXT.certExt9);
        // The ID card is carried in certExt9; exactly one callback arrives, so the failed code
        // attempt produced none.
        assertEquals(1, results.size());
    }

    @Test
    public void faceCheckBeginsBehindTheLicenceCheck() {
        List<ApplyCertResult> results = new ArrayList<>();
        PersonalAuthActivity auth = authScreen("0", results);
        click(auth, R.id.iv_face);
        // With at "0", tapping the face option answers 10511 at once and starts nothing.
        assertEquals(10511, results.get(0).resultCode);
        assertNull(shadowOf(auth).peekNextStartedActivity());

        // Behind the licence check: the face screen as the choice would have opened it.
        Intent faceIntent = new Intent(auth, PersonalFaceActivity.class)
                .putExtra("stsUserInfo", Caller.user()).putExtra("bankUniqueMark", "");
        PersonalFaceActivity face = Robolectric.buildActivity(PersonalFaceActivity.class, faceIntent).setup().get();
        click(face, R.id.tv_confirm);
        Intent livenessIntent = shadowOf(face).peekNextStartedActivityForResult().intent;
        PersonalFaceResultActivity liveness = opened(face, PersonalFaceResultActivity.class);
        liveness.mConfirmButton.performClick();
        shadowOf(face).receiveResult(livenessIntent, shadowOf(liveness).getResultCode(),
                shadowOf(liveness).getResultIntent());
        Host.waitFor(face::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());

        // The face screen's result is passed to auth by a direct onActivityResult call with its
        // face request code. The second callback must then be a successful application.
        auth.onActivityResult(auth.RequestCode_Face, Activity.RESULT_OK, shadowOf(face).getResultIntent());
        Host.waitFor(() -> results.size() == 2);
        assertEquals(1, results.get(1).resultCode);
        assertEquals(StsCacheUtil.getSignCert(activity), results.get(1).signCert);
    }

    @Test
    public void companyCertAfterTheCompanyCheckThenRenewed() {
        // aeci 4 opens CompanyAuthActivity and spi 0 skips the PIN screen. The company name is
        // left blank in the SDK call and typed on the check screen.
        CaPlatform.policy.put("aeci", "4");
        CaPlatform.policy.put("spi", "0");
        StsCompanyInfo company = Caller.company(Caller.PHONE);
        // The name is left to the user, who types it on the check screen.
        StsCompanyInfo given = Caller.company(Caller.PHONE);
        given.setCompanyName("");
        AtomicReference<ApplyCertResult> result = new AtomicReference<>();
        STShield.getInstance().applyCompanyCert(activity, given, result::set);
        CompanyAuthActivity auth = opened(activity, CompanyAuthActivity.class);
        type(auth, R.id.et_company_name, company.getCompanyName());
        type(auth, R.id.et_bank_card, Caller.BANK_CARD);
        type(auth, R.id.et_phone_num, "13900000002");
        click(auth, R.id.tv_valid_code);
        Caller.replied();
        // The SMS code is read for the bank check phone with kind "2", which differs from the
        // personal bank check's "1".
        type(auth, R.id.et_valid_code, CaPlatform.smsCode("13900000002", "2"));
        click(auth, R.id.tv_confirm);

        assertEquals(1, await(result).resultCode);
        assertEquals("北京示例科技有限公司", result.get().stsCertInfo.subjectDN.O);
        // ST holds the phone from the company info, PHONE, not the phone typed for the bank check.
        assertEquals(Caller.PHONE, result.get().stsCertInfo.subjectDN.ST);

        company.setPhoneNum("13900000003");
        AtomicReference<CommonResult> renewed = new AtomicReference<>();
        STShield.getInstance().updateCompanyCert(activity, company, renewed::set);
        assertEquals(1, await(renewed).resultCode);
        // Renewing with a new phone replaces the stored certificate: ST shows the new phone, and
        // the signing certificate differs from the first one.
        assertEquals("13900000003", StsCacheUtil.getSignCertInfo(activity).subjectDN.ST);
        assertNotEquals(result.get().signCert, StsCacheUtil.getSignCert(activity));
    }

    @Test
    public void vhCertWithThePinScreenThenRenewed() {
        // avci 2 with spi 1 applies for the VH certificate behind the PIN screen.
        CaPlatform.policy.put("avci", "2");
        CaPlatform.policy.put("spi", "1");
        StsVHInfo vh = new StsVHInfo();
        vh.userName = "李四";
        vh.certO = "某部";
        AtomicReference<ApplyCertResult> result = new AtomicReference<>();
        STShield.getInstance().applyVHCert(activity, vh, result::set);
        newPin(opened(activity, StsInputPinActivity.class), "112233", R.id.btn_set_pin_ok);
        assertEquals(1, await(result).resultCode);
        assertEquals("某部", result.get().stsCertInfo.subjectDN.O);

        vh.userName = "李四一";
        AtomicReference<CommonResult> renewed = new AtomicReference<>();
        STShield.getInstance().updateVHCert(activity, vh, renewed::set);
        assertEquals(1, await(renewed).resultCode);
        // Renewing with a changed name updates CN in the stored certificate's subject.
        assertEquals("李四一", StsCacheUtil.getSignCertInfo(activity).subjectDN.CN);
    }

    /** A personal certificate applied for behind the identity check (auci 4) of the given kind (at). */
    private PersonalAuthActivity authScreen(String at, List<ApplyCertResult> results) {
        CaPlatform.policy.put("auci", "4");
        CaPlatform.policy.put("at", at);
        CaPlatform.policy.put("spi", "0");
        // The results callback is the list's add, so each answer from the SDK is appended; tests
        // read them by index.
        STShield.getInstance().applyPersonalCert(activity, Caller.user(), results::add);
        return opened(activity, PersonalAuthActivity.class);
    }

    private static AlertDialog popup() {
        // The latest dialog may be a ProgressDialog shown while a request is in flight, so the
        // wait ends only on a showing dialog of another kind.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
