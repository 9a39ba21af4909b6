/*
 * Holds what list adapters share: a context and an inflater, both left null for the subclass to
 * set, and an image loader with display options that cache in memory and on disk.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of list adapters that keep the context and the inflater their subclass sets, and load
 * pictures through the image loader with the plain cached display options.
 */
public abstract class AppBaseAdapter extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * The loader is the library's singleton instance. Each adapter builds its own options object.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
}
