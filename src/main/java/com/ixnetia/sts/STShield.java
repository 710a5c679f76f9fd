/*
 * Public facade for certificate operations. It keeps no state of its own: each call either writes
 * settings into the StsCacheUtil store or hands the same Activity, arguments and listener to the
 * StsManager singleton. The configuration methods (init, initUseId, initThemeColor, initFace)
 * check their inputs, store them through StsCacheUtil and return the shared instance, so they can
 * be chained. Certificate, PIN, signing, seal, QR-code and signature-image operations are
 * forwarded unchanged and report through the listener they receive. clearCert, getDeviceID,
 * getFingerprintStatus, getLocalCert and isLocalCertExist return their result directly. Each
 * deprecated overload that takes three extra strings first writes them into the same user-id,
 * app-key and secret-key entries that initUseId and init fill, then calls the same StsManager
 * method as its current counterpart.
 */
package com.ixnetia.sts;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixnetia.sts.listener.OnApplyCertResult;
import com.ixnetia.sts.listener.OnCertDecryptResult;
import com.ixnetia.sts.listener.OnCertEncryptResult;
import com.ixnetia.sts.listener.OnCertLoginResult;
import com.ixnetia.sts.listener.OnCertSealResult;
import com.ixnetia.sts.listener.OnCertSignResult;
import com.ixnetia.sts.listener.OnCertVerifySignResult;
import com.ixnetia.sts.listener.OnChangeCertStatusResult;
import com.ixnetia.sts.listener.OnCheckCertListener;
import com.ixnetia.sts.listener.OnFingerprintResult;
import com.ixnetia.sts.listener.OnGetCertResult;
import com.ixnetia.sts.listener.OnGetDepartmentNoResult;
import com.ixnetia.sts.listener.OnGetQRcodeResult;
import com.ixnetia.sts.listener.OnModifyPinResult;
import com.ixnetia.sts.listener.OnPKCacheTimeResult;
import com.ixnetia.sts.listener.OnPostponeCertResult;
import com.ixnetia.sts.listener.OnResetPinResult;
import com.ixnetia.sts.listener.OnScanLoginResult;
import com.ixnetia.sts.listener.OnScanSignResult;
import com.ixnetia.sts.listener.OnSignImgResult;
import com.ixnetia.sts.listener.OnUpdateCertResult;
import com.ixnetia.sts.main.StsManager;
import com.ixnetia.sts.models.CommonResult;
import com.ixnetia.sts.models.GetCertResult;
import com.ixnetia.sts.models.SignImgSetting;
import com.ixnetia.sts.models.StsCompanyInfo;
import com.ixnetia.sts.models.StsUserInfo;
import com.ixnetia.sts.models.StsVHInfo;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;

/**
 * The class has no instance fields. Every method therefore depends only on its arguments, the
 * StsCacheUtil store and the StsManager singleton. An instance made with the implicit public
 * constructor behaves like the shared one, although the init methods still return the shared
 * field, not the receiver.
 */
public class STShield {
    /**
     * Created once when the class is initialised, so getInstance needs no locking or null check.
     * The field is public and not final, so getInstance and the init methods return whatever
     * object it holds at the time of the call.
     */
    public static STShield stShield = new STShield();
    /**
     * 交易值类型
     * 原文转16进制
     */
    public static final String DATA_TYPE_ORIGINAL_TO_HEXADECIMAL = "0";
    /**
     * 交易值类型
     * 十六进制字符串转字节数组
     */
    public static final String DATA_TYPE_BYTE_BY_HEXADECIMAL = "1";
    /**
     * 交易值类型
     * 中文转十六进制,Unicode编码
     */
    public static final String DATA_TYPE_CHINESE_TO_HEXADECIMAL = "2";
    /**
     * 交易值类型
     * 原文
     */
    public static final String DATA_TYPE_ORIGINAL = "3";
    /**
     * 交易值类型
     * BASE64转字节数组
     */
    public static final String DATA_TYPE_BYTE_BY_BASE64 = "4";

    /**
     * 获取证书,方法{@link #getCert}的参数，证书类型,签名证书
     */
    public static final int CERT_TYPE_SIGNCERT = 1;
    /**
     * 获取证书,方法getCert{@link #getCert}的参数，证书类型,加密证书
     */
    public static final int CERT_TYPE_ENCCERT = 2;

    /**
     * 更改证书状态
     * {@link #changeCertStatus}方法的参数
     * 冻结
     */
    public static final int CERT_STATUS_TYPE_FREEZE = 1;
    /**
     * 更改证书状态
     * {@link #changeCertStatus}方法的参数
     * 解冻
     */
    public static final int CERT_STATUS_TYPE_UNFREEZE = 2;
    /**
     * 更改证书状态
     * {@link #changeCertStatus}方法的参数
     * 吊销
     */
    public static final int CERT_STATUS_TYPE_REVOKE = 3;

    /**
     * 图片切换横竖屏的设置，竖屏
     */
    public static final int ORIENTATION_PORTRAIT = 3;
    /**
     * 图片切换横竖屏的设置，横屏
     */
    public static final int ORIENTATION_LANDSCAPE = 2;
    /**
     * 图片切换横竖屏的设置，自动
     */
    public static final int ORIENTATION_AUTO = 1;

    /**
     * Eager accessor that returns the field directly. No configuration happens here; that is left
     * to init and the other init methods.
     */
    public static STShield getInstance() {
        return stShield;
    }


    /**
     * 申请单位证书
     *
     * @param context       上下文
     * @param stsCompanyInfo 单位证书申请信息
     * @param listener      申请结果回调
     */
    public void applyCompanyCert(final Activity context,
                                 StsCompanyInfo stsCompanyInfo,
                                 final OnApplyCertResult listener
    ) {
        // Forwards all three arguments unchanged, and nothing is checked at this level. A null
        // Activity, info object or listener reaches StsManager as is, and the outcome comes
        // through the listener, not a return value.
        StsManager.getInstance().applyCompanyCert(context, stsCompanyInfo, listener);
    }

    /**
     * 申请个人证书
     *
     * @param context      上下文
     * @param stsUserInfo 个人证书申请信息
     * @param listener     申请结果回调
     */
    public void applyPersonalCert(final Activity context,
                                  final StsUserInfo stsUserInfo,
                                  final OnApplyCertResult listener
    ) {
        // Same forwarding as the company variant, but with the personal info type. The object
        // reference is handed over as given, with no copy and no field checks in this layer.
        StsManager.getInstance().applyPersonalCert(context, stsUserInfo, listener);
    }

