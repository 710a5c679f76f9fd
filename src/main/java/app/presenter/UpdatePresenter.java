/*
 * Asks the server whether a newer app build exists and turns the reply into an UpdateInfo for an
 * UpdateView. checkUpdate sends a signed map of push registration IDs from CacheManager, Build
 * fields and the logged-in user's phone to the app-version URL. Codes 200 and 365 produce
 * onUpdateInfo. A patch update (type 2) is chosen only when patch info targets version 11 and
 * every patch field is present; otherwise the update is a full download (type 1). Network and
 * parse failures report onUpdateError with code 1.
 */
package app.presenter;

import android.os.Build;
import android.text.TextUtils;

import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.beans.UpdateInfo;
import com.ixnetia.cs.ncd.greendao.UserInfo;

import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cert.net.ApiCallback;
import app.cert.net.ApiRequester;
import app.cert.net.ApiUrls;
import app.security.ui.CacheManager;
import app.security.ui.DeviceUtils;
import app.view.contract.UpdateView;

public class UpdatePresenter extends BasePresenter<UpdateView> {
    @Inject
    public UpdatePresenter() {
    }

    public void checkUpdate() {
        HashMap<String, String> map = new HashMap<>();
        map.put("appKey", "YOUR_APP_KEY");
        map.put("version", String.valueOf(11));

        String pushIdTencent = CacheManager.getInstance().getString("pushIdTencent");
        String pushIdXiaomi = CacheManager.getInstance().getString("pushIdXiaomi");
        map.put("registrationId", pushIdTencent);
        map.put("registrationId_xm", pushIdXiaomi);
        map.put("equipmentId", DeviceUtils.getEquipmentId());
        map.put("equipmentType", "android");
        map.put("equipmentBrand", Build.BRAND);
        map.put("equipmentModel", Build.MODEL);
        map.put("equipmentDetailModel", Build.DEVICE);
        map.put("equipmentVersion", Build.VERSION.RELEASE);
        map.put("carrier", "");
        // When getUserInfo returns null, phone is sent as an empty string, so the key is always
        // part of the signed map.
        UserInfo info = App.getInstance().getUserInfo();
        if (info == null) {
            map.put("phone", "");
        } else {
            map.put("phone", info.phoneNum);
        }
        map.put("nonce", DeviceUtils.getNonce());
        map.put("time", String.valueOf(System.currentTimeMillis()));
        // The signature covers every entry put above, including the empty carrier value.
        map.put("signature", DeviceUtils.getSignature(map));

        ApiRequester.getInstance().send(map, ApiUrls.getAppVersionUrl(), new ApiCallback() {
            @Override
            public void onNoNetwork() {
                // Network failures use code 1, the same code as parse failures. Only the message
                // tells them apart.
                getView().onUpdateError(1, "请开启网络");
            }

            @Override
            public void onNetworkError() {
                getView().onUpdateError(1, "网络异常");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Unlike SignPresenter, missing keys fall back to defaults here. A reply with
                    // no rtnCode gives code 0 and reaches the else branch with an empty message.
                    int rtnCode = json.has("rtnCode") ? json.getInt("rtnCode") : 0;
                    String rtnMsg = json.has("rtnMsg") ? json.getString("rtnMsg") : "";
                    // Both codes count as an available update. The rtnCode is passed on to
                    // onUpdateInfo so the view can still tell 200 from 365.
                    if (rtnCode == 200 || rtnCode == 365) {
                        Long fileSize = json.has("fileSize") ? json.getLong("fileSize") : 0L;
                        String newApkMD5 = json.has("md5Hash") ? json.getString("md5Hash") : "";
                        // The full package's MD5 and size are required. A missing md5Hash or a
                        // fileSize of 0 is reported as a service error with code 1.
                        if (TextUtils.isEmpty(newApkMD5) || fileSize == 0) {
                            getView().onUpdateError(1, "服务异常");
                            return;
                        }

                        String upDateTime = json.has("time") ? json.getString("time") : "";
                        String versionName = json.has("versionName") ? json.getString("versionName") : "";

                        String content = "";
                        if (json.has("content")) {
                            JSONArray contentArray = json.getJSONArray("content");
                            StringBuilder stringBuilder = new StringBuilder();
                            // Each entry is followed by a newline, so ["a","b"] becomes "a\nb\n",
                            // with a trailing newline.
                            for (int i = 0; i < contentArray.length(); i++) {
                                stringBuilder.append(contentArray.getString(i)).append("\n");
                            }
                            content = stringBuilder.toString();
                        }

                        int updateType = json.has("updateType") ? json.getInt("updateType") : 0;
                        Long oldApkSize = 0L;
                        String oldApkMD5 = "";
                        Long patchSize = 0L;
                        String patchMD5 = "";
                        String patchURL = "";

//                        证明有差分升级文件
                        if (updateType == 2) {
//                            检查版本与当前版本是否一致
                            if (json.has("patchInfo")) {
                                JSONObject patchInfo = json.getJSONObject("patchInfo");
                                int version = patchInfo.has("version") ? patchInfo.getInt("version") : 0;
                                // 11 is the same value sent as "version" in the request. A
                                // patchInfo for version 10 leaves every patch field empty or 0, so
                                // the update falls back to type 1.
                                if (11 == version) {
                                    oldApkSize = patchInfo.has("fileSize") ? patchInfo.getLong("fileSize") : 0;
                                    oldApkMD5 = patchInfo.has("md5Hash") ? patchInfo.getString("md5Hash") : "";
                                    patchURL = patchInfo.has("patchURL") ? patchInfo.getString("patchURL") : "";
                                    patchMD5 = patchInfo.has("hash") ? patchInfo.getString("hash") : "";
                                    patchSize = patchInfo.has("size") ? patchInfo.getLong("size") : 0;
                                }
                            }
                        }

                        UpdateInfo info = new UpdateInfo();
                        // All five patch values must be non-empty or non-zero. If the server says
                        // updateType 2 but omits, for example, "hash", the result is still type 1.
                        if (!TextUtils.isEmpty(patchURL) && !TextUtils.isEmpty(patchMD5) && patchSize != 0 && !TextUtils.isEmpty(oldApkMD5) && oldApkSize != 0) {
                            info.updateType = 2;
                            info.oldApkSize = oldApkSize;
                            info.oldApkMD5 = oldApkMD5;
                            info.patchSize = patchSize;
                            info.patchMD5 = patchMD5;
                            info.patchURL = patchURL;
                        } else {
                            info.updateType = 1;
                        }
                        // The full-package fields are filled in for both update types.
                        info.newApkSize = fileSize;
                        info.newApkMD5 = newApkMD5;
                        info.versionName = versionName;
                        info.content = content;
                        info.upDateTime = upDateTime;
                        getView().onUpdateInfo(rtnCode, info);

                    } else {
                        getView().onUpdateError(rtnCode, rtnMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This covers malformed JSON and fields of the wrong type, such as a content
                    // value that is not an array.
                    getView().onUpdateError(1, "服务异常");
                }
            }
        });
    }
}
