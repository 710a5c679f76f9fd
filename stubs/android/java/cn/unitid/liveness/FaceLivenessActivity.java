// Stand-in for the cn.unitid.liveness face-liveness camera SDK, which no registry serves: a plain
// stand-in so the project's code runs here. Only the members the project calls.
package cn.unitid.liveness;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Liveness camera screen. There is no camera here: onCreate builds a plain screen in code that
 * names the actions from the SDK's FaceConfig and has a "确认" button. Confirming counts as having
 * done the actions: mIsCompletion becomes true and onLivenessCompletion is called with
 * FaceStatusEnum.OK and a map whose "bestImage0" entry is a base64 (NO_WRAP) JPEG of a small
 * placeholder picture of one solid colour.
 *
 * mImageLayout is the part of the screen that shows the picture taken (it appears once the user
 * confirms); subclasses may hide it without hiding the rest of the screen.
 */
public class FaceLivenessActivity extends Activity {
    /** Key of the picture in the map handed to onLivenessCompletion. */
    public static final String BEST_IMAGE_KEY = "bestImage0";
    /** Side, in pixels, of the placeholder picture. */
    public static final int PLACEHOLDER_SIZE = 64;
    /** Colour of the placeholder picture. */
    public static final int PLACEHOLDER_COLOR = Color.rgb(0xC8, 0xA0, 0x82);

    protected LinearLayout mImageLayout;
    protected boolean mIsCompletion = false;
    public TextView mTipsView;
    public Button mConfirmButton;
    public boolean mPreviewStopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildScreen());
    }

    private View buildScreen() {
        int pad = dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("人脸识别");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mTipsView = new TextView(this);
        mTipsView.setText(actionsText());
        mTipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTipsView.setPadding(0, pad, 0, pad);
        root.addView(mTipsView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mImageLayout = new LinearLayout(this);
        mImageLayout.setOrientation(LinearLayout.HORIZONTAL);
        mImageLayout.setGravity(Gravity.CENTER);
        mImageLayout.setVisibility(View.GONE);
        root.addView(mImageLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mConfirmButton = new Button(this);
        mConfirmButton.setText("确认");
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        root.addView(mConfirmButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** The words shown for the actions in the current FaceConfig, e.g. "请依次完成以下动作：眨眨眼、张张嘴". */
    protected String actionsText() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        List<LivenessTypeEnum> types = config == null ? null : config.getLivenessTypeList();
        if (types == null || types.isEmpty()) {
            return "请正对屏幕，完成后点击确认";
        }
        StringBuilder sb = new StringBuilder("请依次完成以下动作：");
        for (int i = 0; i < types.size(); i++) {
            if (i > 0) {
                sb.append("、");
            }
            sb.append(types.get(i).label);
        }
        sb.append("\n完成后点击确认");
        return sb.toString();
    }

    /** The "确认" button: the actions count as done and the placeholder picture is reported. */
    protected void onConfirm() {
        if (mIsCompletion) {
            return;
        }
        mIsCompletion = true;
        Bitmap picture = makePlaceholderPicture();
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(picture);
        mImageLayout.removeAllViews();
        mImageLayout.addView(imageView, new LinearLayout.LayoutParams(dp(PLACEHOLDER_SIZE), dp(PLACEHOLDER_SIZE)));
        HashMap<String, String> images = new HashMap<>();
        images.put(BEST_IMAGE_KEY, toBase64Jpeg(picture));
        onLivenessCompletion(FaceStatusEnum.OK, "活体检测成功", images);
    }

    /**
     * Called when the liveness session ends. The base does nothing; subclasses react to it.
     */
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
    }

    /** There is no camera preview here: only records that it was stopped. */
    public void stopPreview() {
        mPreviewStopped = true;
    }

    /** A small picture filled with one solid colour. */
    public static Bitmap makePlaceholderPicture() {
        Bitmap bitmap = Bitmap.createBitmap(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PLACEHOLDER_COLOR);
        return bitmap;
    }

    /** The picture compressed to JPEG and encoded as base64 without line breaks. */
    public static String toBase64Jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
