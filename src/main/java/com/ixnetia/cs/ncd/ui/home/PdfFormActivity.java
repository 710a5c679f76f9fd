package com.ixnetia.cs.ncd.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.widget.EditText;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.OnSignImgResult;
import com.ixnetia.sts.models.SignImgResult;

import app.presenter.DocumentPresenter;
import app.security.ui.CertUtils;
import app.view.contract.MessageView;

import javax.inject.Inject;

/**
 * Document form: fetches a document, signs it with a handwritten image and sends it back. Each
 * document the server returns is shown through PdfImgShowActivity.
 */
public class PdfFormActivity extends BaseActivity implements MessageView, OnSignImgResult {

    @Inject
    public DocumentPresenter presenter;

    public EditText etProjectNo;
    public EditText etTokens;
    public EditText etDocType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_form);
        activityComponent.inject(this);
        presenter.attachView(this);
        etProjectNo = findViewById(R.id.et_project_no);
        etTokens = findViewById(R.id.et_tokens);
        etDocType = findViewById(R.id.et_doc_type);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_fetch).setOnClickListener(v -> {
            if (getUserInfo() == null) {
                showToast("请先登录");
                return;
            }
            presenter.fetchDocument(this, getUserInfo().phoneNum, text(etProjectNo), text(etTokens), text(etDocType));
        });
        findViewById(R.id.btn_sign).setOnClickListener(v -> {
            if (getUserInfo() == null) {
                showToast("请先登录");
                return;
            }
            // The SDK's drawing board gives the handwritten image to getSignImgCallBack.
            CertUtils.requestHandwriteSign(this, this);
        });
    }

    public String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    public void getSignImgCallBack(SignImgResult result) {
        if (result.resultCode == StsCodeTable.rtnCode_success && result.signImg != null) {
            presenter.uploadSignDocument(this, getUserInfo().phoneNum, text(etProjectNo), text(etTokens),
                    Base64.encodeToString(result.signImg, Base64.NO_WRAP), text(etDocType));
        } else {
            showToast(result.resultMsg);
        }
    }

    @Override
    public void onMessage(String docBase64) {
        Intent intent = new Intent(this, PdfImgShowActivity.class);
        intent.putExtra("pdfFile", Base64.decode(docBase64, Base64.DEFAULT));
        startActivity(intent);
    }

    @Override
    public void onComplete() {
        // The presenter has already shown why the document did not come.
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
