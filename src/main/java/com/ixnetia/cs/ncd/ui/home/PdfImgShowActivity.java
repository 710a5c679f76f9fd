/*
 * Shows a single image passed in by the launching intent. The byte array in the "pdfFile" extra is
 * decoded into a bitmap and set on the bound ImageView, and the binding is released in onDestroy.
 */
package com.ixnetia.cs.ncd.ui.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;

public class PdfImgShowActivity extends BaseActivity {

    @BindView(R.id.iv_pdf)
    public ImageView ivPdf;

    public Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_img_show);
        // Binding has to come after setContentView so that iv_pdf exists in the inflated layout.
        unbinder = ButterKnife.bind(this);
        byte[] bytes = getIntent().getByteArrayExtra("pdfFile");
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        ivPdf.setImageBitmap(bitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
