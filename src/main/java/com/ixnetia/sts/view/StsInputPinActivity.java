/*
 * Collects a six-digit PIN twice through an on-screen number keyboard whose digit keys are
 * reshuffled each time a field is selected, then caches a hash of the PIN, optionally enables
 * fingerprint unlock, and sends a request chosen by certType. init reads the caller's extras and
 * wires the views. onClick handles field selection, confirmation and the fingerprint toggle. The
 * keyboard listener writes key codes into sbFirst or sbSecond, depending on whichEt, while the
 * visible field only shows asterisks. applyCert builds a parameter map and posts it, and each
 * outcome, including a back-press cancel, is forwarded to the matching manager's result callback
 * before the activity finishes.
 */
package com.ixnetia.sts.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.ixnetia.sts.R;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.jni.NativeLoader;
import com.ixnetia.sts.listener.StsBiometricListener;
import com.ixnetia.sts.manager.ApplyCompanyCertManager;
import com.ixnetia.sts.manager.ApplyPersonalCertManager;
import com.ixnetia.sts.manager.ApplyVHCertManager;
import com.ixnetia.sts.manager.UntieEquipmentManager;
import com.ixnetia.sts.models.ApplyCertResult;
import com.ixnetia.sts.models.StsCertInfo;
import com.ixnetia.sts.models.StsCompanyInfo;
import com.ixnetia.sts.models.StsUserInfo;
import com.ixnetia.sts.models.StsVHInfo;
import com.ixnetia.sts.net.StsNetRequest;
import com.ixnetia.sts.net.StsNetResult;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsBiometricUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class StsInputPinActivity extends StsBaseActivity implements
    StsNetResult, View.OnClickListener {

  /**
   * Field that currently receives keystrokes; it stays null until a PIN field is tapped, and onKey
   * ignores all input while it is null.
   */
  public TextView mEditText;
  public TextView etPswFirst;
  public TextView etPswSecond;
  public static final int ET_FIRST = 1;
  public static final int ET_SECOND = 2;
  /**
   * Selects which builder onKey writes into. The builders hold the real key codes and the
   * TextViews hold only asterisks, and both grow and shrink together, so the displayed length
   * always equals the builder length.
   */
  public int whichEt = ET_FIRST;
  /**
   * Base font size in pixels, read from etPswFirst during the first onStart; the selected field is
   * drawn at this size plus 5.
   */
  public float textSize;
  public StringBuilder sbFirst;
  public StringBuilder sbSecond;
  public TextView btnOk;

  public StsUserInfo stsUserInfo;
  public StsCompanyInfo stsCompanyInfo;
  public StsVHInfo stsVHInfo;
  public int certType;
  public String qcid;
  public String uniqueMark;

  public TextView tvTitle;
  public CheckBox checkBox; // 去开启指纹解锁
  public TextView checkBoxHint;
  /**
   * Starts true and is cleared by init when there is no fingerprint hardware, no enrolled
   * fingerprint or the API level is below 23; the checkbox click toggles it afterwards.
   */
  public boolean useFingerprint = true;
  public Keyboard mNumberKeyboard;
  public KeyboardView mNumberView;
  public LinearLayout linearLayoutKeyboard; // 密码键盘

  public KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

    @Override
    public void swipeUp() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onKey(int primaryCode,//点击回调
        int[] keyCodes) {
      // Keys pressed before either PIN field has been tapped are dropped.
      if (mEditText == null) {
        return;
      }
      String oldText = mEditText.getText().toString();
      // The done key hides the keyboard and returns both fields to the unselected background and
      // base size; it adds nothing to either builder.
      if (primaryCode == -33) { //完成按钮
        linearLayoutKeyboard.setVisibility(View.GONE);// 隐藏键盘控件
        etPswFirst.setBackgroundResource(R.drawable.sts_edit_text_gray);
        etPswFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        etPswSecond.setBackgroundResource(R.drawable.sts_edit_text_gray);
        etPswSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      } else if (primaryCode == -35) {
        // Removes one asterisk and the last char of the active builder. Because both have the same
        // length, oldText.length() - 1 is also the builder's last index; with "***" shown, index 2
        // is deleted from both.
        if (oldText.length() > 0) {
          //删除最后一位
          mEditText.setText(oldText.substring(0, oldText.length() - 1));
          if (whichEt == ET_FIRST) {
            sbFirst.delete(oldText.length() - 1, oldText.length());
          } else if (whichEt == ET_SECOND) {
            sbSecond.delete(oldText.length() - 1, oldText.length());
          }
        }
      } else {
        // Caps each entry at six characters; any further digit presses are ignored.
        if (oldText.length() < 6) {
          if (whichEt == ET_FIRST) {//第一次输入pin码
            // The appended char is the key's code, which designKeys sets to
            // NativeLoader.encodeKeyValue of the digit, so the builders hold encoded values rather
            // than the digit characters themselves.
            sbFirst.append((char) primaryCode);
          } else if (whichEt == ET_SECOND) {// 第二次输入pin码
            sbSecond.append((char) primaryCode);
          }
          mEditText.append("*");// 填充输入框
        }
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sts_activity_input_pin);
    init(getIntent());
  }

  @Override
  public void onStart() {
    super.onStart();
    // The theme color from StsCacheUtil is reapplied on every start, to the title, the rounded OK
    // button and the fingerprint hint.
    int themeColor = StsCacheUtil.getThemeColor(this);
    tvTitle.setBackgroundColor(themeColor);
    GradientDrawable drawable = new GradientDrawable();
    float radius = getResources().getDimension(R.dimen.sts_dp_4);
    drawable.setCornerRadius(radius);// 设置4个角的弧度都相同
    drawable.setColor(themeColor);
    btnOk.setBackground(drawable);
    checkBoxHint.setTextColor(themeColor);

    // The size is captured only once, so the +5 enlargement applied to a selected field is never
    // read back as the base size on a later onStart.
    if (textSize == 0) {
      textSize = etPswFirst.getTextSize();
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Rerunning init resets both builders and clears both fields, so a redelivered intent starts
    // with empty entries and new request data.
    init(intent);
  }

  private void init(Intent intent) {
    stsUserInfo = (StsUserInfo) intent.getSerializableExtra("stsUserInfo");
    stsCompanyInfo = (StsCompanyInfo) intent
        .getSerializableExtra("stsCompanyInfo");
    stsVHInfo = (StsVHInfo) intent.getSerializableExtra("stsVHInfo");
    // If the caller sends no certType, the VH type is used.
    certType = intent.getIntExtra("certType", StsConTable.cert_type_vh);
    uniqueMark = intent.getStringExtra("uniqueMark");
    qcid = intent.getStringExtra("qcid");
    sbFirst = new StringBuilder();
    sbSecond = new StringBuilder();
    tvTitle = findViewById(R.id.tv_title);
    checkBox = findViewById(R.id.cb_use_biometric);
    checkBox.setOnClickListener(this);
    checkBoxHint = findViewById(R.id.cb_use_biometric_hint);
    checkBoxHint.setOnClickListener(this);

    linearLayoutKeyboard = findViewById(R.id.linear_layout_keyboard);
    // A new Keyboard is built on each init, and designKeys changes its keys in place.
    mNumberKeyboard = new Keyboard(this, R.xml.keyboard_numbers);
    mNumberView = findViewById(R.id.keyboard_view);
    mNumberView.setEnabled(true);
    // Turns off the key preview popup, so the pressed digit is not shown enlarged above the
    // keyboard.
    mNumberView.setPreviewEnabled(false);
    mNumberView.setOnKeyboardActionListener(listener);

    etPswFirst = findViewById(R.id.et_psw_first);
    etPswFirst.setOnClickListener(this);
    etPswFirst.setText("");
    etPswSecond = findViewById(R.id.et_psw_second);
    etPswSecond.setOnClickListener(this);
    etPswSecond.setText("");
    findViewById(R.id.iv_back).setOnClickListener(this);
    btnOk = findViewById(R.id.btn_set_pin_ok);
    btnOk.setOnClickListener(this);

    // With no hardware, the option is hidden. With hardware but no enrolled fingerprints, the
    // option stays visible and unchecked. Below Android M, the option is hidden. In every one of
    // these cases useFingerprint is false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat
          .from(this);
      if (!fingerprintManagerCompat.isHardwareDetected()) {
        //不支持指纹
        checkBox.setVisibility(View.GONE);
        checkBoxHint.setVisibility(View.GONE);
        useFingerprint = false;
      } else if (!fingerprintManagerCompat.hasEnrolledFingerprints()) {
        //需要手机指纹支持
        checkBox.setChecked(false);
        useFingerprint = false;
      }
    } else {
      //android M以下
      checkBox.setVisibility(View.GONE);
      checkBoxHint.setVisibility(View.GONE);
      useFingerprint = false;
    }

  }

  @Override
  public void onBackPressed() {
    // Each known certType reports a canceled result to its own manager. Any other type, such as
    // the download type, returns RESULT_CANCELED to the calling activity instead.
    if (certType == StsConTable.cert_type_user) {
      ApplyPersonalCertManager.getInstance().applyPersonalCertResult
          .applyCertCallBack(
              new ApplyCertResult(StsCodeTable.rtnCode_canceled, StsCodeTable.rtnMsg_canceled));
    } else if (certType == StsConTable.cert_type_company) {
      ApplyCompanyCertManager.getInstance().applyCompanyCertResult
          .applyCertCallBack(
              new ApplyCertResult(StsCodeTable.rtnCode_canceled, StsCodeTable.rtnMsg_canceled));
    } else if (certType == StsConTable.cert_type_vh) {
      ApplyVHCertManager.getInstance().applyVHCertResult
          .applyCertCallBack(
              new ApplyCertResult(StsCodeTable.rtnCode_canceled, StsCodeTable.rtnMsg_canceled));
    } else if (certType == StsConTable.cert_type_untie_phone) {
      UntieEquipmentManager.getInstance().untieEquipmentResult
          .applyCertCallBack(
              new ApplyCertResult(StsCodeTable.rtnCode_canceled, StsCodeTable.rtnMsg_canceled));
    } else {
      setResult(Activity.RESULT_CANCELED);
    }
    finish();
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.iv_back) {
      onBackPressed();
    } else if (id == R.id.et_psw_first) {
      // Selecting a field marks it active, enlarges its text, resets the other field, reshuffles
      // the digit keys and shows the keyboard.
      if (!etPswFirst.hasFocus()) {
        // 用户点的是第一个编辑框
        whichEt = ET_FIRST;
        mEditText = etPswFirst;
        etPswFirst
            .setBackgroundResource(R.drawable.sts_edit_text_gray_selected);
        etPswFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + 5);

        etPswSecond.setBackgroundResource(R.drawable.sts_edit_text_gray);
        etPswSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        designKeys();
        linearLayoutKeyboard.setVisibility(View.VISIBLE);
      }
    } else if (id == R.id.et_psw_second) {
      if (!etPswSecond.hasFocus()) {
        // 用户点的是第二个编辑框
        whichEt = ET_SECOND;
        mEditText = etPswSecond;
        etPswFirst.setBackgroundResource(R.drawable.sts_edit_text_gray);
        etPswFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        etPswSecond
            .setBackgroundResource(R.drawable.sts_edit_text_gray_selected);
        etPswSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + 5);
        designKeys();
        linearLayoutKeyboard.setVisibility(View.VISIBLE);
      }
    } else if (id == R.id.btn_set_pin_ok) {
      // The displayed lengths match the builder lengths, so this requires exactly six entered
      // characters in both fields.
      if (etPswFirst.getText().toString().length() != 6
          || etPswSecond.getText().toString().length() != 6) {
        showToast(getString(R.string.sts_please_input_six_num));
        return;
      }
      // Compares the stored key codes, not the asterisks. On a mismatch the activity stays open
      // and both entries are kept.
      if (!sbFirst.toString().equals(sbSecond.toString())) {
        showToast("两次输入不一致");
      } else {
        // The cache receives only the value returned by getPinHash for the first entry, never the
        // builder content itself.
        StsCacheUtil
            .setPIN(this, StsBaseUtil.getPinHash(sbFirst.toString()));
        if (useFingerprint) {
          StsBiometricUtil stsBiometricUtil = new StsBiometricUtil();
          // applyCert runs after the biometric callback whatever its result; only a successful
          // result sets the fingerprint flag.
          stsBiometricUtil.openBiometric(this, new StsBiometricListener() {
            @Override
            public void onBiometricResult(boolean result,
                boolean resetStatus, String errMsg) {
              if (result) {
                StsCacheUtil
                    .setFingerprintFlag(StsInputPinActivity.this, true);
              }
              applyCert();
            }
          });
        } else {
          applyCert();
        }
      }
    } else if (id == R.id.cb_use_biometric) {
      // Turning fingerprint use off always succeeds. Turning it on requires enrolled fingerprints;
      // otherwise the box is forced unchecked and a toast asks the user to enroll first.
      if (useFingerprint) {
        checkBox.setChecked(false);
        useFingerprint = false;
      } else {
        FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat
            .from(this);
        if (!fingerprintManagerCompat.hasEnrolledFingerprints()) {
          checkBox.setChecked(false);
          showToast("请先在系统设置里注册您的指纹！");
        } else {
          checkBox.setChecked(true);
          useFingerprint = true;
        }
      }
    }
  }

  /**
   * 随机打乱数字键，键值经 NativeLoader 编码
   */
  private void designKeys() {
    // Holds the digits already placed, so each digit key gets a different digit.
    List<Integer> numberList = new ArrayList<>();
    List<Keyboard.Key> keys = mNumberKeyboard.getKeys();
    for (Keyboard.Key key : keys) {
      int code = key.codes[0];
      //获取0--9数字键值
      if (code != -33 && code != -35) {
        int number;
        // Draws from 0 to 9 until it finds an unused digit. Over ten digit keys this yields a
        // random permutation of 0 to 9.
        do {
          Random random = new Random();
          number = random.nextInt(10);//产生0~9个随机数
        } while (numberList.contains(number));
        numberList.add(number);
        key.label = String.valueOf(number);
        // The label shows the plain digit, while the code that onKey stores is the encoded value.
        key.codes[0] = NativeLoader.encodeKeyValue(number);
      }
    }
    // Setting the keyboard again makes the view redraw with the new labels.
    mNumberView.setKeyboard(mNumberKeyboard);
  }

  /**
   * 申请证书
   */
  private void applyCert() {
    // There are three outcomes. The untie type posts untiePhone with its own callback. The
    // download type returns RESULT_OK at once with no request. Every other type posts certApply
    // with this activity as the StsNetResult.
    if (certType == StsConTable.cert_type_untie_phone) {
      HashMap<String, String> paramsHashMap = new HashMap<>();
      paramsHashMap.put("app_key", StsCacheUtil.getAppKey(this));
      paramsHashMap.put("secret_key", StsCacheUtil.getSecretKey(this));
      paramsHashMap.put("qcid", qcid);
      paramsHashMap
          .put("phone_info", StsBaseUtil.getDeviceIdentification(this));
      paramsHashMap.put("version", StsConTable.sdk_version);
      paramsHashMap.put("equipment_type", StsConTable.equipment_type);
      paramsHashMap.put("nonce", StsBaseUtil.getRandomNumber());
      paramsHashMap.put("time", String.valueOf(System.currentTimeMillis()));
      paramsHashMap.put("ci", "a");
      // Both success and failure of the untie request are forwarded to UntieEquipmentManager, and
      // the activity then finishes, so no retry happens here.
      StsNetRequest.untiePhone(this, paramsHashMap, new StsNetResult() {
        @Override
        public void onNetworkFailure(int errCode, String errMsg) {
          UntieEquipmentManager.getInstance().untieEquipmentResult
              .applyCertCallBack(new ApplyCertResult(errCode, errMsg));
          StsInputPinActivity.this.finish();
        }

        @Override
        public void onNetworkSuccess(int resultCode, String resultMsg) {
          UntieEquipmentManager.getInstance().untieEquipmentResult
              .applyCertCallBack(new ApplyCertResult(resultCode, resultMsg));
          StsInputPinActivity.this.finish();
        }
      });
    } else if (certType == StsConTable.cert_type_download_cert) {
      setResult(Activity.RESULT_OK);
      finish();
    } else {
      HashMap<String, String> paramsHashMap = new HashMap<>();
      paramsHashMap.put("app_key", StsCacheUtil.getAppKey(this));
      paramsHashMap.put("secret_key", StsCacheUtil.getSecretKey(this));
      paramsHashMap
          .put("phone_info", StsBaseUtil.getDeviceIdentification(this));
      paramsHashMap.put("version", StsConTable.sdk_version);
      paramsHashMap.put("equipment_type", StsConTable.equipment_type);
      paramsHashMap.put("nonce", StsBaseUtil.getRandomNumber());
      paramsHashMap.put("time", String.valueOf(System.currentTimeMillis()));
      paramsHashMap.put("ci", "a");

      // Adds the category-specific fields. Only the user and company types add dept_no. A certType
      // that matches none of these sends only the common parameters.
      if (certType == StsConTable.cert_type_user) {
        paramsHashMap.put("dept_no", stsUserInfo.getDepartmentNo());
        userMap(paramsHashMap);
      } else if (certType == StsConTable.cert_type_company) {
        paramsHashMap.put("dept_no", stsCompanyInfo.getDepartmentNo());
        companyMap(paramsHashMap);
      } else if (certType == StsConTable.cert_type_vh) {
        vhMap(paramsHashMap);
      }
      StsNetRequest.certApply(this, paramsHashMap, this);
    }
  }

  /**
   * user_name, card_type, card_num and unique_mark are put as given, while the optional contact
   * and extension fields pass through isNull first.
   */
  private void userMap(HashMap<String, String> paramsHashMap) {
    paramsHashMap.put("cert_category", "USER");
    paramsHashMap.put("user_name", stsUserInfo.getUserName());
    paramsHashMap.put("card_type", stsUserInfo.getCardType());
    paramsHashMap.put("card_num", stsUserInfo.getCardNum());
    paramsHashMap.put("phone_num", isNull(stsUserInfo.getPhoneNum()));
    paramsHashMap.put("user_city", isNull(stsUserInfo.getUserCity()));
    paramsHashMap.put("user_email", isNull(stsUserInfo.getUserEmail()));
    paramsHashMap.put("cert_ext2", isNull(stsUserInfo.getCertExt2()));
    paramsHashMap.put("cert_ext3", isNull(stsUserInfo.getCertExt3()));
    paramsHashMap.put("cert_ext4", isNull(stsUserInfo.getCertExt4()));
    paramsHashMap.put("unique_mark", uniqueMark);
  }

  /**
   * The company name is sent as user_name, and the person's name from the same object is sent as
   * legal_person, under the ENT category.
   */
  private void companyMap(HashMap<String, String> paramsHashMap) {
    paramsHashMap.put("cert_category", "ENT");
    paramsHashMap.put("user_name", stsCompanyInfo.getCompanyName());
    paramsHashMap.put("ent_register_no", isNull(stsCompanyInfo.getCompanyNo()));
    paramsHashMap.put("legal_person", isNull(stsCompanyInfo.getUserName()));
    paramsHashMap.put("card_num", isNull(stsCompanyInfo.getCardNum()));
    paramsHashMap.put("phone_num", isNull(stsCompanyInfo.getPhoneNum()));
    paramsHashMap.put("user_email", isNull(stsCompanyInfo.getUserEmail()));
    paramsHashMap.put("cert_ext2", isNull(stsCompanyInfo.getCertExt2()));
    paramsHashMap.put("cert_ext3", isNull(stsCompanyInfo.getCertExt3()));
    paramsHashMap.put("cert_ext4", isNull(stsCompanyInfo.getCertExt4()));
    paramsHashMap.put("unique_mark", uniqueMark);
  }

  /**
   * The VH map carries no unique_mark and no dept_no, unlike the user and company maps.
   */
  private void vhMap(HashMap<String, String> paramsHashMap) {
    paramsHashMap.put("cert_category", "VH");
    paramsHashMap.put("user_name", stsVHInfo.userName);
    paramsHashMap.put("cert_o", isNull(stsVHInfo.certO));
    paramsHashMap.put("cert_ou", isNull(stsVHInfo.certOu));
    paramsHashMap.put("cert_s", isNull(stsVHInfo.certS));
    paramsHashMap.put("cert_l", isNull(stsVHInfo.certL));
    paramsHashMap.put("cert_e", isNull(stsVHInfo.certE));
    paramsHashMap.put("cert_ext2", isNull(stsVHInfo.certExt2));
    paramsHashMap.put("cert_ext3", isNull(stsVHInfo.certExt3));
    paramsHashMap.put("cert_ext4", isNull(stsVHInfo.certExt4));
  }

  /**
   * A certApply failure only shows a toast and leaves the activity open, so pressing OK again
   * stores the PIN hash again and resends the request.
   */
  @Override
  public void onNetworkFailure(int errCode, String errMsg) {
    showToast(errMsg);
  }

  @Override
  public void onNetworkSuccess(int resultCode, String resultMsg) {
    // Only rtnCode_success completes the flow. Any other code is shown as a toast and the activity
    // stays open.
    if (resultCode == StsCodeTable.rtnCode_success) {
      applyCompelet(resultCode, resultMsg);
    } else {
      showToast(resultMsg);
    }
  }

  /**
   * Reads the encryption certificate, the signing certificate and the signing-certificate info
   * from StsCacheUtil, and passes them with the subject data to the manager that matches certType.
   * When certType matches none of the user, company or VH types, only the code and message go to
   * UntieEquipmentManager.
   */
  private void applyCompelet(int resultCode, String resultMsg) {
    String encCert = StsCacheUtil.getEncCert(this);
    String signCert = StsCacheUtil.getSignCert(this);
    //证书对象
    StsCertInfo stsCertInfo = StsCacheUtil.getSignCertInfo(this);
    if (certType == StsConTable.cert_type_user) {
      //个人
      ApplyPersonalCertManager.getInstance().applyPersonalCertResult
          .applyCertCallBack(
              new ApplyCertResult(resultCode, resultMsg, encCert, signCert,
                  stsCertInfo, stsUserInfo));
    } else if (certType == StsConTable.cert_type_company) {
      //单位
      ApplyCompanyCertManager.getInstance().applyCompanyCertResult
          .applyCertCallBack(
              new ApplyCertResult(resultCode, resultMsg, encCert, signCert,
                  stsCertInfo,
                  stsCompanyInfo));
    } else if (certType == StsConTable.cert_type_vh) {
      ApplyVHCertManager.getInstance().applyVHCertResult
          .applyCertCallBack(
              new ApplyCertResult(resultCode, resultMsg, encCert, signCert,
                  stsCertInfo,
                  stsVHInfo));
    } else {
      UntieEquipmentManager.getInstance().untieEquipmentResult
          .applyCertCallBack(new ApplyCertResult(resultCode, resultMsg));
    }
    // Finishes on every branch, so each manager callback fires once per successful reply.
    finish();
  }

}
