/*
 * Starts a QR scan through c.a.a.e_2 and turns the scanned text into navigation. The text must be
 * a URL whose part before the first "?" is one of two fixed server addresses and whose query holds
 * both type and pn. The type value then selects a seal, login or sign screen. Every rejected input
 * ends with a toast and no navigation.
 */
package app.security.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.beans.SerializableMap;
import com.ixnetia.cs.ncd.ui.scan.CertLoginActivity;
import com.ixnetia.cs.ncd.ui.scan.CertSealActivity;
import com.ixnetia.cs.ncd.ui.scan.CertSignActivity;

import java.util.HashMap;

/**
 * 扫一扫帮助类
 */
public class QrScanHelper {

    /**
     * 启动二维码扫描，按识别结果跳转到对应页面
     */
    public static void startQrScan(Activity activity){
        // 扫码界面配置
        c.a.a.d_2 options = new c.a.a.d_2.a_2()
                .a("(识别二维码)")
                .i(false)
                .j(true)
                .h(true)
                .a(activity.getResources().getColor(R.color.colorPrimaryDark))
                .b(activity.getResources().getColor(R.color.colorPrimaryDark))
                .c(3000)
                .d(1)
                .e(1)
                .g(true)
                .f(true)
                .d(false)
                .k(false)
                .c("扫描二维码")
                .g(Color.BLUE)
                .h(Color.BLACK)
                .l(false)
                .a(false)
                .c(false)
                .f(1)
                .b(true)
                .b("选择要识别的图片")
                .e(false)
                .a();

        // The callback's a method receives the string that the code below treats as the scan
        // result.
        c.a.a.e_2.b().a(options).a(activity, new c.a.a.e_2.c_2() {
            @Override
            public void a(String result) {
                AppLogger.log("扫描结果为：" + result);

                if(result==null){
                    toast(activity,"未识别到信息！");
                    return;
                }
                // For example, a listed server followed by "/login?type=2&pn=x" passes, while text
                // with no "?" or another host is rejected.
                if(!(result.contains("?") && isScanServerUrl(result.substring(0, result.indexOf("?"))))){
                    toast(activity,"请扫描正确的二维码");
                    return;
                }
                String url= result.split("\\?")[0];
                // The limit of -1 keeps a trailing empty piece, so "server/x?" yields an empty
                // query instead of an out-of-range index; that empty query then fails the key
                // check below.
                String[] paramsStr=result.split("\\?", -1)[1].split("&");
                int position;
                HashMap<String,String> params=new HashMap<>();
                for(String param:paramsStr){
                    // Pairs split at the first "=", so "a=b=c" gives key a and value "b=c". Pieces
                    // without "=" are skipped, a repeated key keeps its last value, and values are
                    // not percent-decoded.
                    position=param.indexOf("=");
                    if(position<0)
                        continue;
                    String key=param.substring(0,position);
                    String value=param.substring(position+1);
                    params.put(key,value);
                }
                if(!(params.containsKey("type")&&params.containsKey("pn"))){
                    toast(activity,"二维码数据错误");
                    return;
                }
                String type=params.get("type");
                Intent intent = new Intent();
                // Type 1 or 4 opens the seal screen, 2 the login screen, and 3 or 5 the sign
                // screen; pn is only required here and travels on inside the map.
                if("1".equals(type)||"4".equals(type))
                    intent.setClass(activity, CertSealActivity.class);
                else if("2".equals(type))
                    intent.setClass(activity, CertLoginActivity.class);
                else if("3".equals(type)||"5".equals(type))
                    intent.setClass(activity, CertSignActivity.class);
                else{
                    toast(activity,"二维码类型错误");
                    return;
                }
                SerializableMap serializableMap=new SerializableMap();
                serializableMap.map = params;
                intent.putExtra("serializableMap", serializableMap);
                intent.putExtra("url", url);
                activity.startActivity(intent);
            }
        });
    }

    private static boolean isScanServerUrl(String url) {
        String[] servers = {"http://scan.alpha.example:28080", "http://scan.beta.example:28080"};
        for (String server : servers) {
            // The "/" boundary means a server address followed directly by more digits does not
            // match.
            if (url.equals(server) || url.startsWith(server + "/")) {
                return true;
            }
        }
        return false;
    }

    public static void toast(Context context, CharSequence charSequence) {
        ToastUtil.showToast(context, charSequence);
    }
}
