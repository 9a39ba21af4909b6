/*
 * Hosts the OCR timeline detail screen: it reads the book and OCR result from the intent, places
 * an OcrTimeLineDetailFragment in the container and creates an OcrTimeLineDetailPresenter for it.
 */
package com.quarivio.client.shaishufang.ssfocr.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.OcrResultModel;

public class OcrTimeLineDetailActivity extends BaseActivity implements OcrTimeLineDetailFragment.Callback{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ocr_time_line_detail);

        BookModel book = (BookModel) getIntent().getSerializableExtra("book");
        OcrResultModel ocrResultModel = (OcrResultModel) getIntent().getSerializableExtra("ocr_result");

        //fragment if need recovery or create new
        OcrTimeLineDetailFragment fragment =(OcrTimeLineDetailFragment) getSupportFragmentManager().findFragmentById(R.id.activity_ocr_time_line_detail);
        // After recreation the FragmentManager restores the fragment, so a new one is added only
        // when none is found, which avoids a duplicate.
        if(fragment == null){
            fragment = OcrTimeLineDetailFragment.newInstance(ocrResultModel, book);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.activity_ocr_time_line_detail , fragment);
            transaction.commit();
        }

        // A presenter is built on every onCreate, recreation included, with the found or new
        // fragment; this activity keeps no reference to it.
        new OcrTimeLineDetailPresenter(fragment);
    }
}
