/*
 * Base for lazily loaded fragments: each time the fragment is marked visible through
 * setUserVisibleHint, loadData runs. When the fragment is destroyed, outstanding HTTP requests are
 * cancelled through the host activity. It also holds a shared image loader and two display setups,
 * round avatars and book covers. Both show a placeholder while loading, for empty URIs and on
 * failure.
 */
package com.quarivio.client.shaishufang.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.util.HttpUtils;

public abstract class BaseFragment extends Fragment {
    /**
     * Holds the last visibility hint: true while the fragment is marked visible to the user, false
     * otherwise.
     */
    protected boolean userVisible;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    //用户头像加载配置
    protected DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.avatar_green) // resource or drawable
            .showImageForEmptyUri(R.mipmap.avatar_green) // resource or drawable
            .showImageOnFail(R.mipmap.avatar_green) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(100))
            .build();

    //封面加载配置
    protected DisplayImageOptions coverOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.book_default_corver) // resource or drawable
            .showImageForEmptyUri(R.mipmap.book_default_corver) // resource or drawable
            .showImageOnFail(R.mipmap.book_default_corver) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();

    /**
     * fragment可见性改变时调用，可见时加载数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // loadData runs on every switch to visible, not only the first one. A subclass that should
        // fetch only once must guard it itself, as BookGridFragment does with dataRequested.
        if (getUserVisibleHint()) {
            userVisible = true;
            onUserVisible();
        } else {
            userVisible = false;
            onUserInvisible();
        }

    }

    private void onUserInvisible() {

    }

    private void onUserVisible() {
        loadData();
    }

    /**
     * 懒加载：fragment对用户可见时调用
     */
    public abstract void loadData();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // BookGridFragment replaces this with its own override that inflates a layout.
        return createContentView(inflater, container, savedInstanceState);
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {


        return null;

    }
    @Override
    public void onDestroy() {
        // getActivity() is null once the fragment is detached, so cancelling is skipped then. It
        // runs before the superclass teardown.
        if (getActivity() != null) {
            HttpUtils.cancelAllRequests(getActivity());
        }
        super.onDestroy();
    }
}
