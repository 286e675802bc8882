/*
 * Generated-style binding for MineTgActivity. The constructor finds the required JRecyclerView
 * with id jrv inside source and stores it in the target's jrv field. unbind clears that field and
 * drops the target reference.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.cynono.jtwx.R;

public class MineTgActivity_ViewBinding<T extends MineTgActivity> implements Unbinder {
    protected T target;

    @UiThread
    public MineTgActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.jrv = Utils.findRequiredViewAsType(source, R.id.jrv, "field 'jrv'", JRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Because target is nulled at the end, a second unbind call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.jrv = null;

        this.target = null;
    }
}
