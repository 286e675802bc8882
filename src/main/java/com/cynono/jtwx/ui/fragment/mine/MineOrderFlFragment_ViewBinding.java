/*
 * Binds MineOrderFlFragment's view fields. The constructor looks up the required jrv view in
 * source and assigns it to the target; unbind nulls it and drops the target. A second unbind
 * throws IllegalStateException because the target is already gone.
 */
package com.cynono.jtwx.ui.fragment.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.cynono.jtwx.R;

public class MineOrderFlFragment_ViewBinding<T extends MineOrderFlFragment> implements Unbinder {
    protected T target;

    @UiThread
    public MineOrderFlFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.jrv = Utils.findRequiredViewAsType(source, R.id.jrv, "field 'jrv'", JRecyclerView.class);
    }

    @Override
    @CallSuper public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.jrv = null;

        this.target = null;
    }
}
