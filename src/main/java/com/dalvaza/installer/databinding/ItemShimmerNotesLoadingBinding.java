/*
 * Wraps an inflated shimmer placeholder whose root ConstraintLayout is also exposed as
 * shimmerLoading, plus the ShimmerFrameLayout found inside it. Only bind is offered, so callers
 * inflate the layout themselves, pass its root, and then use the public final fields. The binding
 * keeps no other state.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.facebook.shimmer.ShimmerFrameLayout;

public final class ItemShimmerNotesLoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout shimmerLoading;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  private ItemShimmerNotesLoadingBinding(@NonNull ConstraintLayout rootView,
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
  public static ItemShimmerNotesLoadingBinding bind(@NonNull View rootView) {
    // The root also serves as shimmerLoading. A root that is not a ConstraintLayout therefore
    // fails here with a ClassCastException, before the child lookup runs.
    ConstraintLayout shimmerLoading = (ConstraintLayout) rootView;

    ShimmerFrameLayout shimmerViewContainer = ViewBindings.findChildViewById(rootView, R.id.shimmerViewContainer);
    if (shimmerViewContainer == null) {
      String missingId = rootView.getResources().getResourceName(R.id.shimmerViewContainer);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ItemShimmerNotesLoadingBinding((ConstraintLayout) rootView, shimmerLoading,
        shimmerViewContainer);
  }
}
