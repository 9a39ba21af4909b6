/*
 * Shows a contact screen whose copy text view, when tapped, opens a chooser of mail apps with a
 * message addressed to the service email and an empty subject and body. ButterKnife injects the
 * two views after the layout is set.
 */
package com.quarivio.client.shaishufang.mall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;

public class ContactUsActivity extends BaseActivity {

    @BindView(R.id.serverEmailTextView)
    TextView serverEmailTextView;
    @BindView(R.id.copyTextView)
    TextView copyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // Binding must come after setContentView, because the required views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        copyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("mailto:contact@mail.example");
                String [] email = {"contact@mail.example"};
                // ACTION_SENDTO with a mailto URI offers only apps that handle email addresses.
                // The same address is also passed as CC.
                Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
                intent.putExtra(Intent.EXTRA_CC, email);
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
            }
        });
    }
}
