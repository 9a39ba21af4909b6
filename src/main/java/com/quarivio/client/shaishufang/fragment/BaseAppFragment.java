/*
 * Shared base for framework fragments: preset avatar display options, a lazily created loading
 * dialog, and the transition used when swapping fragments.
 */
package com.quarivio.client.shaishufang.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quarivio.client.shaishufang.R;

/**
 * Base of the older (framework) fragments: avatar display options, a loading dialog and the
 * transition of fragment swaps.
 */
public class BaseAppFragment extends Fragment {

    /**
     * Universal Image Loader options for avatars. The same green avatar shows while loading, for
     * an empty URI and on failure. Images are cached in memory and on disk, stretched to the view,
     * and decoded as RGB_565, which uses two bytes per pixel instead of four. They are drawn with
     * rounded corners of radius 100.
     */
    protected DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.avatar_green)
            .showImageForEmptyUri(R.mipmap.avatar_green)
            .showImageOnFail(R.mipmap.avatar_green)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(100))
            .build();

    private ProgressDialog loadingDialog;

    /**
     * Needs the fragment attached, because the dialog is built on getActivity().
     */
    protected void initBaseViews() {
        // Created once and kept, so later calls reuse the same dialog. It is not cancelable, so
        // the user cannot dismiss it; only showLoading(false) does.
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
