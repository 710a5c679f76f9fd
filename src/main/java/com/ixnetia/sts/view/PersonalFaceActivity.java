/*
 * Confirms name and ID number, launches PersonalFaceResultActivity to capture a face image, then
 * submits that image with the identity and the bank step's mark for face verification. clickAble
 * is set in onStart and cleared when capture is launched, and onActivityResult turns the returned
 * image into a faceAuth request. onAuthResult returns RESULT_OK with uniqueMark and the completed
 * StsUserInfo on success, and shows the message otherwise.
 */
package com.ixnetia.sts.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnetia.sts.R;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.StsAuthListener;
import com.ixnetia.sts.models.StsUserInfo;
import com.ixnetia.sts.net.StsNetRequest;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;

import java.util.HashMap;

public class PersonalFaceActivity extends StsBaseActivity implements View.OnClickListener, StsAuthListener {

    public StsUserInfo stsUserInfo;        //用户信息
    /**
     * Mark from the bank step, empty for face-only; sent as unique_mark.
     */
    public String bankUniqueMark;

    /**
     * Set true in onStart and false when capture is launched, so further taps do nothing until the
     * screen starts again.
     */
    public boolean clickAble;              //防止重复点击

    public TextView tvTitle;     //标题
    public EditText etIdCardName;  //身份证上姓名
    public EditText etIdCardNum;   //身份证
    public TextView btnConfirm;    //提交

    /**
     * Taken by judgeInputInfo before capture; onActivityResult and onAuthResult read these
     * snapshots.
     */
    public String idCardName;      //身份证上姓名
    public String idCardNum;       //身份证

    /**
     * 用户数据初始化
     */
    private void init(Intent intent) {
        // The getters below are called directly, so the caller must always pass stsUserInfo.
        stsUserInfo = (StsUserInfo) intent.getSerializableExtra("stsUserInfo");
        bankUniqueMark = intent.getStringExtra("bankUniqueMark");

        tvTitle = findViewById(R.id.tv_title);
        //返回
        findViewById(R.id.iv_back).setOnClickListener(this);
        //提交
        btnConfirm = findViewById(R.id.tv_confirm);
        btnConfirm.setOnClickListener(this);
        //默认值
        etIdCardName = findViewById(R.id.et_id_card_name);
        etIdCardNum = findViewById(R.id.et_id_card_num);
        if (!TextUtils.isEmpty(stsUserInfo.getUserName())) {
            etIdCardName.setText(stsUserInfo.getUserName());
            etIdCardName.setEnabled(false);
            etIdCardName.setClickable(false);
        }
        if (!TextUtils.isEmpty(stsUserInfo.getCardNum())) {
            etIdCardNum.setText(stsUserInfo.getCardNum());
            etIdCardNum.setEnabled(false);
            etIdCardNum.setClickable(false);
        }
    }

    /**
     * 验证输入信息
     *
     * @return 验证结果
     */
    private boolean judgeInputInfo() {
        // Name is checked before ID, and only the first empty one gets its toast.
        idCardName = etIdCardName.getText().toString().trim();
        idCardNum = etIdCardNum.getText().toString().trim();

        if (TextUtils.isEmpty(idCardName)) {
            showToast(getString(R.string.sts_please_input_id_card_name));
            return false;
        } else if (TextUtils.isEmpty(idCardNum)) {
            showToast(getString(R.string.sts_please_input_id_card_num));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            //返回
            onBackPressed();
        } else if (id == R.id.tv_confirm) {
            //提交
            if(clickAble && judgeInputInfo()) {
                clickAble = false;
                Intent intent = new Intent(this, PersonalFaceResultActivity.class);
                // Fixed request code; onActivityResult does not check it.
                startActivityForResult(intent, 7201);
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sts_activity_personal_face);
        init(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        int themeColor = StsCacheUtil.getThemeColor(this);
        tvTitle.setBackgroundColor(themeColor);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(getResources().getDimension(R.dimen.sts_dp_4));
        gradientDrawable.setColor(themeColor);
        btnConfirm.setBackground(gradientDrawable);
        // Re-enables submission each time the screen starts.
        clickAble = true;
    }

    /*
     * 人脸识别回调
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored completely, including a cancelled capture.
        if (data == null)
            return;
        if (resultCode == Activity.RESULT_OK) {
            // The captured image string goes out as best_image with the name and ID taken at
            // submission.
            String bestImageBase64 = data.getStringExtra("bestImage");
            HashMap<String, String> passRequest = new HashMap<>();
            passRequest.put("app_key", StsCacheUtil.getAppKey(this));
            passRequest.put("secret_key", StsCacheUtil.getSecretKey(this));
            passRequest.put("user_name", idCardName);
            passRequest.put("id_card", idCardNum);
            passRequest.put("best_image", bestImageBase64);

            passRequest.put("version", StsConTable.sdk_version);
            passRequest.put("equipment_type", StsConTable.equipment_type);
            passRequest.put("phone_info", StsBaseUtil.getDeviceIdentification(this));
            passRequest.put("unique_mark", bankUniqueMark);
            passRequest.put("nonce", StsBaseUtil.getRandomNumber());
            passRequest.put("time", String.valueOf(System.currentTimeMillis()));
            // The verdict comes back in onAuthResult.
            StsNetRequest.faceAuth(this, passRequest, this);
        } else {
            // A non-OK capture shows its message and keeps the screen open.
            String resultMsg = data.getStringExtra("resultMsg");
            Toast.makeText(this, resultMsg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAuthResult(int resultCode, String resultMsg, String uniqueMark) {
        if (resultCode == StsCodeTable.rtnCode_success) {
            // Only blank fields are filled, so prefilled caller values win; card type "00" is set
            // together with the number typed here.
            if (TextUtils.isEmpty(stsUserInfo.getUserName()))
                stsUserInfo.setUserName(idCardName);
            if (TextUtils.isEmpty(stsUserInfo.getCardNum())) {
                stsUserInfo.setCardType("00");
                stsUserInfo.setCardNum(idCardNum);
            }

            Intent intent = new Intent();
            intent.putExtra("uniqueMark", uniqueMark);
            intent.putExtra("stsUserInfo", stsUserInfo);
            setResult(Activity.RESULT_OK, intent);
            this.finish();
        } else {
            Toast.makeText(this, resultMsg, Toast.LENGTH_LONG).show();
        }
    }
}
