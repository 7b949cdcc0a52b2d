/*
 * Binds a small row layout holding a text view and two plain views, and can also inflate that
 * layout itself. inflate always inflates without attaching, optionally adds the root to the parent
 * afterwards, and then hands the root to bind. bind checks tvText, view3 and viewDivider in order
 * and throws naming the first id not found.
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

public final class LayoutSuccessErrorPointsWithIconBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvText;

  /**
   * view3 and viewDivider are typed as plain View, so any view class under those ids is accepted
   * without a cast failure.
   */
  @NonNull
  public final View view3;

  @NonNull
  public final View viewDivider;

  private LayoutSuccessErrorPointsWithIconBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvText, @NonNull View view3, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.tvText = tvText;
    this.view3 = view3;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSuccessErrorPointsWithIconBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      id = R.id.tvText;
      AppCompatTextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      id = R.id.viewDivider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      return new LayoutSuccessErrorPointsWithIconBinding((ConstraintLayout) rootView, tvText,
          view3, viewDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LayoutSuccessErrorPointsWithIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false still lets the parent supply layout params for the root, while
    // leaving the add to the step below.
    View root = inflater.inflate(R.layout.layout_success_error_points_with_icon, parent, false);
    // When attachToParent is true, parent must be non-null despite the Nullable annotation, or
    // addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the add, so a missing child throws with the root already attached to the
    // parent.
    return bind(root);
  }
}
