/*
 * Lets the user pick tags from a list passed in the "TagList" extra and returns the chosen ids.
 * Both the confirm button and the back key go through onBackPressed, which puts the selected ids
 * in the "SelectedTag" extra with RESULT_OK and closes with a fade-out.
 */
package com.quarivio.client.shaishufang.social;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.RandomTagGroupView;

import java.util.ArrayList;

public class SelectedTagActivity extends BaseActivity {

    @BindView(R.id.randomTagGroupView)
    RandomTagGroupView randomTagGroupView;
    @BindView(R.id.confirmTextView)
    TextView confirmTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_tag);
        ButterKnife.bind(this);
        // Raw cast of the serializable extra; the list goes straight into the tag group.
        ArrayList tagList = (ArrayList) getIntent().getSerializableExtra("TagList");
        randomTagGroupView.setTagList(tagList);
    }

    @OnClick(R.id.confirmTextView)
    public void onViewClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so the caller receives it; an empty array
        // is returned too, with RESULT_OK.
        int[] tags = randomTagGroupView.getSelectedTag();
        Intent intent = new Intent();
        intent.putExtra("SelectedTag", tags);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        finish();
        overridePendingTransition(0, R.anim.alpha_hide);
    }
}
