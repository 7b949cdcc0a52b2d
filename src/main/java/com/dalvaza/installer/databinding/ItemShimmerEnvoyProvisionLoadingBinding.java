/*
 * Binds another shimmer loading placeholder: the root ConstraintLayout is exposed as shimmerRoot,
 * and the only looked-up child is the ShimmerFrameLayout shimmerViewContainer. bind works on a
 * view inflated elsewhere and fails fast with an exception when the container id is not under the
 * root.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.facebook.shimmer.ShimmerFrameLayout;

public final class ItemShimmerEnvoyProvisionLoadingBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout shimmerRoot;

    @NonNull
    public final ShimmerFrameLayout shimmerViewContainer;

    private ItemShimmerEnvoyProvisionLoadingBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout shimmerRoot,
            @NonNull ShimmerFrameLayout shimmerViewContainer) {
        this.rootView = rootView;
        this.shimmerRoot = shimmerRoot;
        this.shimmerViewContainer = shimmerViewContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemShimmerEnvoyProvisionLoadingBinding bind(@NonNull View rootView) {
        // Casting first means a root of the wrong type throws ClassCastException even if the
        // container exists.
        ConstraintLayout shimmerRoot = (ConstraintLayout) rootView;

        int id = R.id.shimmerViewContainer;
        ShimmerFrameLayout shimmerViewContainer = ViewBindings.findChildViewById(rootView, id);
        // Without this check, the constructor would receive null despite its @NonNull parameter.
        if (shimmerViewContainer == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // getRoot and shimmerRoot return the same view.
        return new ItemShimmerEnvoyProvisionLoadingBinding((ConstraintLayout) rootView, shimmerRoot,
                shimmerViewContainer);
    }
}
