/*
 * Constants shared by the util classes: PIN keyboard result flags, SharedPreferences keys, file
 * key names, certificate type codes, PIN-reset status codes, and device type and SDK version
 * strings.
 */
package com.ixnetia.sts.util;

import com.ixnetia.sts.BuildConfig;

public class StsConTable {
    /**
     * 口令键盘标志
     */
    public static final int keyboard_flag_cancel = 1;
    /**
     * These flags are what StsKeyboardUtil hands to its listener when the dialog closes;
     * keyboard_flag_failed is also its starting value.
     */
    public static final int keyboard_flag_ok = 2;
    public static final int keyboard_flag_failed = 3;

    /**
     * 缓存键值对Key值  存入SharedPreferences
     */
    public static final String CacheKey_AppKey = "StsAppKey";
    /**
     * These keys, down to CacheKey_ThemeColor, are used by StsCacheUtil exactly as written, so one
     * value is shared by every user and base URL.
     */
    public static final String CacheKey_SecretKey = "StsSecretKey";
    public static final String CacheKey_BaseUrl = "StsBaseUrl";
    public static final String CacheKey_UseId = "StsUseId";
    public static final String CacheKey_FaceLicenseFileName = "StsFaceLicenseFileName";
    public static final String CacheKey_FaceLicenseID = "StsFaceLicenseID";
    public static final String CacheKey_ThemeColor = "StsThemeColor";
    /**
     * From here on, StsCacheUtil passes each key through getFileName, so the stored key carries
     * the base URL and user id prefix and each user keeps a separate value.
     */
    public static final String CacheKey_ResetApplyStatus = "StsResetApplyStatus"; // 重置密码状态
    public static final String CacheKey_Fingerprint = "StsFingerprint"; // 指纹标识
    /**
     * 加密过的
     */
    public static final String CacheKey_FingerprintEncryptResult = "StsFingerprintEncryptResult";
    public static final String CacheKey_FingerprintIV = "StsFingerprintIV"; // 加密过的字符串的IV，找回
    /**
     * 满足私钥缓存的业务场景，用户第一次进入业务的时候，弹出功能说明框
     * 注意，切换用户后再次取出
     */
    public static final String CacheKey_PkCacheDialogHintFlag = "StsPKCacheDialogHintFlag";

    /**
     * 文件key值 文件名组成：baseUrl + "_" + userId + "_" + baseName
     */
    public static final String FileKey_Pin = "PIN";
    /**
     * Each file key ends a name under the app's files directory, which is read and written through
     * native code rather than SharedPreferences.
     */
    public static final String FileKey_EncCert = "EncCert";
    public static final String FileKey_EncCertInfo = "EncCertInfo";
    public static final String FileKey_EncPrivateKey = "EncPrivateKey";
    public static final String FileKey_SignCert = "SignCert";
    public static final String FileKey_SignCertInfo = "SignCertInfo";
    public static final String FileKey_SignPrivateKey = "SignPrivateKey";
    public static final String FileKey_UniqueId = "UniqueId";
    public static final String FileKey_UniqueReset = "UniqueReset";

    /**
     * 注册证书类型
     */
    public static final int cert_type_user = 10010; // 用户证书
    public static final int cert_type_company = 10011; // 机构证书
    public static final int cert_type_vh = 10012; // VH证书
    public static final int cert_type_untie_phone = 10013; // 解绑手机
    public static final int cert_type_download_cert = 10014; // 下载证书

    /**
     * 重置密码状态
     */
    public static final int reset_pin_status_not_apply = 1; // 未申请/驳回申请
    /**
     * reset_pin_status_not_apply is both the default returned when nothing is stored and the value
     * clearCache writes back.
     */
    public static final int reset_pin_status_reviewing = 2; // 待审核
    public static final int reset_pin_status_valid_code = 3; // 待重置
    public static final int reset_pin_status_reviewed = 4; // 已审核

    /**
     * 设备类型
     */
    public static final String equipment_type = "android";

    /**
     * 版本号
     */
    public static final String sdk_version = String.valueOf(BuildConfig.VERSION_CODE);

}