    /**
     * 申请个人证书（带PIN码）
     *
     * @param context      上下文
     * @param pin          用户自定义的密码
     * @param biometricFlag 是否开启生物识别
     * @param stsUserInfo 个人证书申请信息
     * @param listener     申请结果回调
     */
    public void applyPersonalCertWithPIN(final Activity context,
                                         String pin,
                                         boolean biometricFlag,
                                         final StsUserInfo stsUserInfo,
                                         final OnApplyCertResult listener
    ) {
        // pin and biometricFlag are forwarded unchanged. This layer does not check the PIN's length or
        // content.
        StsManager.getInstance().applyPersonalCertWithPIN(context, pin, biometricFlag, stsUserInfo, listener);
    }

    /**
     * 申请军人证书
     *
     * @param context      上下文
     * @param stsVHInfo 军人证书申请信息
     * @param listener     申请结果回调
     */
    public void applyVHCert(final Activity context,
                            StsVHInfo stsVHInfo,
                            final OnApplyCertResult listener
    ) {
        // The VH application follows the same forwarding pattern. Only the applicant data type
        // differs; the listener is the same OnApplyCertResult used by the company and personal
        // applications and by untieEquipment.
        StsManager.getInstance().applyVHCert(context, stsVHInfo, listener);
    }

    /**
     * 证书解密
     *
     * @param context        上下文
     * @param strEncryptData 待解密数据
     * @param dataType       签名类型
     * @param pn             项目编号
     * @param listener       解密结果回调
     */
    public void certDecrypt(Activity context,
                            String strEncryptData,
                            String dataType,
                            String pn,
                            final OnCertDecryptResult listener) {
        // Unlike certEncrypt, decryption also takes pn. The data, dataType and pn reach
        // StsManager.certDecrypt in the same order. dataType is a free string that this layer
        // never compares with the DATA_TYPE_ constants.
        StsManager.getInstance().certDecrypt(context, strEncryptData, dataType, pn, listener);
    }

    /**
     * 证书加密
     *
     * @param context       上下文
     * @param strData       加密数据
     * @param dataType      签名类型
     * @param listener      加密结果回调
     */
    public void certEncrypt(Activity context,
                            String strData,
                            String dataType,
                            final OnCertEncryptResult listener
    ) {
        // Encryption takes no pn. strData and dataType are forwarded unchanged, so any validation
        // of them, including null or empty values, happens in StsManager if at all.
        StsManager.getInstance().certEncrypt(context, strData, dataType, listener);
    }

    /**
     * 登录
     *
     * @param context      上下文
     * @param data         签名原文
     * @param dataType     签名类型
     * @param pn           项目编号
     * @param loginResultListener 登录结果回调
     */
    public void certLogin(Activity context,
                          String data,
                          String dataType,
                          String pn,
                          final OnCertLoginResult loginResultListener
    ) {
        // The three strings keep their order when passed on. Nothing is returned, and the login
        // outcome arrives only through loginResultListener.
        StsManager.getInstance().certLogin(context, data, dataType, pn, loginResultListener);
    }

    /**
     * 电子签章
     *
     * @param context       上下文
     * @param pn            项目编号
     * @param stampListener 印章领取监听
     */
    public void certSeal(final Activity context,
                         String pn,
                         final OnCertSealResult stampListener
    ) {
        // Only the project number and listener are passed. No data or type string is involved at
        // this level, unlike certSign, which shares the pn argument.
        StsManager.getInstance().certSeal(context, pn, stampListener);
    }

    /**
     * 获取签名图片，不存在时设置
     *
     * @param context        上下文
     * @param signImgSetting 签名图片设置
     * @param listener       结果回调
     */
    public void getSignImgAndSetItIfNotExist(final Activity context, SignImgSetting signImgSetting, final OnSignImgResult listener
    ) {
        // The SignImgSetting is passed by reference exactly as the caller built it. The deprecated
        // overloads of this method instead construct one from an orientation int, or from
        // orientation, pen width and two colour ints.
        StsManager.getInstance().getSignImgAndSetItIfNotExist(context, signImgSetting, listener);
    }


    /**
     * 签章
     *
     * @param context         上下文
     * @param strOriginal     签章原文
     * @param strSignType     签名类型
     * @param pn              项目编号
     * @param signListener 签章结果回调
     */
    public void certSign(
            final Activity context,
            final String strOriginal,
            final String strSignType,
            final String pn,
            final OnCertSignResult signListener
    ) {
        // Takes the same data, type and pn trio as certLogin. It differs only in the listener type
        // and in the StsManager method it reaches.
        StsManager.getInstance().certSign(context, strOriginal, strSignType, pn, signListener);
    }

    /**
     * 验证签名
     *
     * @param context       上下文
     * @param strOriginal    验签原文
     * @param strSignature   签名值
     * @param strSignType    签名类型
     * @param signResultListener 验签结果回调
     */
    public void certVerifySign(final Activity context,
                               final String strOriginal,
                               final String strSignature,
                               final String strSignType,
                               final OnCertVerifySignResult signResultListener

    ) {
        // Verification receives the signature together with the original and the type. It takes no
        // pn, unlike certSign and certLogin.
        StsManager.getInstance().certVerifySign(context, strOriginal, strSignature, strSignType, signResultListener);
    }

    /**
     * 改变证书状态
     *
     * @param context        上下文
     * @param iType          标识证书动作状态 见STShield中以CERT_STATUS_TYPE开始的标志
     * @param statusListener 修改证书状态结果回调
     */
    public void changeCertStatus(final Activity context,
                                 final int iType,
                                 final OnChangeCertStatusResult statusListener) {
        // iType is not range-checked. A value outside the CERT_STATUS_TYPE_ set, such as 0 or 4,
        // is forwarded just like 1 (freeze), 2 (unfreeze) or 3 (revoke).
        StsManager.getInstance().changeCertStatus(context, iType, statusListener);
    }

    /**
     * 检测是否有证书
     *
     * @param context  上下文
     * @param listener 回调函数
     */
    public void checkCert(Activity context, OnCheckCertListener listener) {
        // This listener-based check goes through StsManager, while isLocalCertExist answers
        // synchronously from StsCacheUtil. isLocalCertExist also clears the cache when it finds no
        // certificate.
        StsManager.getInstance().checkCert(context, listener);
    }

    /**
     * 清理证书
     *
     * @param context 上下文
     */
    public CommonResult clearCert(Context context) {
        // A null context yields a no-data CommonResult instead of an exception. getDeviceID and
        // the init methods throw NullPointerException for the same input.
        if (context == null) {
            return new CommonResult(StsCodeTable.rtnCode_no_data, StsCodeTable.rtnMsg_no_data);
        }
        // Success is reported whenever the context is non-null, because nothing from clearCache is
        // inspected. The same success result comes back even when nothing was cached.
        StsCacheUtil.clearCache(context);
        return new CommonResult(StsCodeTable.rtnCode_success, "清除成功");
    }

