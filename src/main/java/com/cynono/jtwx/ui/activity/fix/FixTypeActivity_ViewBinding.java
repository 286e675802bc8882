/*
 * Connects FixTypeActivity's two JRecyclerView fields to the jrv_left and jrv_right views under
 * the given root, and clears them on unbind.
 */
package com.cynono.jtwx.ui.activity.fix;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.cynono.jtwx.R;

public class FixTypeActivity_ViewBinding<T extends FixTypeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FixTypeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the layout or the view has another
    // type.
    target.jrvLeft = Utils.findRequiredViewAsType(source, R.id.jrv_left, "field 'jrvLeft'", JRecyclerView.class);
    target.jrvRight = Utils.findRequiredViewAsType(source, R.id.jrv_right, "field 'jrvRight'", JRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.jrvLeft = null;
    target.jrvRight = null;

    this.target = null;
  }
}
