/*
 * Binds MineZjlsTcjlFragment's two required views: rvType for the chip row and jrv for the record
 * list, both looked up in source by the constructor. unbind nulls both fields and drops the
 * target. Calling unbind again after that throws IllegalStateException.
 */
package com.cynono.jtwx.ui.fragment.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.cynono.jtwx.R;

public class MineZjlsTcjlFragment_ViewBinding<T extends MineZjlsTcjlFragment> implements Unbinder {
    protected T target;

    @UiThread
    public MineZjlsTcjlFragment_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing from the layout or the view is not of
        // the given class.
        target.rvType = Utils.findRequiredViewAsType(source, R.id.rv_type, "field 'rvType'", RecyclerView.class);
        target.jrv = Utils.findRequiredViewAsType(source, R.id.jrv, "field 'jrv'", JRecyclerView.class);
    }

    @Override
    @CallSuper public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.rvType = null;
        target.jrv = null;

        this.target = null;
    }
}
