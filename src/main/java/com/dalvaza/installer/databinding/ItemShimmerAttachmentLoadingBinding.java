/*
 * Binds a shimmer loading placeholder whose root ConstraintLayout is exposed as shimmerLoading and
 * whose single required child is the ShimmerFrameLayout shimmerViewContainer. bind takes a root
 * inflated elsewhere; with only one lookup, it checks the result directly instead of using a
 * labeled block.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.facebook.shimmer.ShimmerFrameLayout;

public final class ItemShimmerAttachmentLoadingBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Same view as rootView.
     */
    @NonNull
    public final ConstraintLayout shimmerLoading;

    @NonNull
    public final ShimmerFrameLayout shimmerViewContainer;

    private ItemShimmerAttachmentLoadingBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout shimmerLoading,
            @NonNull ShimmerFrameLayout shimmerViewContainer) {
        this.rootView = rootView;
        this.shimmerLoading = shimmerLoading;
        this.shimmerViewContainer = shimmerViewContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemShimmerAttachmentLoadingBinding bind(@NonNull View rootView) {
        // A root that is not a ConstraintLayout throws ClassCastException before any lookup.
        ConstraintLayout shimmerLoading = (ConstraintLayout) rootView;

        int id = R.id.shimmerViewContainer;
        ShimmerFrameLayout shimmerViewContainer = ViewBindings.findChildViewById(rootView, id);
        if (shimmerViewContainer == null) {
            // Converts the id to its resource name so the exception identifies the absent
            // container.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // rootView is passed twice: once as the root for getRoot and once as shimmerLoading.
        return new ItemShimmerAttachmentLoadingBinding((ConstraintLayout) rootView, shimmerLoading,
                shimmerViewContainer);
    }
}
