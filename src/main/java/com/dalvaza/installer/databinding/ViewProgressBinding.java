/*
 * Wraps a ConstraintLayout root and holds no descendant references; bind only checks and casts the
 * given view.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewProgressBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private ViewProgressBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewProgressBinding bind(@NonNull View rootView) {
        // The @NonNull annotation is not enforced at runtime, so a null root is rejected here
        // explicitly, before the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ViewProgressBinding((ConstraintLayout) rootView);
    }
}
