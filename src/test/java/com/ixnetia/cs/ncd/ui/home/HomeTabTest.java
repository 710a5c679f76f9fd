/*
 * Drives the home tab of MainActivity under Robolectric against the stub server, covering two
 * flows: face verification and the document form. For face verification, the tab opens
 * PersonalFaceResultActivity for a result, and the camera's result code and intent are handed back
 * to main by hand. For the document form, the tab opens PdfFormActivity, which fetches a document
 * image and later sends a hand-drawn signature. The helpers share the fields main and home, and
 * camera must run before back, because back takes the started-activity entry that camera only
 * peeks at. Document images are checked by decoding the byte extra given to PdfImgShowActivity and
 * counting strongly red pixels.
 */
package com.ixnetia.cs.ncd.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.greendao.UserInfo;
import com.ixnetia.cs.ncd.ui.MainActivity;
import com.ixnetia.sts.view.PersonalFaceResultActivity;
import com.ixnetia.sts.view.StsSignatureActivity;
import com.ixnetia.testing.Host;
import com.ixnetia.testing.Touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import stub.server.PortalDocs;


/** The home tab: checking a face against an ID card, and the document form. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    private MainActivity main;
    private HomeFragment home;

    @Before
    public void setUp() {
        Host.server();
        Host.grantPermissions();
        // setup() takes the activity through create, start and resume, so its home fragment is
        // ready to read on the next line.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = main.homeFragment;
    }

    /**
     * Stays empty until a verification has produced text, and back waits on exactly that.
     */
    private String result() {
        return home.tvResult.getText().toString();
    }

    /** Types the name and ID number, opens the liveness camera and returns it. */
    private PersonalFaceResultActivity camera(String name, String idCard) {
        home.etName.setText(name);
        home.etIdCard.setText(idCard);
        // The button starts the camera for a result; peek leaves the entry queued, so back can
        // still take it and pass it to receiveResult.
        home.getView().findViewById(R.id.btn_face_verify).performClick();
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(PersonalFaceResultActivity.class.getName(), intent.getComponent().getClassName());
        // The camera is built from the started intent itself, so whatever the tab put in its
        // extras reaches it.
        return Robolectric.buildActivity(PersonalFaceResultActivity.class, intent).setup().get();
    }

    /** The camera closes and its result reaches the home tab. */
    private void back(Activity camera) {
        assertTrue(camera.isFinishing());
        // Takes the entry that camera left queued, so every camera call needs a matching back or a
        // manual receiveResult.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // Delivers the camera's result code and data to main as if the request it started had
        // returned.
        shadowOf(main).receiveResult(started, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The tab's text may be set after receiveResult returns, so this polls until tvResult is
        // non-empty instead of reading it at once.
        Host.waitFor(() -> !result().isEmpty());
    }

    @Test
    public void faceIsComparedWithTheIdCardThenFoundAgain() {
        PersonalFaceResultActivity camera = camera("张三", "11010519491231002X");
        camera.mConfirmButton.performClick();
        back(camera);
        assertEquals("核验通过：张三 11010519491231002X", result());
    }

    @Test
    public void faceCheckNeedsTheIdCardAndTheCamera() {
        // Both fields are still empty, so the tab only shows a toast, and no activity is queued.
        home.getView().findViewById(R.id.btn_face_verify).performClick();
        assertEquals("请输入姓名和身份证号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());

        PersonalFaceResultActivity cancelled = camera("张三", "11010519491231002X");
        // Back on the camera finishes it without confirming, and the result is fed to main by hand
        // below.
        cancelled.onBackPressed();
        assertTrue(cancelled.isFinishing());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        // A cancel writes no result text, which is why back, whose wait needs non-empty text, is
        // not used for this case.
        assertEquals("", result());

        // a wrong check digit: the comparison fails and no search follows
        PersonalFaceResultActivity camera = camera("张三", "110101194912310021");
        camera.mConfirmButton.performClick();
        // A failed comparison still writes text, so back's wait ends here too.
        back(camera);
        assertEquals("核验未通过", result());
    }

    private PdfFormActivity form() {
        // The form is started with startActivity, not for a result, so it is read with
        // getNextStartedActivity.
        Touch.click(home.getView().findViewById(R.id.btn_pdf_form));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PdfFormActivity.class.getName(), intent.getComponent().getClassName());
        PdfFormActivity form = Robolectric.buildActivity(PdfFormActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.et_project_no)).setText("P-2026-001");
        ((EditText) form.findViewById(R.id.et_tokens)).setText("tk-7f3a");
        ((EditText) form.findViewById(R.id.et_doc_type)).setText("授权书");
        return form;
    }

    /**
     * Sets an in-memory user with only a phone number and a grade; the form's fetch and sign
     * buttons refuse with a toast until this has run.
     */
    private static void login() {
        UserInfo user = new UserInfo();
        user.phoneNum = "13800138011";
        user.grade = 3;
        App.getInstance().setUserInfo(user);
    }

    /** Waits until the form's request is answered (its progress dialog closes); returns the document screen's intent or null. */
    private static Intent reply(PdfFormActivity form) {
        // The form shows progressDialog while its request is pending, so its closing marks the
        // answer.
        Host.waitFor(() -> !form.progressDialog.isShowing());
        // Returns null when the answer opened no screen, which the refusal test relies on.
        return shadowOf(form).getNextStartedActivity();
    }

    private static void drawOnBoard(PdfFormActivity form) {
        // The sign button starts the signature board, which is built from that intent and drawn on
        // through Touch.sign; the form's follow-up request is awaited separately with reply.
        Touch.click(form.findViewById(R.id.btn_sign));
        Intent board = shadowOf(form).getNextStartedActivity();
        Touch.sign(Robolectric.buildActivity(StsSignatureActivity.class, board).setup().get());
    }

    private static BufferedImage image(Intent shown) throws IOException {
        assertEquals(PdfImgShowActivity.class.getName(), shown.getComponent().getClassName());
        // Fails at once if the answer opened any other screen; the document travels as encoded
        // image bytes in the pdfFile extra.
        return ImageIO.read(new ByteArrayInputStream(shown.getByteArrayExtra("pdfFile")));
    }

    private static int red(BufferedImage img) {
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                // A pixel counts when red is above 180 and green and blue are both below 80, e.g.
                // 0xE01010 (224, 16, 16) counts, while 0x808080 does not.
                n += ((rgb >> 16) & 0xFF) > 180 && ((rgb >> 8) & 0xFF) < 80 && (rgb & 0xFF) < 80 ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Native graphics mode gives bitmaps real pixels, which the red count and the per-pixel
     * comparison below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void documentIsFetchedWithItsSealThenSignedByHand() throws IOException {
        login();
        PdfFormActivity form = form();
        Touch.click(form.findViewById(R.id.btn_fetch));
        Intent fetched = reply(form);
        BufferedImage doc = image(fetched);
        assertTrue(red(doc) > 0);
        PdfImgShowActivity shown = Robolectric.buildActivity(PdfImgShowActivity.class, fetched).setup().get();
        // The displayed bitmap has the decoded image's width, so the screen shows the fetched
        // document without rescaling.
        assertEquals(doc.getWidth(), ((BitmapDrawable) shown.ivPdf.getDrawable()).getBitmap().getWidth());

        drawOnBoard(form);
        BufferedImage signed = image(reply(form));
        // Signing keeps the page size and the red pixel count the same, so the red marks are left
        // untouched.
        assertEquals(doc.getWidth(), signed.getWidth());
        assertEquals(doc.getHeight(), signed.getHeight());
        assertEquals(red(doc), red(signed));
        // strokes inside the signature box (within its dashed border)
        int[] box = PortalDocs.SIGN_BOX;
        // box holds x, y, width and height; scanning starts 2 px inside and stops 1 px short of
        // the far edge to skip the border, e.g. {100, 200, 300, 80} scans y 202–278 and x 102–398,
        // stopping at the first changed pixel.
        boolean changed = false;
        for (int y = box[1] + 2; y < box[1] + box[3] - 1 && !changed; y++) {
            for (int x = box[0] + 2; x < box[0] + box[2] - 1 && !changed; x++) {
                changed = doc.getRGB(x, y) != signed.getRGB(x, y);
            }
        }
        assertTrue(changed);
    }

    @Test
    public void documentFormNeedsALoginAFetchAndASignature() {
        PdfFormActivity form = form();
        Touch.click(form.findViewById(R.id.btn_fetch));
        // Both buttons give the same toast while logged out, and neither starts the board or a
        // document screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Touch.click(form.findViewById(R.id.btn_sign));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).peekNextStartedActivity());

        login();
        // a signature for a document never fetched is refused
        drawOnBoard(form);
        // The server's refusal opens no document screen, and the form stays open.
        assertNull(reply(form));
        assertFalse(form.isFinishing());

        Touch.click(form.findViewById(R.id.btn_sign));
        StsSignatureActivity board = Robolectric.buildActivity(StsSignatureActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        // Cancelling on the board gives a toast and sends nothing, so no document screen follows.
        board.findViewById(com.ixnetia.sts.R.id.signature_cancel).performClick();
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).peekNextStartedActivity());
    }
}
