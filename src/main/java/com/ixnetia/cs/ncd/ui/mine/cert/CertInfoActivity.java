/*
 * Shows one certificate passed in through the launching intent: serial number, version, validity
 * dates and algorithm, plus six issuer and six subject name parts, each copied into its own
 * TextView. ButterKnife binds the views in onCreate, which must happen before any setText call,
 * and releases them in onDestroy. A back control closes the screen.
 */
package com.ixnetia.cs.ncd.ui.mine.cert;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.sts.models.StsCertInfo;

public class CertInfoActivity extends BaseActivity {

    public Unbinder unbinder;

    @BindView(R.id.tv_cert_sn)
    public TextView tvCertSn;

    @BindView(R.id.tv_cert_version)
    public TextView tvCertVersion;

    @BindView(R.id.tv_not_before)
    public TextView tvNotBefore;

    @BindView(R.id.tv_not_after)
    public TextView tvNotAfter;

    @BindView(R.id.tv_cert_algorithm)
    public TextView tvCertAlgorithm;

    @BindView(R.id.tv_issuer_cn)
    public TextView tvIssuerCn;

    @BindView(R.id.tv_issuer_ou)
    public TextView tvIssuerOu;

    @BindView(R.id.tv_issuer_o)
    public TextView tvIssuerO;

    @BindView(R.id.tv_issuer_l)
    public TextView tvIssuerL;

    @BindView(R.id.tv_issuer_st)
    public TextView tvIssuerSt;

    @BindView(R.id.tv_issuer_c)
    public TextView tvIssuerC;

    @BindView(R.id.tv_subject_cn)
    public TextView tvSubjectCn;

    @BindView(R.id.tv_subject_ou)
    public TextView tvSubjectOu;

    @BindView(R.id.tv_subject_o)
    public TextView tvSubjectO;

    @BindView(R.id.tv_subject_l)
    public TextView tvSubjectL;

    @BindView(R.id.tv_subject_st)
    public TextView tvSubjectSt;

    @BindView(R.id.tv_subject_c)
    public TextView tvSubjectC;

    /**
     * Only the back control is bound to this handler, so the default branch does nothing.
     */
    @OnClick({R.id.fl_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cert_info);
        // Binding must come after setContentView, because the lookups run against the layout just
        // inflated. Every text field used below is null until this returns.
        unbinder = ButterKnife.bind(this);

        // Expects a StsCertInfo under the key "certsInfo", which CertManagerActivity supplies only
        // after checking it is non-null. A missing extra, or a null issuerDN or subjectDN, ends in
        // a NullPointerException below.
        StsCertInfo certsInfo = (StsCertInfo) getIntent().getSerializableExtra("certsInfo");

        tvCertSn.setText(certsInfo.certSN);
        tvCertVersion.setText(certsInfo.version);
        tvNotBefore.setText(certsInfo.notBefore);
        tvNotAfter.setText(certsInfo.notAfter);
        tvCertAlgorithm.setText(certsInfo.certAlgorithm);

        StsCertInfo.IssuerDNBean issuerDN = certsInfo.issuerDN;
        tvIssuerCn.setText(issuerDN.CN);
        tvIssuerOu.setText(issuerDN.OU);
        tvIssuerO.setText(issuerDN.O);
        tvIssuerL.setText(issuerDN.L);
        tvIssuerSt.setText(issuerDN.ST);
        tvIssuerC.setText(issuerDN.C);

        StsCertInfo.SubjectDNBean subjectDN = certsInfo.subjectDN;
        tvSubjectCn.setText(subjectDN.CN);
        tvSubjectOu.setText(subjectDN.OU);
        tvSubjectO.setText(subjectDN.O);
        tvSubjectL.setText(subjectDN.L);
        tvSubjectSt.setText(subjectDN.ST);
        tvSubjectC.setText(subjectDN.C);
    }

    @Override
    public void onDestroy() {
        // unbind clears the view fields and the back listener and throws if called a second time,
        // so it runs exactly once, here.
        super.onDestroy();
        unbinder.unbind();
    }
}
