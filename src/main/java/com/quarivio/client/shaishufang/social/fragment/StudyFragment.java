/*
 * Builds the tab's view and keeps one DistrictStudyFragment as a child inside studyContainer. It
 * routes the two header icons. The search icon opens StudySearchActivity. The create icon first
 * runs MultiplePictureSelectActivity for a result, and only a result that comes back OK with a
 * SelectedData extra is passed on to CreateSSActivity. refreshCurrentPage reaches the child
 * through the kept field, so it does nothing until onCreateView has run.
 */
package com.quarivio.client.shaishufang.social.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarivio.client.shaishufang.BaseFragment;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.social.CreateSSActivity;
import com.quarivio.client.shaishufang.social.MultiplePictureSelectActivity;
import com.quarivio.client.shaishufang.social.StudySearchActivity;

/**
 * 书房 (fourth tab of the main shell): the bookrooms of a region (DistrictStudyFragment), a
 * search for bookrooms and users, and showing one's books (pictures first, then CreateSSActivity).
 */
public class StudyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The request code that onActivityResult matches. Any other request started here needs its own
     * distinct value.
     */
    private static final int REQUEST_PICTURES = 1;

    private DistrictStudyFragment districtStudyFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_study, container, false);
        root.findViewById(R.id.studySearchImageView).setOnClickListener(this);
        root.findViewById(R.id.studyCreateImageView).setOnClickListener(this);
        // The child is looked up first because, after a configuration change, the child fragment
        // manager restores the earlier child on its own. Adding a new one anyway would stack a
        // second copy in the same container.
        districtStudyFragment = (DistrictStudyFragment) getChildFragmentManager().findFragmentById(R.id.studyContainer);
        if (districtStudyFragment == null) {
            districtStudyFragment = new DistrictStudyFragment();
            // commit runs asynchronously, so the child is not yet attached when onCreateView
            // returns. Calls on it made straight away must not rely on its views.
            getChildFragmentManager().beginTransaction().add(R.id.studyContainer, districtStudyFragment).commit();
        }
        return root;
    }

    @Override
    public void onClick(View view) {
        // Only the two icons registered above lead here. Any other view id falls through and
        // nothing happens.
        switch (view.getId()) {
            case R.id.studySearchImageView:
                startActivity(new Intent(getActivity(), StudySearchActivity.class));
                break;
            case R.id.studyCreateImageView:
                startActivityForResult(new Intent(getActivity(), MultiplePictureSelectActivity.class), REQUEST_PICTURES);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every check is needed. A cancelled picker returns RESULT_CANCELED, data can be null, and
        // the extra can be missing. In each of these cases no create screen opens.
        if (requestCode == REQUEST_PICTURES && resultCode == Activity.RESULT_OK && data != null
                && data.getSerializableExtra("SelectedData") != null) {
            Intent intent = new Intent(getActivity(), CreateSSActivity.class);
            // The same Serializable is passed on under the same key, so CreateSSActivity reads it
            // exactly as the picker wrote it.
            intent.putExtra("SelectedData", data.getSerializableExtra("SelectedData"));
            startActivity(intent);
        }
    }

    /** The tab tapped again: back to the top of the list. */
    public void refreshCurrentPage() {
        // The field is null before onCreateView, so an early tap is ignored instead of failing.
        if (districtStudyFragment != null) {
            districtStudyFragment.scrollToTop();
        }
    }
}
