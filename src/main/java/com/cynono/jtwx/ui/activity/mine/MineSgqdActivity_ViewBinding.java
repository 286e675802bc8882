/*
 * Connects MineSgqdActivity's jrv field to the JRecyclerView with id jrv inside the given root
 * view. unbind clears that field and the target, so a second unbind finds target null and throws
 * IllegalStateException.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.cynono.jtwx.R;

public class MineSgqdActivity_ViewBinding<T extends MineSgqdActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MineSgqdActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.jrv = Utils.findRequiredViewAsType(source, R.id.jrv, "field 'jrv'", JRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.jrv = null;

    this.target = null;
  }
}
