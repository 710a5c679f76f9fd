package com.ixnetia.sts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.ixnetia.sts.models.SignImgResult;
import com.ixnetia.sts.models.SignImgSetting;
import com.ixnetia.sts.view.StsSignatureActivity;
import com.ixnetia.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.CaPlatform;

/** Signature images kept on the CA platform stand-in: draw or give one, upload, download. */
@RunWith(RobolectricTestRunner.class)
public class SignImageJobsTest {

    private Activity activity;

    @Before
    public void setUp() {
        Host.server();
        Host.grantPermissions();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        STShield.getInstance().init(activity, "http://ca.example:28080", "ncd-app", "ncd-secret-2026")
                .initUseId(activity, "13800000001");
    }

    /** Draws a stroke on the drawing board the SDK started and taps complete. */
    private StsSignatureActivity drawOnBoard(Intent started) {
        StsSignatureActivity board = Robolectric.buildActivity(StsSignatureActivity.class, started).setup().get();
        View pad = board.findViewById(R.id.mySignView);
        pad.layout(0, 0, 600, 400);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 200, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 450, 300, 0));
        board.findViewById(R.id.signature_complete).performClick();
        return board;
    }

    private SignImgResult download() {
        AtomicReference<SignImgResult> got = new AtomicReference<>();
        STShield.getInstance().getSignImgFromService(activity, got::set);
        Host.waitFor(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void drawnImageIsUploadedAndDownloadedBack() {
        AtomicReference<SignImgResult> uploaded = new AtomicReference<>();
        STShield.getInstance().setSignImgWithDrawingBoard(activity, new SignImgSetting(), uploaded::set);
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        StsSignatureActivity board = drawOnBoard(shadowOf(activity).getNextStartedActivity());
        Host.waitFor(() -> uploaded.get() != null);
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
    public void base64ImageIsUploadedAndDownloadedBack() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        AtomicReference<SignImgResult> uploaded = new AtomicReference<>();
        STShield.getInstance().setSignImgBase64Str(activity, Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP),
                uploaded::set);
        Host.waitFor(() -> uploaded.get() != null);
        assertEquals(uploaded.get().resultMsg, 1, uploaded.get().resultCode);
        assertArrayEquals(png.toByteArray(), download().signImg);

        AtomicReference<SignImgResult> notImage = new AtomicReference<>();
        STShield.getInstance().setSignImgBase64Str(activity, Base64.encodeToString("plain text, no image".getBytes(),
                Base64.NO_WRAP), notImage::set);
        Host.waitFor(() -> notImage.get() != null);
        assertEquals(CaPlatform.E_PARAM, notImage.get().resultCode);
        assertArrayEquals(png.toByteArray(), download().signImg);
    }

    @Test
    public void missingImageIsDrawnOnceThenDownloaded() {
        AtomicReference<SignImgResult> first = new AtomicReference<>();
        STShield.getInstance().getSignImgAndSetItIfNotExist(activity, new SignImgSetting(), first::set);
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        drawOnBoard(shadowOf(activity).getNextStartedActivity());
        Host.waitFor(() -> first.get() != null);
        assertEquals(first.get().resultMsg, 1, first.get().resultCode);

        AtomicReference<SignImgResult> second = new AtomicReference<>();
        STShield.getInstance().getSignImgAndSetItIfNotExist(activity, new SignImgSetting(), second::set);
        Host.waitFor(() -> second.get() != null);
        assertEquals(1, second.get().resultCode);
        assertArrayEquals(first.get().signImg, second.get().signImg);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
