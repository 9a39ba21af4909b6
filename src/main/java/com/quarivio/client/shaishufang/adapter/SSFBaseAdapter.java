/*
 * Gives list adapters shared fields and two display configurations for the image loader singleton.
 * context and inflater are not assigned here, so subclasses set them before use. options draws
 * round avatars with a default avatar, and optionsBook draws covers with a default cover.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quarivio.client.shaishufang.R;

/**
 * Base of the older list adapters: the context and inflater the subclass sets, the image loader,
 * and the avatar (options) and cover (optionsBook) loading options.
 */
public abstract class SSFBaseAdapter extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected ImageLoader imageloader = ImageLoader.getInstance();

    /**
     * Avatar options: the same default image shows while loading, for an empty URI and on failure.
     * Images are cached in memory and on disk. RGB_565 uses half the memory per pixel of ARGB_8888
     * by dropping alpha. Corners are rounded with a 100-pixel radius.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.avatar_green)
            .showImageForEmptyUri(R.mipmap.avatar_green)
            .showImageOnFail(R.mipmap.avatar_green)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(100))
            .build();

    /**
     * Cover options: the same as the avatar options but with the default cover and no rounding.
     */
    protected DisplayImageOptions optionsBook = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.book_default_corver)
            .showImageForEmptyUri(R.mipmap.book_default_corver)
            .showImageOnFail(R.mipmap.book_default_corver)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
}
