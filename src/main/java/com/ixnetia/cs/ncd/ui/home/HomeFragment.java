package com.ixnetia.cs.ncd.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseFragment;
import com.ixnetia.sts.view.PersonalFaceResultActivity;

import app.di.DaggerHomeFragmentComponent;
import app.presenter.IdentityVerifyPresenter;
import app.view.contract.SignResultView;

import java.util.Map;

import javax.inject.Inject;

/**
 * The "home" tab. Verifies a face against an ID card (the liveness camera gives the image, the
 * presenter compares and searches it) and opens the document form.
 */
public class HomeFragment extends BaseFragment implements SignResultView {

    @Inject
    public IdentityVerifyPresenter presenter;

    public EditText etName;
    public EditText etIdCard;
    public TextView tvResult;

    @Inject
    public HomeFragment() { }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // A fragment the FragmentManager restores was not built by the activity's component.
        if (presenter == null) {
            DaggerHomeFragmentComponent.builder().build().inject(this);
        }
        presenter.attachView(this);
        etName = root.findViewById(R.id.et_name);
        etIdCard = root.findViewById(R.id.et_id_card);
        tvResult = root.findViewById(R.id.tv_result);
        root.findViewById(R.id.btn_face_verify).setOnClickListener(v -> {
            if (TextUtils.isEmpty(etName.getText()) || TextUtils.isEmpty(etIdCard.getText())) {
                showToast("请输入姓名和身份证号码");
                return;
            }
            tvResult.setText("");
            startActivityForResult(new Intent(getContext(), PersonalFaceResultActivity.class), 1);
        });
        root.findViewById(R.id.btn_pdf_form).setOnClickListener(
                v -> startActivity(new Intent(getContext(), PdfFormActivity.class)));
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 || data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            presenter.verifyIdCard(1, data.getStringExtra("bestImage"),
                    etName.getText().toString().trim(), etIdCard.getText().toString().trim());
        } else {
            showToast(data.getStringExtra("resultMsg"));
        }
    }

    @Override
    public void onSignSuccess(int signType, Map<String, String> map) {
        if ("1".equals(map.get("status"))) {
            tvResult.setText("核验通过：" + map.get("userName") + " " + map.get("idCard"));
        } else {
            tvResult.setText("核验未通过");
        }
    }

    @Override
    public void onSignFailure(int signType) {
        tvResult.setText("核验未通过");
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }
}