    /**
     * 清除私钥缓存
     *
     * @param context          上下文
     * @param pn               项目编号
     * @param listener 清除结果回调
     */
    public void clearPKCacheTime(final Activity context,
                                 String pn,
                                 OnPKCacheTimeResult listener
    ) {
        // Forwards pn and the listener. This method and setPKCacheTime share the
        // OnPKCacheTimeResult listener type and the same argument shape.
        StsManager.getInstance().clearPKCacheTime(context, pn, listener);
    }

    /**
     * 在线下载证书
     *
     * @param context      上下文
     * @param phoneNum     手机号
     * @param stsDownCallback 结果回调
     */
    public void downloadCert(final Activity context,
                             final String phoneNum,
                             final String departmentNo,
                             final int certType,
                             final OnGetCertResult stsDownCallback
    ) {
        // phoneNum, departmentNo and certType keep their order. certType is an int, like
        // getCert's, and is not checked here.
        StsManager.getInstance().downloadCert(context, phoneNum, departmentNo, certType, stsDownCallback);
    }

    /**
     * 获取证书
     *
     * @param context      上下文
     * @param certType    证书类型，见STShield中以CERT_TYPE开始的标志
     * @param onGetCertResult 获取证书结果回调
     */
    public void getCert(final Activity context,
                        final int certType,
                        final OnGetCertResult onGetCertResult
    ) {
        // certType is an int certificate type: CERT_TYPE_SIGNCERT = 1 or
        // CERT_TYPE_ENCCERT = 2. It is forwarded without validation.
        StsManager.getInstance().getCert(context, certType, onGetCertResult);
    }

    /**
     * 获取证书部门编号
     *
     * @param context  上下文
     * @param listener 获取部门编号回调
     */
    public void getDepartmentNo(
            final Activity context,
            final OnGetDepartmentNoResult listener
    ) {
        // Only the Activity and listener are passed. The department number comes back through
        // OnGetDepartmentNoResult.
        StsManager.getInstance().getDepartmentNo(context, listener);
    }

    /**
     * 获取当前设备标识
     *
     * @param context 上下文
     * @return 设备标识符
     */
    public String getDeviceID(Context context) {
        // A null context is reported by throwing with an explicit message rather than by returning
        // null.
        if (context == null) {
            throw new NullPointerException("获取设备标识失败，参数为空");
        } else {
            // For a non-null context the identifier comes straight from StsBaseUtil, with no
            // caching or transformation in this class.
            return StsBaseUtil.getDeviceIdentification(context);
        }
    }

    /**
     * 获取本地指纹状态
     *
     * @param context 上下文
     * @return 指纹状态，true=开
     */
    public boolean getFingerprintStatus(Activity context) {
        // Synchronous: the boolean comes directly from StsManager without a listener and reflects
        // the fingerprint state at call time. There is no null check on the Activity here.
        return StsManager.getInstance().getFingerprintStatus(context);
    }

    /**
     * 获取本地证书
     *
     * @param context    上下文
     * @param certType 证书 ID，填本地证书ID，1：签名证书，2：加密证书
     * @return 结果对象
     */
    public GetCertResult getLocalCert(Activity context, int certType) {
        // Unlike getCert, this returns a GetCertResult at once instead of using a listener.
        // certType is forwarded unchecked, so values other than 1 and 2 also reach StsManager.
        return StsManager.getInstance().getLocalCert(context, certType);
    }

    /**
     * 从服务端获取签名图片
     *
     * @param context         上下文
     * @param signImgListener 结果回调
     */
    public void getSignImgFromService(Activity context, OnSignImgResult signImgListener) {
        // Takes no SignImgSetting, unlike the drawing-board methods. The image result arrives
        // through signImgListener.
        StsManager.getInstance().getSignImgFromService(context, signImgListener);
    }

    /**
     * 通过画板获取签名图片
     *
     * @param context            上下文
     * @param signImgSetting     签名图片设置
     * @param getSignImgListener 结果回调
     */
    public void getSignImgWithDrawingBoard(final Activity context,
                                           SignImgSetting signImgSetting,
                                           final OnSignImgResult getSignImgListener) {
        // This is the get side of the drawing-board flow. setSignImgWithDrawingBoard takes the
        // same arguments and listener type but reaches a different StsManager method.
        StsManager.getInstance().getSignImgWithDrawingBoard(context, signImgSetting, getSignImgListener);
    }


    /**
     * 申请解绑设备二维码信息
     *
     * @param context 上下文
     * @param listener 结果回调
     */
    public void getUntieEquipmentQRcode(Activity context, final OnGetQRcodeResult listener) {
        // Only the Activity and listener are passed. The QR-code data is delivered through
        // OnGetQRcodeResult.
        StsManager.getInstance().getUntieEquipmentQRcode(context, listener);
    }

    /**
     * Stores any colour int, including 0, because only the context is checked. It returns the
     * shared instance for chaining, e.g. getInstance().init(ctx, url, key,
     * secret).initThemeColor(ctx, color).
     */
    public STShield initThemeColor(Context context, int color) {
        if (context == null) {
            throw new NullPointerException("初始化手机盾失败，参数为空");
        }
        StsCacheUtil.setThemeColor(context, color);
        return stShield;
    }

    /**
     * 设置用户标识
     *
     * @param context 上下文
     * @param useId   用户标识
     * @return STShield实例
     */
    public STShield initUseId(Context context, String useId) {
        // TextUtils.isEmpty treats null and an empty string alike. An empty id therefore throws
        // the same NullPointerException as a null one, and nothing is written in either case.
        if (context == null || TextUtils.isEmpty(useId)) {
            throw new NullPointerException("初始化手机盾失败，参数为空");
        }
        // This is the same user-id entry that the deprecated overloads overwrite with their first
        // string argument. A later deprecated call replaces the id stored here.
        StsCacheUtil.setUseId(context, useId);
        return stShield;
    }

