/*
 * Finds the cover image, name text and root LinearLayout of one study item and stores them on a
 * StudyAdapter.MyViewHolder. unbind nulls all three and then its own target. Construction fails if
 * any id is missing or has the wrong type, and calling unbind twice throws.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class StudyAdapter$MyViewHolder_ViewBinding<T extends StudyAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public StudyAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.studyImageView = Utils.findRequiredViewAsType(source, R.id.studyImageView, "field 'studyImageView'", ImageView.class);
    target.studyNameTextView = Utils.findRequiredViewAsType(source, R.id.studyNameTextView, "field 'studyNameTextView'", TextView.class);
    // rootView is cast to LinearLayout to match the holder's field, which carries the item click.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.studyImageView = null;
    target.studyNameTextView = null;
    target.rootView = null;

    this.target = null;
  }
}
