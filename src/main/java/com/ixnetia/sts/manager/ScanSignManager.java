/*
 * Turns a scanned signing QR string into a server sign call, using one shared instance whose
 * fields carry state between steps. scanSign stores the page and listener, blocks while the cached
 * reset status is reviewed, and parses url plus qcid, type, flag, pn and ut. It then picks a path
 * from ut and the config switches. Each path either reports a failure on the listener or reaches
 * sign: directly, after the PIN dialog or biometrics in keyboard, and/or after pkCache. sign packs
 * the parsed and cached values into a map and passes it, with the url and listener, to
 * StsNetRequest.scanSign; later callbacks read the fields at the time they fire.
 */
package com.ixnetia.sts.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.OnScanSignResult;
import com.ixnetia.sts.listener.StsBiometricListener;
import com.ixnetia.sts.listener.StsKeyboardDialogListener;
import com.ixnetia.sts.listener.StsPKCacheDialogListener;
import com.ixnetia.sts.models.CommonResult;
import com.ixnetia.sts.net.StsNetRequest;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsBiometricUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;
import com.ixnetia.sts.util.StsKeyboardUtil;
import com.ixnetia.sts.util.StsPKCacheUtil;
import com.ixnetia.sts.util.StsToastUtil;

import java.util.HashMap;

/**
 * 扫码签名管理类
 */
public class ScanSignManager {

    /**
     * Shared instance; the activity held in it stays referenced until a later scanSign overwrites
     * it.
     */
    @SuppressLint("StaticFieldLeak")
    public static ScanSignManager manager = new ScanSignManager();
    public Activity activity;
	/**
	 * Receives every result of the flow, including the one passed on to StsNetRequest.scanSign.
	 */
	public OnScanSignResult result;

    public String qcid;    //二维码标识
    public String pn;      //项目名
    public String type;    //证书类型
    public String flag;    //随机
    /**
     * ut is required in the scan and controls two things: whether the cloud branch can be taken at
     * all, and whether sign adds token_time and token_attach.
     */
    public String ut;      //usbToken标识
    public String kit;     //key_identification_type
    public String url;     //二维码内url

    public static ScanSignManager getInstance() {
        return manager;
    }

