/*
 * Shows the user agreement and privacy page in a WebView. The address comes from ApiUrls, caching
 * is off, and zoom and JavaScript are disabled. The WebViewClient and WebChromeClient fields drive
 * a progress bar that appears when a page starts, follows the load percentage, and hides when the
 * page finishes. The hardware back key steps back through web history before leaving, while the
 * on-screen back icon leaves directly.
 */
package com.ixnetia.cs.ncd.ui.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;

import app.cert.net.ApiUrls;

public class UserAgreementActivity extends BaseActivity {

    @BindView(R.id.progressBar)
    public ProgressBar progressBar;//webview加载进度条
    @BindView(R.id.webView)
    public WebView webView;

    public Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        //绑定控件
        unbinder = ButterKnife.bind(this);

        webView.loadUrl(ApiUrls.getUserAgreementUrl());

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(false);
        // LOAD_NO_CACHE fetches the page from the network each time, so the current agreement text
        // is shown.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setSupportZoom(false);//不支持缩放
        webSetting.setBuiltInZoomControls(false);//设置内置的缩放控件
        webSetting.setDisplayZoomControls(false);
    }

    public WebViewClient webViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Delegating to the base class returns false, so links open inside this WebView rather
            // than being handed to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }

        //页面开始加载
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        //页面加载完成
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    };

    public WebChromeClient webChromeClient = new WebChromeClient(){
        //获得网页标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("TAG","网页标题:"+title);
        }

        //获得网页进度变化
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress is a percentage from 0 to 100 and is passed to the bar unchanged.
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
            builder.setMessage(message)
                    .setPositiveButton("确定", null);
            builder.setCancelable(false);
            Dialog dialog = builder.create();
            dialog.show();
            // The alert is confirmed at once, so the page continues without waiting for the
            // dialog's button.
            result.confirm();// 使内核继续执行
            return true;
        }
    };

    @OnClick(R.id.ivBack)
    public void onBtnClick(View v){
        switch (v.getId()){
            case R.id.ivBack:
                // onBackPressed does not go through onKeyDown, so this icon closes the screen even
                // when web history exists.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unbinder.unbind();
    }

    //键盘keyCode事件监听，用来控制webView返回时网页自动返回而不退出应用程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("TAG","是否有上一个页面:"+webView.canGoBack());
        // The back key is consumed only while history exists; otherwise the default handling
        // closes the activity.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {  //返回键退回
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
