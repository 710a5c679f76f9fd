package com.ixnetia.sts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.ixnetia.sts.models.SignImgResult;
import com.ixnetia.sts.models.SignImgSetting;
import com.ixnetia.sts.view.StsSignatureActivity;
import com.ixnetia.sts.view.custom.StsSignView;
import com.ixnetia.testing.Host;
import com.ixnetia.testing.Touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.CaPlatform;

/** Signature images kept on the CA platform stand-in: draw or give one, upload, download. */
@RunWith(RobolectricTestRunner.class)
public class SignImageJobsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Caller.start();
    }

    /**
     * Host.await runs the main looper until the listener has stored a result, failing with
     * AssertionError after about 20 seconds.
     */
    private SignImgResult download() {
        AtomicReference<SignImgResult> got = new AtomicReference<>();
        STShield.getInstance().getSignImgFromService(activity, got::set);
        return Host.await(got);
    }

    @Test
    public void drawnImageIsUploadedAndDownloadedBack() {
        AtomicReference<SignImgResult> uploaded = new AtomicReference<>();
        // Opens the drawing board and, once signed, uploads the image; the result carries the
        // uploaded bytes in signImg.
        STShield.getInstance().setSignImgWithDrawingBoard(activity, new SignImgSetting(), uploaded::set);
        StsSignatureActivity board = Caller.opened(activity, StsSignatureActivity.class);
        Touch.sign(board);
        Host.await(uploaded);
        assertEquals(uploaded.get().resultMsg, 1, uploaded.get().resultCode);
        assertTrue(board.isFinishing());

        SignImgResult back = download();
        assertEquals(1, back.resultCode);
        assertArrayEquals(uploaded.get().signImg, back.signImg);

        // Images are kept per user id.
        STShield.getInstance().initUseId(activity, "13800000002");
        assertEquals(CaPlatform.E_NOT_FOUND, download().resultCode);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawnImageHasTheCallersPenAndBackgroundColours() {
        AtomicReference<SignImgResult> drawn = new AtomicReference<>();
        // The white corner pixel and the blue stroke pixels show the third argument as the
        // background colour and the fourth as the pen colour.
        STShield.getInstance().getSignImgWithDrawingBoard(activity, new SignImgSetting(1, 10F, Color.WHITE, Color.BLUE),
                drawn::set);
        Touch.sign(Caller.opened(activity, StsSignatureActivity.class));
        byte[] png = Host.await(drawn).signImg;
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(Color.WHITE, image.getPixel(0, 0));
        // Counts pixels exactly equal to the pen colour; at least one must be present after
        // drawing.
        int pen = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                pen += image.getPixel(x, y) == Color.BLUE ? 1 : 0;
            }
        }
        assertTrue(pen > 0);
    }

    @Test
    public void exportLeavesThePadAsDrawn() {
        // The result listener is ignored; only the pad view inside the opened board is used.
        STShield.getInstance().getSignImgWithDrawingBoard(activity, new SignImgSetting(), result -> { });
        StsSignView pad = Caller.opened(activity, StsSignatureActivity.class).findViewById(R.id.mySignView);
        // Laying the pad out at 600 by 400 gives it a size before exporting.
        pad.layout(0, 0, 600, 400);
        // Even an empty pad exports at the requested 300-pixel width.
        Bitmap empty = pad.getCropBitmap(300, 100);
        assertEquals(300, empty.getWidth());
        Touch.stroke(pad);
        // The stroke width before and after export must match, so exporting leaves the pad's paint
        // as it was.
        float width = pad.paint.getStrokeWidth();
        Bitmap first = pad.getCropBitmap(300, 100);
        assertEquals(width, pad.paint.getStrokeWidth(), 0f);
        assertFalse(first.sameAs(empty));
        // Exporting twice gives the same bitmap, so export does not alter the drawing.
        assertTrue(first.sameAs(pad.getCropBitmap(300, 100)));
    }

    @Test
    public void base64ImageIsUploadedAndDownloadedBack() {
        // A 40 by 20 solid blue PNG, encoded without line wrapping, is the uploaded image.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        AtomicReference<SignImgResult> uploaded = new AtomicReference<>();
        STShield.getInstance().setSignImgBase64Str(activity, Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP),
                uploaded::set);
        Host.await(uploaded);
        assertEquals(uploaded.get().resultMsg, 1, uploaded.get().resultCode);
        assertArrayEquals(png.toByteArray(), download().signImg);

        AtomicReference<SignImgResult> notImage = new AtomicReference<>();
        // Valid Base64 that is not an image is refused with E_PARAM, and the download still
        // returns the earlier PNG unchanged.
        STShield.getInstance().setSignImgBase64Str(activity, Base64.encodeToString("plain text, no image".getBytes(),
                Base64.NO_WRAP), notImage::set);
        Host.await(notImage);
        assertEquals(CaPlatform.E_PARAM, notImage.get().resultCode);
        assertArrayEquals(png.toByteArray(), download().signImg);
    }

    @Test
    public void missingImageIsDrawnOnceThenDownloaded() {
        AtomicReference<SignImgResult> first = new AtomicReference<>();
        // With no image stored, the call opens the drawing board; once signed, the new image is
        // uploaded and returned with code 1.
        STShield.getInstance().getSignImgAndSetItIfNotExist(activity, new SignImgSetting(), first::set);
        Touch.sign(Caller.opened(activity, StsSignatureActivity.class));
        Host.await(first);
        assertEquals(first.get().resultMsg, 1, first.get().resultCode);

        AtomicReference<SignImgResult> second = new AtomicReference<>();
        // Now an image exists, so the second call returns the same bytes and starts no screen.
        STShield.getInstance().getSignImgAndSetItIfNotExist(activity, new SignImgSetting(), second::set);
        Host.await(second);
        assertEquals(1, second.get().resultCode);
        assertArrayEquals(first.get().signImg, second.get().signImg);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