	/**
	 * 扫码签名函数
	 * @param activity 当前页面对象
	 * @param scanResult 扫码结果
	 * @param onScanSignResult 接口对象
	 */
	public void scanSign(Activity activity, String scanResult, OnScanSignResult onScanSignResult, HashMap<String, String> config) {
		this.activity = activity;
		this.result = onScanSignResult;
        // A null or empty scan gets the no-data result, and nothing is parsed.
        if (TextUtils.isEmpty(scanResult)) {
            result.scanSignCallBack(new CommonResult(StsCodeTable.rtnCode_no_data, StsCodeTable.rtnMsg_no_data));
            return;
        }
		if (StsCacheUtil.getResetApplyStatus(this.activity) == StsConTable.reset_pin_status_reviewed) {
			this.result.scanSignCallBack(new CommonResult(StsCodeTable.rtnCode_reviewing, StsCodeTable.rtnMsg_reviewing));
			return;
		}
        try {
            //解析参数
            qcid = pn = type = flag = ut = null;
            // Text after a second '?' is dropped. A scan with no '?' at all makes split[1] throw,
            // which the catch reports as no data. Example: "x/s?qcid=a&type=b&flag=c&pn=d&ut=1"
            // yields url "x/s" and ut "1".
            String[] split = scanResult.split("\\?");
            url = split[0];
            String[] params = split[1].split("&");
            for (String s : params) {
                // Pairs are split at the first '=' only. A pair without '=' throws and ends as no
                // data, unknown keys are skipped, and a repeated key keeps its last value.
                int split2Index = s.indexOf("=");
                String key = s.substring(0, split2Index);
                String value = s.substring(split2Index + 1);
                switch (key) {
                    case "qcid":
                        qcid = value;
                        break;
                    case "type":
                        type = value;
                        break;
                    case "flag":
                        flag = value;
                        break;
                    case "pn":
                        pn = value;
                        break;
                    case "ut":
                        ut = value;
                        break;
                }
            }
            // Unlike the login flow, ut must also be non-empty here, so a scan without ut is
            // rejected.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(qcid) || TextUtils.isEmpty(type) || TextUtils.isEmpty(flag) || TextUtils.isEmpty(pn) || TextUtils.isEmpty(ut)) {
                result.scanSignCallBack(new CommonResult(StsCodeTable.rtnCode_no_data, StsCodeTable.rtnMsg_no_data));
                return;
            }

            // A missing key is null and fails every equals test, which steers to the else
            // branches; a null config throws and is reported as no data.
            String vpl = config.get("vpl");  //vpl 验证口令下发
            String kii = config.get("kii");  //kii 业务是否云口令
            this.kit = config.get("kit");  //kit key_identification_type 密钥标识类型
            String ksi = config.get("ksit");  //ksit key_safe_identification
            // Both ut and kii must be "1" for the cloud branch. For example, ut "0" with kii "1"
            // takes the local branch, where vpl "0" signs at once and any other vpl asks for the
            // local PIN.
            if ("1".equals(ut) && "1".equals(kii)) {
                //云口令
                if ("0".equals(ksi)) {
                    //开关开启
                    if ("1".equals(vpl)) {
                        //verificationPinList 为1，弹窗输入口令
						keyboard(true);
                    } else {
                        //verificationPinList 为0，PK CACHE
						pkCache();
                    }
                } else {
                    //开关关闭，无需签名，直接走签名接口
                    sign("-1", false);
                }
            } else {
                //本地
                if ("0".equals(vpl)) {
                    //口令为0，无需验证
                    sign("-1", false);
                } else {
                    //本地口令
					keyboard(false);
                }
            }
        } catch (Exception e) {
            // Only exceptions thrown while this method runs end here; errors raised inside later
            // callbacks are not caught by this block.
            result.scanSignCallBack(new CommonResult(StsCodeTable.rtnCode_no_data, StsCodeTable.rtnMsg_no_data));
        }
	}

    /**
     * After a check passes, true continues to pkCache and false signs with no token time.
     * Biometrics are tried first only when the cached fingerprint flag is on; a failed attempt
     * shows its message and then opens the same PIN dialog.
     */
    private void keyboard(final boolean pkCache) {
        StsKeyboardDialogListener dialogListener = new StsKeyboardDialogListener() {
            @Override
            public void pinResult(int pinCode) {
                // Cancel and ok are the two recognised codes; every other code is reported as a
                // PIN error.
                if (pinCode == StsConTable.keyboard_flag_cancel) {
                    //用户点击取消
                    result.scanSignCallBack(new CommonResult(StsCodeTable.rtnCode_user_canceled, StsCodeTable.rtnMsg_user_canceled));
                } else if (pinCode == StsConTable.keyboard_flag_ok) {
                    //验证通过
                    if (pkCache) {
						pkCache();
					} else {
						sign("-1", false);
					}
                } else {
                    //密码验证不通过
                    result.scanSignCallBack(new CommonResult(StsCodeTable.rtnCode_pin_error, StsCodeTable.rtnMsg_pin_error));
                }
            }
        };

        boolean fingerprintFlag = StsCacheUtil.getFingerprintFlag(activity);
        if (!fingerprintFlag) {
            //未开启生物识别
            new StsKeyboardUtil().init(activity, dialogListener);
            return;
        }

        new StsBiometricUtil().verifyBiometric(activity, new StsBiometricListener() {
            @Override
            public void onBiometricResult(boolean success, boolean resetStatus, String msg) {
                if (success) {
                    //认证成功
                    if (pkCache) {
                        pkCache();
                    } else {
                        sign("-1", false);
                    }
                } else {
                    // resetStatus asks for the biometric state to be reset; the PIN dialog opens
                    // whether or not it was.
                    if (resetStatus) {
                        //达到最大尝试次数，清除生物识别标识flag，重新打开软键盘
                        StsBiometricUtil.resetBiometricStatus(activity);
                    }
                    StsToastUtil.showToastLongTime(activity, msg);
                    new StsKeyboardUtil().init(activity, dialogListener);
                }
            }
        });
    }

    /**
     * The cached hint flag skips the dialog and signs with "-1" and false; otherwise the dialog's
     * tokenTime and tokenAttach are passed straight into sign.
     */
    private void pkCache() {
        boolean flag = StsCacheUtil.getPKCacheDialogHintFlag(activity);
        if (flag) {
            //去掉提示框，直接签名
            sign("-1", false);
            return;
        }

        StsPKCacheUtil stsPKCacheUtil = new StsPKCacheUtil();
        stsPKCacheUtil.init(activity, kit, new StsPKCacheDialogListener() {
            @Override
            public void pkCacheResult(String tokenTime, boolean tokenAttach) {
                //签名结果
                sign(tokenTime , tokenAttach);
            }
        });
    }


    /**
     * 扫码签名接口网络请求
     * @param tokenTime     token_time 字段
     * @param tokenAttach   token_attach 标识
     */
    private void sign(String tokenTime, boolean tokenAttach) {
        // A new map is built per call, filled from the parsed fields of the latest scanSign and
        // from cached values; the nonce and time change on every call.
        HashMap<String, String> map = new HashMap<>();
        map.put("app_key", StsCacheUtil.getAppKey(activity));
        map.put("secret_key", StsCacheUtil.getSecretKey(activity));
        map.put("qcid", qcid);
        map.put("type", type);
        map.put("flag", flag);
        map.put("pn", pn);
        map.put("nonce", StsBaseUtil.getRandomNumber());
        map.put("time", String.valueOf(System.currentTimeMillis()));
        map.put("version", StsConTable.sdk_version);
        map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
        map.put("equipment_type", StsConTable.equipment_type);
        map.put("unique_id", StsCacheUtil.getUniqueId(activity));
        map.put("sign_private_key", StsCacheUtil.getSignPrivateKey(activity));
        map.put("ut", ut);
        // Token fields are sent only when ut is "1", whichever branch was taken. With ut "1" on a
        // local path they carry "-1" and "false|false"; with tokenAttach true, the second value
        // becomes "false|true".
        if ("1".equals(ut)) {
        	//云口令应用签名
			map.put("token_time", tokenTime);
			map.put("token_attach", String.format("false|%s", tokenAttach ? "true" : "false"));
		}
        StsNetRequest.scanSign(activity, map, url, result);
    }
}
