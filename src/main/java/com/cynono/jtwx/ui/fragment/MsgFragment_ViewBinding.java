/*
 * Binds the required jrv view from the inflated layout into MsgFragment and clears it again on
 * unbind.
 */
package com.cynono.jtwx.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.cynono.jtwx.R;

public class MsgFragment_ViewBinding<T extends MsgFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MsgFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.jrv = Utils.findRequiredViewAsType(source, R.id.jrv, "field 'jrv'", JRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.jrv = null;

    this.target = null;
  }
}
