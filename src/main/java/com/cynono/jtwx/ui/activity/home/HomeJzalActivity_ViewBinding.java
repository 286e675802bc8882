/*
 * Binds and clears HomeJzalActivity's jrv field. The constructor looks up R.id.jrv in the source
 * view and fails if it is missing or not a JRecyclerView. unbind nulls the field and throws if it
 * is called a second time.
 */
package com.cynono.jtwx.ui.activity.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.cynono.jtwx.R;

public class HomeJzalActivity_ViewBinding<T extends HomeJzalActivity> implements Unbinder {
    protected T target;

    @UiThread
    public HomeJzalActivity_ViewBinding(T target, View source) {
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
