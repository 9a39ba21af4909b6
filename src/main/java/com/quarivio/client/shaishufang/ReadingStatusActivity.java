/*
 * Lets the user pick a reading status for one book. Each of the three options carries its status
 * code as its view tag, and the option equal to the book's current status starts selected. A tap
 * sends the book's bid and the tapped code to the status-change endpoint. On a success answer the
 * screen returns result code 2 with the new "status" and closes.
 */
package com.quarivio.client.shaishufang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;

import org.apache.http.Header;

/**
 * 修改阅读状态：在读（1）、已读（2）、想读（4）。需传入"book"；成功后以结果码 2 返回新状态（"status"）。
 */
public class ReadingStatusActivity extends BaseActivity implements View.OnClickListener {
    private BookModel book;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_status);
        // The "book" extra is required: without it book is null and the next line fails.
        book = (BookModel) getIntent().getSerializableExtra("book");
        ((TextView) findViewById(R.id.bookNameTextView)).setText(book.getName());
        int[] ids = {R.id.readingTextView, R.id.readTextView, R.id.wantTextView};
        // Index-matched with ids: the reading view gets "1", the read view "2" and the want view
        // "4".
        String[] statuses = {"1", "2", "4"};
        for (int i = 0; i < ids.length; i++) {
            View option = findViewById(ids[i]);
            option.setTag(statuses[i]);
            // A current status outside these three leaves no option selected.
            option.setSelected(statuses[i].equals(book.getStatus()));
            option.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(final View v) {
        // The tag set in onCreate is the status to send. Tapping the option already selected sends
        // it again.
        final String status = (String) v.getTag();
        RequestParams params = new RequestParams();
        params.add("bid", book.getBid());
        params.add("status", status);
        HttpUtils.get(this, "/api2/book/statuschange?fmt=json", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                BaseModel<Object> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<Object>>() {
                });
                // Only code "10000" counts as success. Any other parsed answer shows its error
                // text and the screen stays open.
                if (baseModel != null && "10000".equals(baseModel.getCode())) {
                    // The caller reads the new status from the result. For example, tapping the
                    // want option returns "status" = "4".
                    setResult(2, new Intent().putExtra("status", status));
                    finish();
                } else if (baseModel != null) {
                    Toast.makeText(ReadingStatusActivity.this, baseModel.getError(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                // A transport failure shows only the HTTP status code.
                Toast.makeText(ReadingStatusActivity.this, "code:" + statusCode, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
