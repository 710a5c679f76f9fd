/*
 * Persists the SDK's settings and each user's credential material on the device, split across two
 * stores. Plain settings (base URL, user id, app key, secret key, theme colour, face licence
 * values) go into the default SharedPreferences. PIN, certificates, private keys and identifiers
 * are written to files under the app's files directory through native readFile/writeFile calls.
 * getFileName builds those file names, and some preference keys, from the current base URL and
 * user id. So setBaseUrl and setUseId must be called before any per-user value is read or written,
 * and changing either one switches to a different set of entries. Stored certificate info is JSON,
 * which parseCert turns into an StsCertInfo.
 */
package com.ixnetia.sts.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ixnetia.sts.R;
import com.ixnetia.sts.STShield;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.jni.JniModel;
import com.ixnetia.sts.jni.NativeLoader;
import com.ixnetia.sts.models.GetCertResult;
import com.ixnetia.sts.models.StsCertInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class StsCacheUtil {

    /**
     * Process-wide cache of the default SharedPreferences. It is filled on the first
     * getCacheManager call and reused afterwards, and every preference getter and setter goes
     * through it.
     */
    public static SharedPreferences dsp;

    /**
     * 清除缓存
     */
    public static void clearCache(Context context){
        // Each entry reset here is keyed by getFileName, so only the entries for the current base
        // URL and user id are cleared. Base URL, user id, app key, secret key, theme colour, face
        // licence values and the fingerprint ciphertext and IV are left as they are. Files are
        // overwritten with empty strings through writeFile rather than removed.
        setFingerprintFlag(context, false);
        setResetApplyStatus(context, StsConTable.reset_pin_status_not_apply);
        setPKCacheDialogHintFlag(context, false);
        setUniqueReset(context, "");
        setUniqueId(context, "");
        setPIN(context, "");
        setEncCert(context, "");
        setEncCertInfo(context, "");
        setEncPrivateKey(context, "");
        setSignCert(context, "");
        setSignCertInfo(context, "");
        setSignPrivateKey(context, "");
    }

    /**
     * 获取 基础地址
     */
    public static String getBaseUrl(Context context){
        String baseUrl = getCacheManager(context).getString(StsConTable.CacheKey_BaseUrl, "");
        // Only one trailing slash is removed: "a/b/" becomes "a/b" and "a//" becomes "a/". An
        // unset value comes back as "".
        if(!TextUtils.isEmpty(baseUrl) && baseUrl.endsWith("/")){
            baseUrl = baseUrl.substring(0, baseUrl.length()-1);
        }
        return baseUrl;
    }

    /**
     * 设置 基础地址
     */
    public static boolean setBaseUrl(Context context, String baseUrl){
        // Changing the base URL changes every name getFileName produces, so per-user files and
        // keys saved under the old URL are no longer found, though they stay stored.
        SharedPreferences.Editor editor = getCacheManager(context).edit();
        editor.putString(StsConTable.CacheKey_BaseUrl, baseUrl);
        // commit writes synchronously and returns false if the write failed; the preference
        // setters in this class return that result to the caller.
        return editor.commit();
    }

    /**
     * 获取 用户号
     */
    public static String getUseId(Context context){
        return getCacheManager(context).getString(StsConTable.CacheKey_UseId, "");
    }

    /**
     * 设置 用户号
     */
    public static boolean setUseId(Context context, String useId){
        // Like the base URL, the user id is part of every getFileName result, so switching it
        // selects a separate set of PIN, certificate, key and flag entries.
        SharedPreferences.Editor editor = getCacheManager(context).edit();
        editor.putString(StsConTable.CacheKey_UseId, useId);
        return editor.commit();
    }

    /**
     * 获取 AppKey
     */
    public static String getAppKey(Context context){
        return getCacheManager(context).getString(StsConTable.CacheKey_AppKey, "");
    }

    /**
     * 设置 AppKey
     */
    public static boolean setAppKey(Context context, String appKey){
        SharedPreferences.Editor editor = getCacheManager(context).edit();
        editor.putString(StsConTable.CacheKey_AppKey, appKey);
        return editor.commit();
    }

    /**
     * 获取 SecretKey
     */
    public static String getSecretKey(Context context){
        return getCacheManager(context).getString(StsConTable.CacheKey_SecretKey, "");
    }

    /**
     * 设置 SecretKey
     */
    public static boolean setSecretKey(Context context, String secretKey){
        SharedPreferences.Editor editor = getCacheManager(context).edit();
        editor.putString(StsConTable.CacheKey_SecretKey, secretKey);
        return editor.commit();
    }

    /**
     * 获取 主题颜色
     */
    public static int getThemeColor(Context context){
        // When no colour has been saved, the default is the library's stsColorPrimary resource,
        // resolved again on each call.
        return getCacheManager(context).getInt(StsConTable.CacheKey_ThemeColor, context.getResources().getColor(R.color.stsColorPrimary));
    }

    /**
     * 设置 主题颜色
     */
    public static boolean setThemeColor(Context context, int themeColor){
        SharedPreferences.Editor editor = getCacheManager(context).edit();
        editor.putInt(StsConTable.CacheKey_ThemeColor, themeColor);
        return editor.commit();
    }

    /**
     * 获取 唯一标识
     */
    public static String getUniqueId(Context context){
        // readFile yields "" whenever the native read does not report code 200, so a missing file
        // and a stored empty value look the same to callers.
        return readFile(context, getFileName(context, StsConTable.FileKey_UniqueId));
    }

    /**
     * 设置 唯一识别码
     */
    public static void setUniqueId(Context context, String uniqueId){
        // writeFile does not return the native result, so callers cannot tell whether the write
        // succeeded.
        writeFile(context, getFileName(context, StsConTable.FileKey_UniqueId), uniqueId);
    }

    /**
     * 获取 应答识别码
     */
    public static String getUniqueReset(Context context){
        return readFile(context, getFileName(context, StsConTable.FileKey_UniqueReset));
    }

    /**
     * 设置 应答识别码
     */
    public static void setUniqueReset(Context context, String uniqueReset){
        writeFile(context, getFileName(context, StsConTable.FileKey_UniqueReset), uniqueReset);
    }

    /**
     * 获取 PIN
     */
    public static String getPIN(Context context){
        return readFile(context, getFileName(context, StsConTable.FileKey_Pin));
    }

    /**
     * 设置 PIN
     */
    public static void setPIN(Context context, String PIN){
        writeFile(context, getFileName(context, StsConTable.FileKey_Pin), PIN);
    }

    /**
     * 获取 加密证书
     */
    public static String getEncCert(Context context){
        return readFile(context, getFileName(context, StsConTable.FileKey_EncCert));
    }

    /**
     * 设置 加密证书
     */
    public static void setEncCert(Context context, String encCert){
        writeFile(context, getFileName(context, StsConTable.FileKey_EncCert), encCert);
    }

    /**
     * 获取 加密证书信息
     */
    public static StsCertInfo getEncCertInfo(Context context){
        // An empty or unreadable file gives null without parsing; otherwise parseCert can still
        // return null for malformed JSON.
        String encCertInfo = readFile(context, getFileName(context, StsConTable.FileKey_EncCertInfo));
        if(TextUtils.isEmpty(encCertInfo)){
            return null;
        }
        return parseCert(context, encCertInfo);
    }

    /**
     * 设置 加密证书信息
     */
    public static void setEncCertInfo(Context context, String encCertInfo){
        writeFile(context, getFileName(context, StsConTable.FileKey_EncCertInfo), encCertInfo);
    }

    /**
     * 获取 加密私钥
     */
    public static String getEncPrivateKey(Context context){
        return readFile(context, getFileName(context, StsConTable.FileKey_EncPrivateKey));
    }

    /**
     * 设置 加密私钥
     */
    public static void setEncPrivateKey(Context context, String encPrivateKey){
        writeFile(context, getFileName(context, StsConTable.FileKey_EncPrivateKey), encPrivateKey);
    }

    /**
     * 获取 签名证书
     */
    public static String getSignCert(Context context){
        return readFile(context, getFileName(context, StsConTable.FileKey_SignCert));
    }

    /**
     * 设置 签名证书
     */
    public static void setSignCert(Context context, String signCert){
        writeFile(context, getFileName(context, StsConTable.FileKey_SignCert), signCert);
    }

    /**
     * 获取 签名证书信息
     */
    public static StsCertInfo getSignCertInfo(Context context){
        // Same null rules as getEncCertInfo.
        String signCertInfo = readFile(context, getFileName(context, StsConTable.FileKey_SignCertInfo));
        if(TextUtils.isEmpty(signCertInfo)){
            return null;
        }
        return parseCert(context, signCertInfo);
    }

    /**
     * 设置 签名证书信息
     */
    public static void setSignCertInfo(Context context, String signCertInfo){
        writeFile(context, getFileName(context, StsConTable.FileKey_SignCertInfo), signCertInfo);
    }

    /**
     * 获取 签名私钥
     */
    public static String getSignPrivateKey(Context context){
        return readFile(context, getFileName(context, StsConTable.FileKey_SignPrivateKey));
    }

    /**
     * 设置 签名私钥
     */
    public static void setSignPrivateKey(Context context, String signPrivateKey){
        writeFile(context, getFileName(context, StsConTable.FileKey_SignPrivateKey), signPrivateKey);
    }

    /**
     * 获取 人脸识别授权文件路径
     */
    public static String getFaceLicenseFileName(Context context){
        return getCacheManager(context).getString(StsConTable.CacheKey_FaceLicenseFileName, "");
    }

    /**
     * 设置 人脸识别授权文件路径
     */
    public static boolean setFaceLicenseFileName(Context context, String faceLicenseFileName){
        SharedPreferences.Editor editor = getCacheManager(context).edit();
        editor.putString(StsConTable.CacheKey_FaceLicenseFileName, faceLicenseFileName);
        return editor.commit();
    }

    /**
     * 获取 人脸识别授权 licenseID
     */
    public static String getFaceLicenseID(Context context){
        return getCacheManager(context).getString(StsConTable.CacheKey_FaceLicenseID, "");
    }

    /**
     * 设置 人脸识别授权 licenseID
     */
    public static boolean setFaceLicenseID(Context context, String faceLicenseID){
        SharedPreferences.Editor editor = getCacheManager(context).edit();
        editor.putString(StsConTable.CacheKey_FaceLicenseID, faceLicenseID);
        return editor.commit();
    }

    /**
     * 获取 重置密码状态
     */
    public static int getResetApplyStatus(Context context){
        // The key is scoped through getFileName, e.g. "xy9z_u1_StsResetApplyStatus", so each base
        // URL and user pair has its own status. It defaults to reset_pin_status_not_apply.
        return getCacheManager(context).getInt(getFileName(context, StsConTable.CacheKey_ResetApplyStatus), StsConTable.reset_pin_status_not_apply);
    }

    /**
     * 设置 重置密码状态
     */
    public static boolean setResetApplyStatus(Context context, int status){
        SharedPreferences.Editor editor = getCacheManager(context).edit();
        editor.putInt(getFileName(context, StsConTable.CacheKey_ResetApplyStatus), status);
        return editor.commit();
    }

    /**
     * 获取 私钥缓存对话框提示 是否弹出
     */
    public static boolean getPKCacheDialogHintFlag(Context context){
        // Scoped per base URL and user like the reset status; it defaults to false until set.
        return getCacheManager(context).getBoolean(getFileName(context, StsConTable.CacheKey_PkCacheDialogHintFlag), false);
    }

    /**
     * 设置 私钥缓存对话框提示 是否弹出
     */
    public static boolean setPKCacheDialogHintFlag(Context context, boolean pkCacheDialogHintFlag){
        SharedPreferences.Editor editor = getCacheManager(context).edit();
        editor.putBoolean(getFileName(context, StsConTable.CacheKey_PkCacheDialogHintFlag), pkCacheDialogHintFlag);
        return editor.commit();
    }

    /**
     * 获取 指纹标识 是否已经开启
     */
    public static boolean getFingerprintFlag(Context context){
        return getCacheManager(context).getBoolean(getFileName(context, StsConTable.CacheKey_Fingerprint), false);
    }

    /**
     * 设置 指纹标识 是否已经开启
     */
    public static boolean setFingerprintFlag(Context context, boolean fingerprintFlag){
        SharedPreferences.Editor editor = getCacheManager(context).edit();
        editor.putBoolean(getFileName(context, StsConTable.CacheKey_Fingerprint), fingerprintFlag);
        return editor.commit();
    }

    /**
     * 获取 指纹账号加密过的字符串
     */
    public static String getFingerprintFlagEncryptResult(Context context){
        // Unlike the other string getters, this defaults to null, so callers can tell a value that
        // was never stored from an empty one.
        return getCacheManager(context).getString(getFileName(context, StsConTable.CacheKey_FingerprintEncryptResult), null);
    }

    /**
     * 设置 指纹账号加密过的字符串
     */
    public static boolean setFingerprintFlagEncryptResult(Context context, String fingerprintFlagEncryptResult){
        SharedPreferences.Editor editor = getCacheManager(context).edit();
        editor.putString(getFileName(context, StsConTable.CacheKey_FingerprintEncryptResult), fingerprintFlagEncryptResult);
        return editor.commit();
    }

    /**
     * 获取 指纹账号加密过的字符串的IV
     */
    public static String getFingerprintIV(Context context){
        // Also defaults to null when never stored.
        return getCacheManager(context).getString(getFileName(context, StsConTable.CacheKey_FingerprintIV), null);
    }

    /**
     * 设置 指纹账号加密过的字符串的IV
     */
    public static boolean setFingerprintIV(Context context, String fingerprintIV){
        SharedPreferences.Editor editor = getCacheManager(context).edit();
        editor.putString(getFileName(context, StsConTable.CacheKey_FingerprintIV), fingerprintIV);
        return editor.commit();
    }

    public static void logD(String log){
    }

    public static void logE(Context context, String log){
        StsLogUtil.logE(context, log);
    }

    /**
     * 获取默认的SharedPreferences
     */
    public static SharedPreferences getCacheManager(Context context){
        // The first Context passed decides the cached instance and later contexts are ignored.
        // Default SharedPreferences belong to the app, so any Context of the same app would give
        // the same store.
        if(dsp == null){
            dsp = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return dsp;
    }

    /**
     * 获取文件名
     */
    public static String getFileName(Context context, String baseName){
        // Worked example: base URL "x.y:9/z", user id "u1" and baseName "PIN" give "xy9z_u1_PIN".
        // Removing "/", "." and ":" keeps the result a single file name inside the files
        // directory. With neither value set, the name is "__PIN".
        String baseUrl = getBaseUrl(context);
        baseUrl = baseUrl.replace("/", "");
        baseUrl = baseUrl.replace(".", "");
        baseUrl = baseUrl.replace(":", "");
        String userId = getUseId(context);
        return baseUrl + "_" + userId + "_" + baseName;
    }

    /**
     * 判断证书是否存在
     */
    public static boolean isCertExist(Context context){
        // Only the unique id and the three signing entries are checked, so the encryption
        // certificate and key files never affect the result. Each check is a separate native call.
        boolean isExistUniqueId = queryFile(context, getFileName(context, StsConTable.FileKey_UniqueId));
        boolean isExistSignCert = queryFile(context, getFileName(context, StsConTable.FileKey_SignCert));
        boolean isExistSignCertInfo = queryFile(context, getFileName(context, StsConTable.FileKey_SignCertInfo));
        boolean isExistSignPrivateKey = queryFile(context, getFileName(context, StsConTable.FileKey_SignPrivateKey));
        return isExistUniqueId && isExistSignCert && isExistSignCertInfo && isExistSignPrivateKey;
    }

    /**
     * 获取 本地证书 封装的GetCertResult对象
     */
    public static GetCertResult getLocalCert(Context context, int certType){
        // The result always carries the success code, whatever was found. Missing files come back
        // as "" and missing info as null. Both certificates are filled for any certType; only
        // stsCertInfo depends on it: CERT_TYPE_SIGNCERT selects the signing info, and any other
        // value selects the encryption info.
        GetCertResult getCertResult = new GetCertResult();
        getCertResult.resultCode = StsCodeTable.rtnCode_success;
        getCertResult.resultMsg = StsCodeTable.rtnMsg_success;
        getCertResult.enCert = getEncCert(context);
        getCertResult.signCert = getSignCert(context);
        if(certType == STShield.CERT_TYPE_SIGNCERT){
            getCertResult.stsCertInfo = getSignCertInfo(context);
        }else{
            getCertResult.stsCertInfo = getEncCertInfo(context);
        }
        return getCertResult;
    }

    /**
     * 文件是否存在（true 存在，false 不存在或者查询异常）
     */
    public static boolean queryFile(Context context, String fileName) {
        logD(" ");
        logD("查询文件是否存在");
        // Files sit directly in the app's internal files directory under the getFileName name.
        // Native code reports presence as code 200, and any other code, including an error, reads
        // as absent.
        String path = context.getFilesDir() + File.separator + fileName;
        logD("path = " + path);
        JniModel jniModel = NativeLoader.queryFile(new JniModel(), path);
        logD("jniModel code = " + jniModel.code);
        logD("jniModel msg = " + jniModel.msg);
        return jniModel.code == 200;
    }

    public static void writeFile(Context context, String fileName, String msg){
        logD(" ");
        logD("写入文件");
        String path = context.getFilesDir() + File.separator + fileName;
        logD("path = " + path);
        // The native result code is not returned, so a failed write is invisible to callers.
        JniModel jniModel = NativeLoader.writeFile(new JniModel(), path, msg);
        logD("jniModel code = " + jniModel.code);
        logD("jniModel msg = " + jniModel.msg);
    }

    public static String readFile(Context context, String fileName){
        logD(" ");
        logD("读取文件");
        String path = context.getFilesDir() + File.separator + fileName;
        logD("path = " + path);
        JniModel jniModel = NativeLoader.readFile(new JniModel(), path);
        logD("jniModel code = " + jniModel.code);
        logD("jniModel msg = " + jniModel.msg);
        // Code 200 means msg holds the file content; any other code is mapped to "".
        if(jniModel.code == 200){
            return jniModel.msg;
        }else{
            return "";
        }
    }

    /**
     * 解析证书
     */
    public static StsCertInfo parseCert(Context context, String sm2CertInfo){

        try {
            // Every field is optional: a missing top-level or nested key becomes "". A nested
            // section that exists but is not an object throws, which ends in the catch below.
            JSONObject object = new JSONObject(sm2CertInfo);
            StsCertInfo certInfo = new StsCertInfo();
            certInfo.publicKey = object.has("publicKey") ? object.getString("publicKey") : "";
            certInfo.notBefore = object.has("notBefore") ? object.getString("notBefore") : "";
            certInfo.certAlgorithm = object.has("certAlgorithm") ? object.getString("certAlgorithm") : "";
            certInfo.certSN = object.has("certSN") ? object.getString("certSN") : "";
            certInfo.notAfter = object.has("notAfter") ? object.getString("notAfter") : "";
            certInfo.keyUsage = object.has("keyUsage") ? object.getString("keyUsage") : "";
            certInfo.version = object.has("version") ? object.getString("version") : "";

            // The bean is attached even when its JSON section is absent, so subjectEXT, subjectDN
            // and issuerDN of a parsed result are never null.
            StsCertInfo.SubjectEXTBean subjectEXT = new StsCertInfo.SubjectEXTBean();
            if(object.has("subjectEXT")) {
                JSONObject subjectEXTObject = object.getJSONObject("subjectEXT");
                subjectEXT.certExt2 = subjectEXTObject.has("certExt2") ? subjectEXTObject.getString("certExt2") : "";
                subjectEXT.certExt3 = subjectEXTObject.has("certExt3") ? subjectEXTObject.getString("certExt3") : "";
                subjectEXT.certExt4 = subjectEXTObject.has("certExt4") ? subjectEXTObject.getString("certExt4") : "";
                subjectEXT.certExt9 = subjectEXTObject.has("certExt9") ?subjectEXTObject.getString("certExt9") : "";
            }
            certInfo.subjectEXT = subjectEXT;

            StsCertInfo.SubjectDNBean subjectDN = new StsCertInfo.SubjectDNBean();
            if(object.has("subjectDN")) {
                JSONObject subjectDNObject = object.getJSONObject("subjectDN");
                subjectDN.E = subjectDNObject.has("E") ? subjectDNObject.getString("E") : "";
                subjectDN.ST = subjectDNObject.has("ST") ? subjectDNObject.getString("ST") : "";
                subjectDN.GIVENNAME = subjectDNObject.has("GIVENNAME") ? subjectDNObject.getString("GIVENNAME") : "";
                subjectDN.C = subjectDNObject.has("C") ? subjectDNObject.getString("C") : "";
                subjectDN.L = subjectDNObject.has("L") ? subjectDNObject.getString("L") : "";
                subjectDN.OU = subjectDNObject.has("OU") ? subjectDNObject.getString("OU") : "";
                subjectDN.O = subjectDNObject.has("O") ? subjectDNObject.getString("O") : "";
                subjectDN.CN = subjectDNObject.has("CN") ? subjectDNObject.getString("CN") : "";
            }
            certInfo.subjectDN = subjectDN;

            StsCertInfo.IssuerDNBean issuerDN = new StsCertInfo.IssuerDNBean();
            if(object.has("issuerDN")) {
                JSONObject issuerDNObject = object.getJSONObject("issuerDN");
                issuerDN.ST = issuerDNObject.has("ST") ? issuerDNObject.getString("ST") : "";
                issuerDN.C = issuerDNObject.has("C") ? issuerDNObject.getString("C") : "";
                issuerDN.L = issuerDNObject.has("L") ? issuerDNObject.getString("L") : "";
                issuerDN.OU = issuerDNObject.has("OU") ? issuerDNObject.getString("OU") : "";
                issuerDN.O = issuerDNObject.has("O") ? issuerDNObject.getString("O") : "";
                issuerDN.CN = issuerDNObject.has("CN") ? issuerDNObject.getString("CN") : "";
            }
            certInfo.issuerDN = issuerDN;

            return certInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            logE(context, "解析证书 JSONException e：" + e.getMessage());
            return null;
        }
    }

}
