/*
 * Holds an inflated shimmer loading layout whose root ConstraintLayout doubles as the
 * shimmerLoading field, together with the ShimmerFrameLayout child. bind is the only way in: the
 * caller inflates the layout and passes its root, and the resulting object just holds the two
 * references.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.facebook.shimmer.ShimmerFrameLayout;

public final class ItemShimmerZalleRioLoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout shimmerLoading;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  private ItemShimmerZalleRioLoadingBinding(@NonNull ConstraintLayout rootView,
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
  public static ItemShimmerZalleRioLoadingBinding bind(@NonNull View rootView) {
    // No lookup is done for shimmerLoading because it is the root itself. A root of another type
    // throws ClassCastException here rather than reaching the missing-ID check.
    ConstraintLayout shimmerLoading = (ConstraintLayout) rootView;

    ShimmerFrameLayout shimmerViewContainer = ViewBindings.findChildViewById(rootView, R.id.shimmerViewContainer);
    if (shimmerViewContainer == null) {
      String missingId = rootView.getResources().getResourceName(R.id.shimmerViewContainer);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ItemShimmerZalleRioLoadingBinding((ConstraintLayout) rootView, shimmerLoading,
        shimmerViewContainer);
  }
}
