/*
 * Binds the range test result strength layout, keeping a StateIndicatorView and a details text
 * view under a ConstraintLayout root. The inflate overloads inflate the layout, optionally attach
 * it, then call bind. bind checks both ids in order and throws naming the first missing one, so
 * every binding it returns holds both views.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.StateIndicatorView;

public final class LayoutRangeTestResultStrengthBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final StateIndicatorView stateIndicatorView;

  @NonNull
  public final AppCompatTextView tvDetails;

  private LayoutRangeTestResultStrengthBinding(@NonNull ConstraintLayout rootView,
      @NonNull StateIndicatorView stateIndicatorView, @NonNull AppCompatTextView tvDetails) {
    this.rootView = rootView;
    this.stateIndicatorView = stateIndicatorView;
    this.tvDetails = tvDetails;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRangeTestResultStrengthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRangeTestResultStrengthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_range_test_result_strength, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRangeTestResultStrengthBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names it.
    int id;
    missingId: {
      // The id searched is R.id.state_indicator_view, though the field is stateIndicatorView, so a
      // failure message shows the snake_case name. The indicator is checked first, so if both
      // views are absent only state_indicator_view is reported.
      id = R.id.state_indicator_view;
      StateIndicatorView stateIndicatorView = ViewBindings.findChildViewById(rootView, R.id.state_indicator_view);
      if (stateIndicatorView == null) {
        break missingId;
      }

      id = R.id.tvDetails;
      AppCompatTextView tvDetails = ViewBindings.findChildViewById(rootView, R.id.tvDetails);
      if (tvDetails == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after both lookups succeed; any other root
      // type throws ClassCastException.
      return new LayoutRangeTestResultStrengthBinding((ConstraintLayout) rootView,
          stateIndicatorView, tvDetails);
    }
    // Looks up the resource name of the id left by the break, so the message names the first view
    // not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
