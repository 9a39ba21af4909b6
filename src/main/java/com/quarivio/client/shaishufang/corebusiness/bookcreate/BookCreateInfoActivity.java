/*
 * Edits one field of a book form, chosen by the "Type" extra, and returns the value to the caller
 * before finishing. The value goes back as the "result" extra with a result code that names the
 * field. onCreate sets the title and picks the input: a fragment for category or binding, a list
 * for currency, a date picker for publish time, and otherwise the text box for the publisher. A
 * currency is returned as soon as it is tapped. Date and publisher values are returned when
 * confirm is pressed. From this class only the codes 120, 130 and 160 are sent.
 */
package com.quarivio.client.shaishufang.corebusiness.bookcreate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.util.ToastUtils;

import java.util.Locale;

/**
 * Picks one field of the book form for BookCreateActivity, by the "Type" extra: publisher
 * ("press", typed), publish time ("date"), category and binding (their fragments) and currency
 * ("currency", from a list). The value goes back as "result" with the field's result code:
 * 120 publisher, 130 publish time, 140 category, 150 binding, 160 currency.
 */
public class BookCreateInfoActivity extends BaseActivity {

    /**
     * List positions map back into this array, so the list adapter below must be built from this
     * same array.
     */
    private static final String[] CURRENCIES = {"人民币", "美元", "欧元", "英镑", "日元", "港币", "新台币"};

    private String type;
    private EditText inputEditText;
    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_create_info);
        type = getIntent().getStringExtra("Type");
        TextView titleTextView = (TextView) findViewById(R.id.tvTitle);
        inputEditText = (EditText) findViewById(R.id.etInput);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        ListView listView = (ListView) findViewById(R.id.lvChoices);
        View inputLayout = findViewById(R.id.llInput);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        if ("category".equals(type) || "binding".equals(type)) {
            titleTextView.setText("category".equals(type) ? R.string.book_info_category : R.string.book_info_binding);
            inputLayout.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flInfo, "category".equals(type)
                            ? BookCategoryFragment.newInstance() : BookBindingFragment.newInstance())
                    .commit();
        } else if ("currency".equals(type)) {
            titleTextView.setText(R.string.book_info_currency);
            inputLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, CURRENCIES));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    sendResult(160, CURRENCIES[position]);
                }
            });
        } else if ("date".equals(type)) {
            titleTextView.setText(R.string.book_info_date);
            // Unlike the other non-text branches, this one hides only the edit text and leaves
            // inputLayout visible.
            inputEditText.setVisibility(View.GONE);
            datePicker.setVisibility(View.VISIBLE);
            // Starts from the time already on the form ("2016-05" or "2016-05-01"), if any.
            String[] parts = String.valueOf(getIntent().getStringExtra("PublishTime")).split("-");
            try {
                // DatePicker months are zero-based, hence the minus one. The day is fixed to 1
                // because only the year and month are sent back.
                datePicker.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, 1);
            } catch (RuntimeException e) {
                // no time on the form yet: today's date stays
            }
        } else {
            // Any other Type, including a missing one, is treated as publisher entry.
            titleTextView.setText(R.string.book_info_press);
        }
    }

    private void confirm() {
        if ("date".equals(type)) {
            // Sends only the year and month: year 2016 with month index 4 gives "2016-05".
            // Locale.US keeps the digits ASCII whatever the device locale is.
            sendResult(130, String.format(Locale.US, "%04d-%02d", datePicker.getYear(), datePicker.getMonth() + 1));
        } else {
            // Trimmed so that input made only of whitespace counts as empty, and no leading or
            // trailing spaces reach the form.
            String press = inputEditText.getText().toString().trim();
            if (TextUtils.isEmpty(press)) {
                ToastUtils.showToast(getString(R.string.book_info_press_empty));
                return;
            }
            sendResult(120, press);
        }
    }

    private void sendResult(int resultCode, String result) {
        // The result code alone tells the caller which field changed; the value is always a String
        // under "result".
        setResult(resultCode, new Intent().putExtra("result", result));
        finish();
    }
}
