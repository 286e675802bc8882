/*
 * Binds MineBzjActivity's jrv field: the constructor finds R.id.jrv in the source view and stores
 * it on the target. unbind sets that field and the held target to null, and a second unbind throws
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

public class MineBzjActivity_ViewBinding<T extends MineBzjActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MineBzjActivity_ViewBinding(T target, View source) {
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
