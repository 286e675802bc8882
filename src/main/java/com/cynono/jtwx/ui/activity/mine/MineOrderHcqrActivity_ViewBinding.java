/*
 * Binds and releases MineOrderHcqrActivity's jrv field. The constructor finds R.id.jrv in the
 * source view and stores it, failing if the view is missing or of the wrong type. unbind clears
 * the field and drops the target.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.cynono.jtwx.R;

public class MineOrderHcqrActivity_ViewBinding<T extends MineOrderHcqrActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MineOrderHcqrActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.jrv = Utils.findRequiredViewAsType(source, R.id.jrv, "field 'jrv'", JRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.jrv = null;

    this.target = null;
  }
}
