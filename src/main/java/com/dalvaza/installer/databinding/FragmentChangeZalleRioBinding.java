/*
 * Holds typed references to the child views of one inflated screen layout, so callers reach each
 * child through a field instead of looking it up by id. inflate creates the view tree and hands it
 * to bind. bind finds every required child, wraps two included sub-layouts in their own bindings,
 * and either builds the instance or throws, naming the first id it could not find. All fields are
 * final and set once in the private constructor, so an instance stays tied to the tree it was
 * bound to.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ClearEditText;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentChangeZalleRioBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cvSearch;

  @NonNull
  public final View divider3;

  @NonNull
  public final ClearEditText etSearch;

  @NonNull
  public final ItemShimmerZalleRioLoadingBinding itemShimmerZalleRioLoading;

  @NonNull
  public final ImageView ivMoreOptions;

  @NonNull
  public final LayoutDoneCancelBinding layoutDoneCancel;

  @NonNull
  public final RecyclerView rvZalleRio;

  @NonNull
  public final EnToolbar tbZalleRio;

  @NonNull
  public final TextView tvFilterSort;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final TextView tvNoGridProfiles;

  @NonNull
  public final TextView tvProfileCount;

  @NonNull
  public final TextView tvProfileName;

  /**
   * Only bind calls this, after checking each view for null. The argument order must match that
   * call, since several parameters share the TextView type and a swap would still compile.
   */
  private FragmentChangeZalleRioBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvSearch, @NonNull View divider3, @NonNull ClearEditText etSearch,
      @NonNull ItemShimmerZalleRioLoadingBinding itemShimmerZalleRioLoading,
      @NonNull ImageView ivMoreOptions, @NonNull LayoutDoneCancelBinding layoutDoneCancel,
      @NonNull RecyclerView rvZalleRio, @NonNull EnToolbar tbZalleRio,
      @NonNull TextView tvFilterSort, @NonNull TextView tvLabel, @NonNull TextView tvNoGridProfiles,
      @NonNull TextView tvProfileCount, @NonNull TextView tvProfileName) {
    this.rootView = rootView;
    this.cvSearch = cvSearch;
    this.divider3 = divider3;
    this.etSearch = etSearch;
    this.itemShimmerZalleRioLoading = itemShimmerZalleRioLoading;
    this.ivMoreOptions = ivMoreOptions;
    this.layoutDoneCancel = layoutDoneCancel;
    this.rvZalleRio = rvZalleRio;
    this.tbZalleRio = tbZalleRio;
    this.tvFilterSort = tvFilterSort;
    this.tvLabel = tvLabel;
    this.tvNoGridProfiles = tvNoGridProfiles;
    this.tvProfileCount = tvProfileCount;
    this.tvProfileName = tvProfileName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object that bind received as its root and cast to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentChangeZalleRioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root. Attaching is left to the
    // addView below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_change_grid_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChangeZalleRioBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes the id before its lookup. When a lookup returns null and breaks out of this
    // labelled block, id still holds the missing view's id for the code after the block to report.
    // Only the first missing view in this order is reported.
    missingId: {
      id = R.id.cvSearch;
      CardView cvSearch = ViewBindings.findChildViewById(rootView, id);
      if (cvSearch == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.etSearch;
      ClearEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.itemShimmerZalleRioLoading;
      View itemShimmerZalleRioLoading = ViewBindings.findChildViewById(rootView, id);
      if (itemShimmerZalleRioLoading == null) {
        break missingId;
      }
      // The included layout is found as a plain View and then wrapped by its own binding class,
      // which exposes its children. The same pattern is used for layoutDoneCancel below.
      ItemShimmerZalleRioLoadingBinding binditemShimmerZalleRioLoading = ItemShimmerZalleRioLoadingBinding.bind(itemShimmerZalleRioLoading);

      id = R.id.ivMoreOptions;
      ImageView ivMoreOptions = ViewBindings.findChildViewById(rootView, id);
      if (ivMoreOptions == null) {
        break missingId;
      }

      id = R.id.layoutDoneCancel;
      View layoutDoneCancel = ViewBindings.findChildViewById(rootView, id);
      if (layoutDoneCancel == null) {
        break missingId;
      }
      LayoutDoneCancelBinding binddlayoutDoneCancel = LayoutDoneCancelBinding.bind(layoutDoneCancel);

      id = R.id.rvZalleRio;
      RecyclerView rvZalleRio = ViewBindings.findChildViewById(rootView, id);
      if (rvZalleRio == null) {
        break missingId;
      }

      id = R.id.tbZalleRio;
      EnToolbar tbZalleRio = ViewBindings.findChildViewById(rootView, id);
      if (tbZalleRio == null) {
        break missingId;
      }

      id = R.id.tvFilterSort;
      TextView tvFilterSort = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterSort == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      id = R.id.tvNoGridProfiles;
      TextView tvNoGridProfiles = ViewBindings.findChildViewById(rootView, id);
      if (tvNoGridProfiles == null) {
        break missingId;
      }

      id = R.id.tvProfileCount;
      TextView tvProfileCount = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileCount == null) {
        break missingId;
      }

      id = R.id.tvProfileName;
      TextView tvProfileName = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileName == null) {
        break missingId;
      }

      // This is reached only when all thirteen lookups succeeded. The cast throws
      // ClassCastException if the layout's root is some other type.
      return new FragmentChangeZalleRioBinding((ConstraintLayout) rootView, cvSearch, divider3,
          etSearch, binditemShimmerZalleRioLoading, ivMoreOptions, binddlayoutDoneCancel,
          rvZalleRio, tbZalleRio, tvFilterSort, tvLabel, tvNoGridProfiles, tvProfileCount,
          tvProfileName);
    }
    // Turns the id left by the failed step into its full resource name, of the form
    // package:id/tvLabel when that view is absent, so the exception message says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
