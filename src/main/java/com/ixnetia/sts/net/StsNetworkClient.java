/*
 * Sends a signed form POST on a background thread and reports the reply through an
 * OnNetConnectListener, showing a spinner dialog while the request runs. connect checks
 * connectivity and swaps in a new dialog. Then, on a new thread, it removes secret_key from the
 * caller's map, signs the remaining entries with an MD5 digest, posts them and reads the whole
 * reply. Every outcome from that thread goes through requestSuccess or requestFailure, which post
 * to the shared Handler, so the dialog is dismissed and the listener is called on that Handler's
 * thread. A single static instance is shared, so all callers share its dialog and Handler.
 */
package com.ixnetia.sts.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsLogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class StsNetworkClient {
    /**
     * Only the latest dialog is kept. Each connect replaces it, and the request callbacks dismiss
     * whichever dialog is current when they run.
     */
    public ProgressDialog proDialog;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that first
     * initializes this class, since the static field below creates the instance at that time.
     */
    public Handler handler = new Handler();

    public static StsNetworkClient stsNetworkClient = new StsNetworkClient();

    public static StsNetworkClient getInstance() {
        return stsNetworkClient;
    }

    /**
     * The dialog cannot be cancelled by the back key or an outside touch, so it stays until
     * proDialogDismiss runs from a request callback.
     */
    private void initDialog(Context context) {
        proDialog = new ProgressDialog(context);
        //设置进度条风格，STYLE_SPINNER为圆形，STYLE_HORIZONTAL为水平
        proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        proDialog.setCancelable(false);
        proDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The null and isShowing guards make show and dismiss harmless before any dialog exists or
     * when called twice in a row.
     */
    private void proDialogShow() {
        if (proDialog != null && !proDialog.isShowing()) {
            proDialog.setMessage("请求服务中···");
            proDialog.show();
        }
    }

    private void proDialogDismiss() {
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
    }

    public static void logI(String msg) {
        StsLogUtil.logI(msg);
    }

    public static void logE(Context context,String msg) {
        StsLogUtil.logE(context, msg);
    }

    public void connect(final Context context, final Map<String, String> map, final String url, final OnNetConnectListener listener) {
        // Without connectivity, the listener is told at once on the calling thread; no dialog is
        // shown and no thread is started.
        if (!StsBaseUtil.isNetworkConnected(context)) {
            logE(context,"网络连接异常");
            listener.onFailure("网络连接异常");
            return;
        }
        // The previous dialog is dismissed before its reference is overwritten, or it would stay
        // on screen with nothing left to dismiss it.
        proDialogDismiss();
        initDialog(context);
        proDialogShow();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                BufferedReader reader = null;
                try {
                    StringBuilder builder = new StringBuilder();

                    // 取出 secretKey字段，生成签名时需要用，但不提交到平台
                    String secretKey = map.get("secret_key");
                    // The caller's map is changed in place: secret_key is removed here and
                    // signature is added below, and the caller sees both changes afterwards.
                    map.remove("secret_key");
                    for (String key : map.keySet()) {
                        // null 值替换为空字符串
                        String value = map.get(key);
                        // Null values become empty strings, so the signing text and
                        // URLEncoder.encode below never receive null.
                        if (value == null) {
                            map.put(key, "");
                        }
                    }
                    //生成签名
                    String sortedValues = StsBaseUtil.sortList(map);
                    // The digest covers the secret followed by StsBaseUtil.sortList of the
                    // remaining entries. If no secret_key entry was given, string concatenation
                    // puts the text null in its place.
                    String signature = StsBaseUtil.getMd5Str(secretKey + sortedValues);
                    // The signature is added after signing, so it is not part of its own input but
                    // is still sent with the other fields.
                    map.put("signature", signature);
                    logI(" ");
                    logI("发送 \r\n");
                    logI(url);
                    URL uri = new URL(url);
                    conn = (HttpURLConnection) uri.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(5000);
                    // The check matches the substring anywhere in the URL. The connect timeout is
                    // 5 s for every request; the read timeout is 60 s here and 30 s otherwise.
                    if (url.contains("certApply")) {
                        // 申请证书接口使用更长的读取超时
                        conn.setReadTimeout(60000);
                    } else {
                        conn.setReadTimeout(30000);
                    }
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());

                    StringBuilder sb = new StringBuilder();
                    // Builds key=value& for each entry, URL-encoding values as UTF-8 and leaving
                    // keys as they are, so the body ends with a trailing &. For example, an entry
                    // a with value "1 2" gives a=1+2&.
                    for (String key : map.keySet()) {
                        String value = map.get(key);
                        logI(key + " = " + value);
                        sb.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
                    }
                    // writeBytes keeps only the low eight bits of each char. Values are ASCII
                    // after URL-encoding, while keys are written as given.
                    out.writeBytes(sb.toString());
                    out.flush();
                    out.close();
                    int responseCode = conn.getResponseCode();
                    // Any status other than 200 is a failure whose message holds the code and
                    // reason phrase. The finally block still disconnects.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        logE(context,"服务连接异常：" + responseCode);
                        logE(context,"错误信息：" + conn.getResponseMessage());
                        requestFailure(listener, "服务连接异常：" + responseCode + conn.getResponseMessage());
                        return;
                    }
                    InputStream inputStream = conn.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    // readLine drops line breaks, so a multi-line reply is joined into one string
                    // with no separators.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    logI("接收 \r\n");
                    String resultJson = builder.toString();
                    logI("resultJson = " + resultJson);
                    requestSuccess(listener, resultJson);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    logE(context,"UnsupportedEncodingException : " + e.getMessage());
                    requestFailure(listener, "编码异常：" + e.getMessage());
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    logE(context,"ProtocolException : " + e.getMessage());
                    requestFailure(listener, "协议异常：" + e.getMessage());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    logE(context,"MalformedURLException : " + e.getMessage());
                    requestFailure(listener, "URL异常：" + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    logE(context,"IOException : " + e.getMessage());
                    // Only an exception whose message is exactly timeout gets the short timeout
                    // text; any other I/O error carries its own message.
                    if ("timeout".equals(e.getMessage())) {
                        requestFailure(listener, "连接超时");
                    } else {
                        requestFailure(listener, "IO异常：" + e.getMessage());
                    }
                } finally {
                    // Also runs after the non-200 return, closing the reader if it was opened and
                    // disconnecting the connection.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            logE(context,"IOException_Close : " + e.getMessage());
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * The work is posted rather than called directly because this runs on the worker thread. The
     * dialog is dismissed before the listener runs, so a listener that starts another connect does
     * not lose the new dialog to this dismiss.
     */
    private void requestSuccess(final OnNetConnectListener listener, final String resultJson) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                proDialogDismiss();
                listener.onResponse(resultJson);
            }
        });
    }

    /**
     * Follows the same path as requestSuccess but ends in onFailure with the given message.
     */
    private void requestFailure(final OnNetConnectListener listener, final String errorMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                proDialogDismiss();
                listener.onFailure(errorMsg);
            }
        });
    }

}
