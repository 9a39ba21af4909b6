package com.quarivio.client.shaishufang.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;

/**
 * Base of the older (framework) fragments: a loading dialog and the transition of fragment swaps.
 */
public class BaseAppFragment extends Fragment {

    private ProgressDialog loadingDialog;

    protected void initBaseViews() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setCancelable(false);
        }
    }

    protected void showLoading(boolean show) {
        if (show) {
            initBaseViews();
            loadingDialog.show();
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void setTransitionAnimation(FragmentTransaction transaction) {
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }
}
