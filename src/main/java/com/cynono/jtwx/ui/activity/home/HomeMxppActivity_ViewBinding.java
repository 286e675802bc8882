/*
 * ButterKnife-style view binding for HomeMxppActivity. The constructor looks up R.id.jrv in the
 * given root view, checks that it is a JRecyclerView, and stores it in the target's jrv field.
 * unbind() clears that field and drops the target, so a second call throws IllegalStateException.
 */
package com.cynono.jtwx.ui.activity.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.cynono.jtwx.R;

public class HomeMxppActivity_ViewBinding<T extends HomeMxppActivity> implements Unbinder {
    protected T target;

    @UiThread
    public HomeMxppActivity_ViewBinding(T target, View source) {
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