    /**
     * 初始化服务地址及应用密钥
     *
     * @param context   上下文
     * @param url       服务地址
     * @param appKey    应用key
     * @param secretKey 应用密钥
     * @return STShield实例
     */
    public STShield init(Context context, String url, String appKey, String secretKey) {
        // All four values are checked before the first write, so a rejected call leaves earlier
        // settings intact. For example, init(ctx, url, "", secret) throws, and the old base URL,
        // app key and secret key stay as they were.
        if (context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secretKey)) {
            throw new NullPointerException("初始化手机盾失败，参数为空");
        }
        // These three writes go to the same entries that initServerURL and initKeys fill. The
        // app-key and secret-key entries are also overwritten by every deprecated overload with
        // three extra strings, so whichever call runs last decides the stored values.
        StsCacheUtil.setBaseUrl(context, url);
        StsCacheUtil.setAppKey(context, appKey);
        StsCacheUtil.setSecretKey(context, secretKey);
        return stShield;
    }

    public STShield initFace(Context context, String mUUId, String mLicenseFileName) {
        // Only null is rejected here, so empty strings for mUUId or mLicenseFileName are stored as
        // they are. init, by contrast, also rejects empty values.
        if (context == null || mUUId == null || mLicenseFileName == null) {
            throw new NullPointerException("初始化手机盾失败，参数为空");
        }
        // Both face values are written only after the combined check passes, so a rejected call
        // writes neither.
        StsCacheUtil.setFaceLicenseID(context, mUUId);
        StsCacheUtil.setFaceLicenseFileName(context, mLicenseFileName);
        return stShield;
    }

    /**
     * Deprecated: writes only the base URL, through the same setter init uses. Calling it after
     * init replaces init's URL and leaves both keys untouched.
     */
    @Deprecated
    public STShield initServerURL(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            throw new NullPointerException("初始化手机盾失败，参数为空");
        }
        StsCacheUtil.setBaseUrl(context, url);
        return stShield;
    }


    /**
     * Deprecated: idenVal and algorithm go into the app-key and secret-key entries that init
     * fills, after the same empty check. The later of the two calls decides the stored pair.
     */
    @Deprecated
    public STShield initKeys(Context context, String idenVal, String algorithm) {
        if (context == null || TextUtils.isEmpty(idenVal) || TextUtils.isEmpty(algorithm)) {
            throw new NullPointerException("初始化手机盾失败，参数为空");
        }
        StsCacheUtil.setAppKey(context, idenVal);
        StsCacheUtil.setSecretKey(context, algorithm);
        return stShield;
    }


    /**
     * 判断证书是否存在
     *
     * @param context 上下文
     * @return 是否存在
     */
    public boolean isLocalCertExist(Context context) {
        // A null context returns false without touching the cache. A caller cannot tell this apart
        // from a missing certificate.
        if (context == null) {
            return false;
        }
        boolean isCertExist = StsCacheUtil.isCertExist(context);
        // A negative answer has a side effect: the cache is cleared as in clearCert, so whatever
        // StsCacheUtil.clearCache removes is gone when this returns false. A positive answer
        // leaves the cache as it was.
        if (!isCertExist) {
            StsCacheUtil.clearCache(context);
        }
        return isCertExist;
    }

    /**
     * Deprecated variant that first stores useId. A null context or an empty useId returns false
     * before any write.
     */
    @Deprecated
    public boolean isLocalCertExist(Context context, String useId) {
        if (context == null || TextUtils.isEmpty(useId)) {
            return false;
        }
        // The id is stored before the existence check and never restored. A call that returns
        // false still changes the cached user id, and clearCache then runs with that id in place.
        StsCacheUtil.setUseId(context, useId);
        boolean isAvailable = StsCacheUtil.isCertExist(context);
        if (!isAvailable) {
            StsCacheUtil.clearCache(context);
        }
        return isAvailable;
    }

    /**
     * 修改pin码
     *
     * @param context 上下文
     * @param listener 修改结果回调
     */
    public void modifyPIN(Activity context, final OnModifyPinResult listener) {
         // Only the Activity and listener are passed. Any PIN values are not arguments of this
         // call.
         StsManager.getInstance().modifyPIN(context, listener);
    }

    /**
     * 开启指纹
     *
     * @param context 上下文
     * @param needFinger 开启标志，true开，false关
     * @param listener   回调
     */
    public void openFingerprint(Activity context, boolean needFinger, OnFingerprintResult listener) {
        // needFinger selects on or off. Both directions go through the same StsManager method and
        // the same listener.
        StsManager.getInstance().openFingerprint(context, needFinger, listener);
    }

    /**
     * 延期
     *
     * @param context 上下文
     * @param listener 延期回调
     */
    public void postponeCert(Activity context, final OnPostponeCertResult listener) {
        // Postponement takes no certificate or user data at this level; only the Activity and
        // listener are forwarded.
        StsManager.getInstance().postponeCert(context,listener);
    }

    /**
     * 重置单位PIN码
     *
     * @param context        上下文
     * @param stsCompanyInfo 重置密码信息
     * @param pinListener    获取密码回调
     */
    public void resetCompanyPIN(final Activity context,
                                StsCompanyInfo stsCompanyInfo,
                                final OnResetPinResult pinListener) {
                // Forwards the company info object. The personal and VH resets share the
                // OnResetPinResult listener type and differ only in the info type they pass.
                StsManager.getInstance().resetCompanyPIN(context, stsCompanyInfo, pinListener);
    }

    /**
     * 重置个人PIN码
     *
     * @param context      上下文
     * @param stsUserInfo 重置密码信息
     * @param pinListener  获取密码回调
     */
    public void resetPersonalPIN(final Activity context,
                                 StsUserInfo stsUserInfo,
                                 final OnResetPinResult pinListener
    ) {
        StsManager.getInstance().resetPersonalPIN(context, stsUserInfo, pinListener);
    }

    /**
     * 军人证书重置PIN
     *
     * @param context    上下文
     * @param stsVHInfo 重置密码信息
     * @param pinListener  重置结果回调
     */
    public void resetVHPIN(final Activity context,
                           StsVHInfo stsVHInfo,
                           final OnResetPinResult pinListener) {
        // Mirrors the company and personal resets. The VH info object is forwarded unchanged, with
        // no field checks.
        StsManager.getInstance().resetVHPIN(context, stsVHInfo, pinListener);
    }


    /**
     * 扫码登录
     *
     * @param context           上下文
     * @param qrData            二维码信息
     * @param qrScanLoginListener       扫码结果回调
     */
    public void scanLogin(final Activity context,
                          final String qrData,
                          final OnScanLoginResult qrScanLoginListener
    ) {
        // qrData is the only input besides the Activity. It is forwarded unchanged, and the
        // outcome arrives through qrScanLoginListener.
        StsManager.getInstance().scanLogin(context, qrData, qrScanLoginListener);
    }

    /**
     * 扫码签章
     *
     * @param context                上下文
     * @param qrData  二维码信息
     * @param qrScanSignListener 扫码签章结果回调
     */
    public void scanSign(final Activity context,
                         final String qrData,
                         final OnScanSignResult qrScanSignListener
    ) {
        // Same shape as scanLogin, but it reaches StsManager.scanSign and reports through its own
        // listener type.
        StsManager.getInstance().scanSign(context, qrData, qrScanSignListener);
    }

    /**
     * 设置私钥缓存时间
     *
     * @param context          上下文
     * @param pn               项目编号
     * @param listener 缓存结果回调
     */
    public void setPKCacheTime(final Activity context,
                               String pn,
                               OnPKCacheTimeResult listener
    ) {
        // Counterpart of clearPKCacheTime with identical parameters. Which of the two is called
        // decides whether StsManager's set or clear method runs.
        StsManager.getInstance().setPKCacheTime(context, pn, listener);
    }

    /**
     * 生成印章图片(置入印章图片)
     *
     * @param context              上下文
     * @param signImgBase64Str     签名图片Base64 字符串
     * @param setImgFromBase64Str 回调函数
     */
    public void setSignImgBase64Str(final Activity context,
                                    String signImgBase64Str,
                                    final OnSignImgResult setImgFromBase64Str
    ) {
                // The Base64 string is passed on as is. No decoding or format check happens in
                // this layer.
                StsManager.getInstance().setSignImgBase64Str(context, signImgBase64Str, setImgFromBase64Str);
    }

    /**
     * 通过画板设置签名图片
     *
     * @param context            上下文
     * @param signImgSetting     签名图片设置
     * @param getSignImgListener 结果回调
     */
    public void setSignImgWithDrawingBoard(final Activity context,
                                           SignImgSetting signImgSetting,
                                           final OnSignImgResult getSignImgListener) {
                StsManager.getInstance().setSignImgWithDrawingBoard(context, signImgSetting, getSignImgListener);
    }

    /**
     * 解绑定
     *
     * @param context               上下文
     * @param qrcode                二维码内容
     * @param sTSUntieEquListener   回调事件监听
     */
    public void untieEquipment(final Activity context,
                               final String qrcode,
                               final OnApplyCertResult sTSUntieEquListener
    ) {
        // Reports through OnApplyCertResult, the same listener type as the certificate
        // applications. The qrcode string is forwarded untouched.
        StsManager.getInstance().untieEquipment(context, qrcode, sTSUntieEquListener);
    }

    /**
     * 单位证书更新
     *
     * @param context        上下文
     * @param stsCompanyInfo 更新单位证书信息
     * @param updateCompanyCertListener     更新结果回调
     */
    public void updateCompanyCert(Activity context,
                                  StsCompanyInfo stsCompanyInfo,
                                  OnUpdateCertResult updateCompanyCertListener
    ) {
             // The company, personal and VH updates share OnUpdateCertResult, and each forwards
             // its info object unchanged.
             StsManager.getInstance().updateCompanyCert(context, stsCompanyInfo, updateCompanyCertListener);

    }

    /**
     * 个人证书更新
     *
     * @param context      上下文
     * @param stsUserInfo 更新个人证书信息
     * @param updatePersonalCertListener     更新结果回调
     */
    public void updatePersonalCert(Activity context,
                                   StsUserInfo stsUserInfo,
                                   OnUpdateCertResult updatePersonalCertListener
    ) {
        StsManager.getInstance().updatePersonalCert(context, stsUserInfo, updatePersonalCertListener);
    }

    /**
     * 军人证书更新
     *
     * @param context    上下文
     * @param stsVHInfo 更新军人证书信息
     * @param updateVHCert      更新结果回调
     */
    public void updateVHCert(Activity context,
                             StsVHInfo stsVHInfo,
                             OnUpdateCertResult updateVHCert
    ) {
        StsManager.getInstance().updateVHCert(context, stsVHInfo, updateVHCert);
    }




    /**
     * Deprecated: instCode, userCode and KEK are written into the user-id, app-key and secret-key
     * entries before delegating, with no null or empty check. They replace what initUseId and init
     * stored and stay cached for later calls.
     */
    @Deprecated
    public void applyCompanyCert(final Activity context,
                                 String instCode,
                                 String userCode,
                                 String KEK,
                                 StsCompanyInfo stsCompanyInfo,
                                 final OnApplyCertResult listener
    ) {
        StsCacheUtil.setUseId(context, instCode);
         StsCacheUtil.setAppKey(context, userCode);
          StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().applyCompanyCert(context, stsCompanyInfo, listener);
    }

    /**
     * Deprecated: the three cache writes happen before StsManager is called. They stay in place
     * even if the application itself then fails.
     */
    @Deprecated
    public void applyPersonalCert(
            final Activity context,
            final String instCode,
            final String userCode,
            final String KEK,
            final StsUserInfo stsUserInfo,
            final OnApplyCertResult listener
    ) {
        StsCacheUtil.setUseId(context, instCode);
         StsCacheUtil.setAppKey(context, userCode);
        StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().applyPersonalCert(context, stsUserInfo, listener);
    }

    /**
     * Deprecated: the cache writes come first. Then pin, countDown and the user info are forwarded
     * to the same StsManager method as the current PIN variant.
     */
    @Deprecated
    public void applyPersonalCertWithPIN(
            final Activity context,
            final String instCode,
            final String userCode,
            final String KEK,
            String pin,
            boolean countDown,
            final StsUserInfo stsUserInfo,
            final OnApplyCertResult listener
    ) {
         StsCacheUtil.setUseId(context, instCode);
          StsCacheUtil.setAppKey(context, userCode);
         StsCacheUtil.setSecretKey(context, KEK);
              StsManager.getInstance().applyPersonalCertWithPIN(context, pin, countDown, stsUserInfo, listener);
    }

    /**
     * Deprecated VH variant. A null context reaches StsCacheUtil.setUseId before any other step,
     * because nothing is checked here.
     */
    @Deprecated
    public void applyVHCert(
            final Activity context,
            String instCode,
            String userCode,
            String KEK,
            StsVHInfo stsVHInfo,
            final OnApplyCertResult listener
    ) {
                  StsCacheUtil.setUseId(context, instCode);
         StsCacheUtil.setAppKey(context, userCode);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().applyVHCert(context, stsVHInfo, listener);
    }

    /**
     * Deprecated: after the three cache writes, the remaining four values are passed by position
     * to StsManager.certDecrypt.
     */
    @Deprecated
    public void certDecrypt(
            final Activity context,
            String instCode,
            String userCode,
            String KEK,
            String strEncryptData,
            String signType,
            String strPin,
            final OnCertDecryptResult listener) {
  StsCacheUtil.setUseId(context, instCode);
         StsCacheUtil.setAppKey(context, userCode);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().certDecrypt(context, strEncryptData, signType, strPin, listener);
    }

    /**
     * Deprecated: the cache writes come first, then the two data strings and the listener are
     * forwarded by position to StsManager.certEncrypt.
     */
    @Deprecated
    public void certEncrypt(
            final Activity context,
            String instCode,
            String userCode,
            String KEK,
            String strData,
            String strCertBase64,
            final OnCertEncryptResult listener
    ) {
         StsCacheUtil.setUseId(context, instCode);
          StsCacheUtil.setAppKey(context, userCode);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().certEncrypt(context, strData, strCertBase64, listener);
    }

    /**
     * Deprecated: same cache-write prefix, after which the three remaining strings are passed by
     * position to StsManager.certLogin.
     */
    @Deprecated
    public void certLogin(
            final Activity context,
            String instCode,
            String userCode,
            String KEK,
            String strPin,
            String strOriginal,
            String strSignType,
            final OnCertLoginResult loginResultListener
    ) {
        StsCacheUtil.setUseId(context, instCode);
         StsCacheUtil.setAppKey(context, userCode);
          StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().certLogin(context, strPin, strOriginal, strSignType, loginResultListener);
    }

    /**
     * Deprecated: the cache writes precede the seal request, and the last string is forwarded in
     * the position StsManager.certSeal takes its second argument.
     */
    @Deprecated
    public void certSeal(
            final Activity context,
            String instCode,
            String userCode,
            String KEK,
            String strCornerPath,
            final OnCertSealResult stampListener) {

               StsCacheUtil.setUseId(context, instCode);
         StsCacheUtil.setAppKey(context, userCode);
              StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().certSeal(context, strCornerPath, stampListener);
    }

    /**
     * Deprecated: the credentials written here remain the cached values for every later
     * non-deprecated call until init or initUseId stores new ones.
     */
    @Deprecated
    public void certSign(
            final Activity context,
            String instCode,
            String userCode,
            String KEK,
            final String strOriginal,
            final String strSignType,
            final String strPin,
            final OnCertSignResult strSignCallBack
    ) {
         StsCacheUtil.setUseId(context, instCode);
         StsCacheUtil.setAppKey(context, userCode);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().certSign(context, strOriginal, strSignType, strPin, strSignCallBack);
    }

    /**
     * Deprecated: writes the three strings and then verifies exactly as the current overload does.
     */
    @Deprecated
    public void certVerifySign(
            final Activity context,
            String instCode,
            String userCode,
            String KEK,
            final String strOriginal,
            final String strSignature,
            final String strSignType,
            final OnCertVerifySignResult signResultListener
    ) {
            StsCacheUtil.setUseId(context, instCode);
        StsCacheUtil.setAppKey(context, userCode);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().certVerifySign(context, strOriginal, strSignature, strSignType, signResultListener);
    }

    /**
     * Deprecated: iType is forwarded unchecked here as well, after the cache writes.
     */
    @Deprecated
    public void changeCertStatus(
            final Activity context,
            String instCode,
            String userCode,
            String KEK,
            final int iType,
            final OnChangeCertStatusResult statusListener
    ) {
        StsCacheUtil.setUseId(context, instCode);
        StsCacheUtil.setAppKey(context, userCode);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().changeCertStatus(context, iType, statusListener);
    }

    /**
     * Deprecated: stores the three strings, then runs the same listener-based check as the current
     * checkCert.
     */
    @Deprecated
    public void checkCert(Activity context,
                          String instCode,
                          String userCode,
                          String KEK,
                          OnCheckCertListener listener
    ) {
                StsCacheUtil.setUseId(context, instCode);
        StsCacheUtil.setAppKey(context, userCode);
        StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().checkCert(context, listener);
    }

    /**
     * Deprecated: a null context or an empty id produces the same no-data result as clearCert.
     * Both checks come before any write, so a rejected call changes nothing.
     */
    @Deprecated
    public CommonResult clearCert(Context context, String useID) {
        if (context == null || TextUtils.isEmpty(useID)) {
            return new CommonResult(StsCodeTable.rtnCode_no_data, StsCodeTable.rtnMsg_no_data);
        }
        // The id is written before the clear runs. The result is success for every non-empty id,
        // whatever clearCache finds.
        StsCacheUtil.setUseId(context, useID);
        StsCacheUtil.clearCache(context);
        return new CommonResult(StsCodeTable.rtnCode_success, "清除成功");
    }

    @Deprecated
    public void clearPKCacheTime(final Activity context,
                                 String instCode,
                                 String userCode,
                                 String KEK,
                                 String strPin,
                                 OnPKCacheTimeResult clearPKCacheTime
    ) {
                StsCacheUtil.setUseId(context, instCode);
        StsCacheUtil.setAppKey(context, userCode);
        StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().clearPKCacheTime(context, strPin, clearPKCacheTime);
    }


    /**
     * Deprecated: the cache writes come first, then the two remaining strings and iType are
     * forwarded by position to StsManager.downloadCert.
     */
    @Deprecated
    public void downloadCert(
            final Activity context,
            String instCode,
            String userCode,
            String KEK,
            final String pin,
            final String key,
            final int iType,
            final OnGetCertResult stsDownCallback
    ) {
                 StsCacheUtil.setUseId(context, instCode);
         StsCacheUtil.setAppKey(context, userCode);
        StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().downloadCert(context, pin, key, iType, stsDownCallback);
    }

    /**
     * Deprecated: iType is forwarded unchecked, just as certType is in the current getCert.
     */
    @Deprecated
    public void getCert(final Activity context,
                        String instCode,
                        String userCode,
                        String KEK,
                        final int iType,
                        final OnGetCertResult onGetCertResult
    ) {
                           StsCacheUtil.setUseId(context, instCode);
         StsCacheUtil.setAppKey(context, userCode);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().getCert(context, iType, onGetCertResult);
    }

    /**
     * Deprecated: the three cache writes precede the department-number request, which itself takes
     * no further input.
     */
    @Deprecated
    public void getDepartmentNo(
            final Activity context,
            String instCode,
            String userCode,
            String KEK,
            final OnGetDepartmentNoResult listener
    ) {
                  StsCacheUtil.setUseId(context, instCode);
         StsCacheUtil.setAppKey(context, userCode);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().getDepartmentNo(context, listener);
    }

    /**
     * Deprecated: writes only the user-id entry, leaving the key pair alone, before reading the
     * status synchronously. Nothing is checked first.
     */
    @Deprecated
    public boolean getFingerprintStatus(Activity context, String pin) {
          StsCacheUtil.setUseId(context, pin);
        return StsManager.getInstance().getFingerprintStatus(context);
    }

    /**
     * Deprecated: signType is wrapped in a one-int SignImgSetting, the same constructor the
     * orientation-only overloads use.
     */
    @Deprecated
    public void getSignImgAndSetItIfNotExist(final Activity context,
                                             String instCode,
                                             String userCode,
                                             String KEK,
                                             int signType,
                                             final OnSignImgResult listener
    ) {
          StsCacheUtil.setUseId(context, instCode);
         StsCacheUtil.setAppKey(context, userCode);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().getSignImgAndSetItIfNotExist(context, new SignImgSetting(signType), listener);
    }

    /**
     * Deprecated: stores the three strings, then fetches the image exactly as the current overload
     * does.
     */
    @Deprecated
    public void getSignImgFromService(Activity context,
                                      String instCode,
                                      String userCode,
                                      String KEK,
                                      OnSignImgResult signImgListener) {

        StsCacheUtil.setUseId(context, instCode);
         StsCacheUtil.setAppKey(context, userCode);
         StsCacheUtil.setSecretKey(context, KEK);
              StsManager.getInstance().getSignImgFromService(context, signImgListener);
    }

    /**
     * Deprecated: makes no cache writes. The orientation int is wrapped in a new SignImgSetting
     * without any range check.
     */
    @Deprecated
    public void getSignImgWithDrawingBoard(final Activity context,
                                           int orientation,
                                           final OnSignImgResult getSignImgListener) {
        StsManager.getInstance().getSignImgWithDrawingBoard(context, new SignImgSetting(orientation), getSignImgListener);
    }

    /**
     * Deprecated: the cache writes come first, then the QR-code request is forwarded unchanged.
     */
    @Deprecated
    public void getUntieEquipmentQRcode(Activity context, String instCode, String userCode, String KEK, OnGetQRcodeResult getQRcodeListener) {
        StsCacheUtil.setUseId(context, instCode);
        StsCacheUtil.setAppKey(context, userCode);
        StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().getUntieEquipmentQRcode(context, getQRcodeListener);
    }

    /**
     * Deprecated: the three strings are stored before the PIN change begins, and they remain
     * stored whatever the listener later reports.
     */
    @Deprecated
    public void modifyPIN(Activity context, String instCode, String userCode, String KEK, final OnModifyPinResult listener) {

        StsCacheUtil.setUseId(context, instCode);
        StsCacheUtil.setAppKey(context, userCode);
        StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().modifyPIN(context, listener);
    }

    /**
     * Deprecated: same prefix of three cache writes; needFinger is forwarded unchanged.
     */
    @Deprecated
    public void openFingerprint(Activity context, String instCode, String userCode, String KEK, boolean needFinger, OnFingerprintResult listener) {

        StsCacheUtil.setUseId(context, instCode);
         StsCacheUtil.setAppKey(context, userCode);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().openFingerprint(context, needFinger, listener);
    }

    /**
     * Deprecated: writes the three strings, then requests postponement with only the Activity and
     * listener.
     */
    @Deprecated
    public void postponeCert(Activity context, String instCode, String userCode, String KEK, final OnPostponeCertResult listener) {
                 StsCacheUtil.setUseId(context, instCode);
         StsCacheUtil.setAppKey(context, userCode);
          StsCacheUtil.setSecretKey(context, KEK);
              StsManager.getInstance().postponeCert(context,listener);
    }

    /**
     * Deprecated: the company info object is forwarded unchanged after the cache writes.
     */
    @Deprecated
    public void resetCompanyPIN(final Activity context,
                                String instCode,
                                String userCode,
                                String KEK,
                                StsCompanyInfo stsCompanyInfo,
                                final OnResetPinResult pinListener) {

          StsCacheUtil.setUseId(context, instCode);
         StsCacheUtil.setAppKey(context, userCode);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().resetCompanyPIN(context, stsCompanyInfo, pinListener);
    }

    /**
     * Deprecated: the personal info object is forwarded unchanged after the cache writes.
     */
    @Deprecated
    public void resetPersonalPIN(final Activity context,
                                 String instCode,
                                 String userCode,
                                 String KEK,
                                 StsUserInfo stsUserInfo,
                                 final OnResetPinResult pinListener
    ) {
          StsCacheUtil.setUseId(context, instCode);
         StsCacheUtil.setAppKey(context, userCode);
         StsCacheUtil.setSecretKey(context, KEK);
                    StsManager.getInstance().resetPersonalPIN(context, stsUserInfo, pinListener);
    }

    /**
     * Deprecated: the three leading strings go, in order, to the user-id, app-key and secret-key
     * entries before the VH reset.
     */
    @Deprecated
    public void resetVHPIN(final Activity context,
                           String pin,
                           String key,
                           String KEK,
                           StsVHInfo stsVHInfo,
                           final OnResetPinResult pinListener) {

          StsCacheUtil.setUseId(context, pin);
         StsCacheUtil.setAppKey(context, key);
        StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().resetVHPIN(context, stsVHInfo, pinListener);
    }

    /**
     * Deprecated: the three leading strings are stored in order, and only qrData is forwarded to
     * the scan login.
     */
    @Deprecated
    public void scanLogin(final Activity context,
                          String pin,
                          String qrJsonData,
                          String KEK,
                          final String qrData,
                          final OnScanLoginResult qrScanLoginListener
    ) {

          StsCacheUtil.setUseId(context, pin);
         StsCacheUtil.setAppKey(context, qrJsonData);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().scanLogin(context, qrData, qrScanLoginListener);
    }

    /**
     * Deprecated: the same ordered cache writes precede the scan-sign request, and only qrData is
     * forwarded.
     */
    @Deprecated
    public void scanSign(final Activity context,
                         String gongyong,
                         String qrJsonData,
                         String KEK,
                         final String qrData,
                         final OnScanSignResult qrScanSignListener
    ) {
         StsCacheUtil.setUseId(context, gongyong);
         StsCacheUtil.setAppKey(context, qrJsonData);
          StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().scanSign(context, qrData, qrScanSignListener);
    }

    /**
     * Deprecated: after the ordered cache writes, the fourth string is forwarded as the argument
     * StsManager.setPKCacheTime takes after the Activity.
     */
    @Deprecated
    public void setPKCacheTime(final Activity context,
                               String pin,
                               String key,
                               String KEK,
                               String strPin,
                               OnPKCacheTimeResult clearPKTimeListener
    ) {

          StsCacheUtil.setUseId(context, pin);
         StsCacheUtil.setAppKey(context, key);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().setPKCacheTime(context, strPin, clearPKTimeListener);
    }

    /**
     * Deprecated: the Base64 string is forwarded unchanged after the cache writes.
     */
    @Deprecated
    public void setSignImgBase64Str(final Activity context,
                                    String pin,
                                    String key,
                                    String KEK,
                                    String signImgBase64Str,
                                    final OnSignImgResult setImgFromBase64Str
    ) {
            StsCacheUtil.setUseId(context, pin);
         StsCacheUtil.setAppKey(context, key);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().setSignImgBase64Str(context, signImgBase64Str, setImgFromBase64Str);
    }

    /**
     * Deprecated: type is wrapped in a one-int SignImgSetting after the cache writes, with no
     * range check.
     */
    @Deprecated
    public void setSignImgWithDrawingBoard(final Activity context,
                                           String pin,
                                           String key,
                                           String KEK,
                                           int type,
                                           final OnSignImgResult getSignImgListener) {
          StsCacheUtil.setUseId(context, pin);
         StsCacheUtil.setAppKey(context, key);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().setSignImgWithDrawingBoard(context, new SignImgSetting(type), getSignImgListener);
    }

    /**
     * Deprecated: the ordered cache writes run first, and only qrData reaches untieEquipment.
     */
    @Deprecated
    public void untieEquipment(final Activity context,
                               String gongyong,
                               String qrJsonData,
                               String KEK,
                               final String qrData,
                               final OnApplyCertResult sTSUntieEquListener
    ) {

          StsCacheUtil.setUseId(context, gongyong);
         StsCacheUtil.setAppKey(context, qrJsonData);
            StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().untieEquipment(context, qrData, sTSUntieEquListener);
    }

    /**
     * Deprecated: the ordered cache writes run first, then the company info is forwarded
     * unchanged.
     */
    @Deprecated
    public void updateCompanyCert(Activity context,
                                  String pin,
                                  String key,
                                  String KEK,
                                  StsCompanyInfo stsCompanyInfo,
                                  OnUpdateCertResult updateCompanyCertListener
    ) {

          StsCacheUtil.setUseId(context, pin);
         StsCacheUtil.setAppKey(context, key);
        StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().updateCompanyCert(context, stsCompanyInfo, updateCompanyCertListener);
    }

    /**
     * Deprecated: same prefix of cache writes before the personal update.
     */
    @Deprecated
    public void updatePersonalCert(Activity context,
                                   String pin,
                                   String key,
                                   String KEK,
                                   StsUserInfo stsUserInfo,
                                   OnUpdateCertResult updatePersonalCertListener
    ) {

          StsCacheUtil.setUseId(context, pin);
         StsCacheUtil.setAppKey(context, key);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().updatePersonalCert(context, stsUserInfo, updatePersonalCertListener);
    }

    /**
     * Deprecated: same prefix of cache writes before the VH update.
     */
    @Deprecated
    public void updateVHCert(Activity context,
                             String pin,
                             String key,
                             String KEK,
                             StsVHInfo stsVHInfo,
                             OnUpdateCertResult updateVHCert
    ) {

          StsCacheUtil.setUseId(context, pin);
         StsCacheUtil.setAppKey(context, key);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().updateVHCert(context, stsVHInfo, updateVHCert);
    }

    /**
     * Deprecated: makes no cache writes. The four drawing values are packed into one
     * SignImgSetting for the get flow.
     */
    @Deprecated
    public void getSignImgWithDrawingBoard(final Activity context,
                                           int orientation,
                                           float penWidth,
                                           int penColor,
                                           int backgroundColor,
                                           final OnSignImgResult getSignImgListener) {
        // the two int settings are passed to SignImgSetting in reverse order
        StsManager.getInstance().getSignImgWithDrawingBoard(context, new SignImgSetting(orientation, penWidth, backgroundColor, penColor), getSignImgListener);
    }

    /**
     * Deprecated: makes no cache writes. The orientation int is wrapped in a SignImgSetting
     * without any range check.
     */
    @Deprecated
    public void getSignImgAndSetItIfNotExist(final Activity context,
                                             int orientation,
                                             final OnSignImgResult signImgListener) {
        StsManager.getInstance().getSignImgAndSetItIfNotExist(context, new SignImgSetting(orientation), signImgListener);
    }

    /**
     * Deprecated: the set counterpart of the orientation-only get overload, with the same
     * SignImgSetting construction.
     */
    @Deprecated
    public void setSignImgWithDrawingBoard(final Activity context,
                                           int orientation,
                                           final OnSignImgResult getSignImgListener) {
        StsManager.getInstance().setSignImgWithDrawingBoard(context, new SignImgSetting(orientation), getSignImgListener);
    }

    /**
     * Deprecated: after the ordered cache writes, the SignImgSetting is built with the same
     * argument order as the other four-value overloads. Identical inputs therefore give StsManager
     * identical settings.
     */
    @Deprecated
    public void getSignImgAndSetItIfNotExist(final Activity context,
                                             String pin,
                                             String key,
                                             String KEK,
                                             int orientation,
                                             float penWidth,
                                             int penColor,
                                             int backgroundColor,
                                             final OnSignImgResult signImgListener
    ) {

          StsCacheUtil.setUseId(context, pin);
         StsCacheUtil.setAppKey(context, key);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().getSignImgAndSetItIfNotExist(context, new SignImgSetting(orientation, penWidth, backgroundColor, penColor), signImgListener);
    }

    /**
     * Deprecated: the cache writes come first, then the settings are built in the same argument
     * order as the get variants.
     */
    @Deprecated
    public void setSignImgWithDrawingBoard(final Activity context,
                                           String instCode,
                                           String userCode,
                                           String KEK,
                                           int orientation,
                                           float penWidth,
                                           int penColor,
                                           int backgroundColor,
                                           final OnSignImgResult getSignImgListener) {

            StsCacheUtil.setUseId(context, instCode);
         StsCacheUtil.setAppKey(context, userCode);
         StsCacheUtil.setSecretKey(context, KEK);
        StsManager.getInstance().setSignImgWithDrawingBoard(context, new SignImgSetting(orientation, penWidth, backgroundColor, penColor), getSignImgListener);
    }

    /**
     * Deprecated: makes no cache writes. The SignImgSetting argument order matches every other
     * four-value overload.
     */
    @Deprecated
    public void getSignImgAndSetItIfNotExist(final Activity context,
                                             int orientation,
                                             float penWidth,
                                             int penColor,
                                             int backgroundColor,
                                             final OnSignImgResult signImgListener) {
        StsManager.getInstance().getSignImgAndSetItIfNotExist(context, new SignImgSetting(orientation, penWidth, backgroundColor, penColor), signImgListener);
    }

    /**
     * Deprecated: the set counterpart of the four-value get overload without credentials. It
     * builds the settings the same way and reaches setSignImgWithDrawingBoard.
     */
    @Deprecated
    public void setSignImgWithDrawingBoard(final Activity context,
                                           int orientation,
                                           float penWidth,
                                           int penColor,
                                           int backgroundColor,
                                           final OnSignImgResult getSignImgListener) {
        StsManager.getInstance().setSignImgWithDrawingBoard(context, new SignImgSetting(orientation, penWidth, backgroundColor, penColor), getSignImgListener);
    }
}
