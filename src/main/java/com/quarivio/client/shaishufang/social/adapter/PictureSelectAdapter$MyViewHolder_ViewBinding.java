/*
 * Binds the three image views of one picture tile onto a PictureSelectAdapter.MyViewHolder and
 * nulls them on unbind: the picture, its check mark and the selected cover. Each id must be found
 * as an ImageView, or construction fails.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class PictureSelectAdapter$MyViewHolder_ViewBinding<T extends PictureSelectAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public PictureSelectAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.pictureImageView = Utils.findRequiredViewAsType(source, R.id.pictureImageView, "field 'pictureImageView'", ImageView.class);
    target.checkImageView = Utils.findRequiredViewAsType(source, R.id.checkImageView, "field 'checkImageView'", ImageView.class);
    target.selectedCoverImageView = Utils.findRequiredViewAsType(source, R.id.selectedCoverImageView, "field 'selectedCoverImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target marks an instance that is already unbound, so unbind may be called only once
    // per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pictureImageView = null;
    target.checkImageView = null;
    target.selectedCoverImageView = null;

    this.target = null;
  }
}
