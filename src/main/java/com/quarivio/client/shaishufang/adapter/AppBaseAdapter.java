package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/** Base of list adapters that keep the context and the inflater their subclass sets. */
public abstract class AppBaseAdapter extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
}
