/*
 * ButterKnife binding for SocialityActivity. The constructor looks up the four platform labels in
 * source, stores each one in the Activity's field, and routes its clicks through
 * DebouncingOnClickListener to target.OnClick, which switches on the view id. unbind undoes all of
 * this and may run only once.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class SocialityActivity_ViewBinding<T extends SocialityActivity> implements Unbinder {
    protected T target;
    /**
     * Kept so that unbind can detach the listeners after the target's fields have been cleared.
     */
    private View weiboView;
    private View doubanView;
    private View weixinView;
    private View qqView;

    @UiThread
    public SocialityActivity_ViewBinding(final T target, View source) {
        this.target = target;
        // findRequiredView throws with the quoted description when the layout lacks the id, so all
        // four ids must exist in the inflated layout.
        View weiboView1 = Utils.findRequiredView(source, R.id.weiboTextView, "field 'weiboTextView' and method 'OnClick'");
        target.weiboTextView = Utils.castView(weiboView1, R.id.weiboTextView, "field 'weiboTextView'", TextView.class);
        this.weiboView = weiboView1;
        // DebouncingOnClickListener drops a click that arrives before the previous one has
        // settled, so a fast double tap does not start two authorizations.
        weiboView1.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        View doubanView1 = Utils.findRequiredView(source, R.id.doubanTextView, "field 'doubanTextView' and method 'OnClick'");
        target.doubanTextView = Utils.castView(doubanView1, R.id.doubanTextView, "field 'doubanTextView'", TextView.class);
        this.doubanView = doubanView1;
        doubanView1.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        View weixinView1 = Utils.findRequiredView(source, R.id.weixinTextView, "field 'weixinTextView' and method 'OnClick'");
        target.weixinTextView = Utils.castView(weixinView1, R.id.weixinTextView, "field 'weixinTextView'", TextView.class);
        this.weixinView = weixinView1;
        weixinView1.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        View qqView1 = Utils.findRequiredView(source, R.id.qqTextView, "field 'qqTextView' and method 'OnClick'");
        target.qqTextView = Utils.castView(qqView1, R.id.qqTextView, "field 'qqTextView'", TextView.class);
        this.qqView = qqView1;
        qqView1.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a second call throws instead of touching
        // cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.weiboTextView = null;
        target.doubanTextView = null;
        target.weixinTextView = null;
        target.qqTextView = null;
        // Removing the listeners stops the views from holding the anonymous classes, which capture
        // target.
        this.weiboView.setOnClickListener((View.OnClickListener) null);
        this.weiboView = null;
        this.doubanView.setOnClickListener((View.OnClickListener) null);
        this.doubanView = null;
        this.weixinView.setOnClickListener((View.OnClickListener) null);
        this.weixinView = null;
        this.qqView.setOnClickListener((View.OnClickListener) null);
        this.qqView = null;
        this.target = null;
    }
}
