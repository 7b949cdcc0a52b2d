/*
 * Binds one step row of the range test process. Given that row's root view, bind finds the four
 * child views by ID in a fixed order and wraps them, together with the ConstraintLayout root, for
 * typed access. The first missing ID aborts with a NullPointerException that names it. Instances
 * come only from bind because the constructor is private.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutRangeTestProcessItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView dashedLine;

  @NonNull
  public final AppCompatImageView ivStepArrow;

  /**
   * Typed as a plain View, so TextView methods on it need a cast.
   */
  @NonNull
  public final View tvStep;

  @NonNull
  public final AppCompatTextView tvStepText;

  private LayoutRangeTestProcessItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView dashedLine, @NonNull AppCompatImageView ivStepArrow,
      @NonNull View tvStep, @NonNull AppCompatTextView tvStepText) {
    this.rootView = rootView;
    this.dashedLine = dashedLine;
    this.ivStepArrow = ivStepArrow;
    this.tvStep = tvStep;
    this.tvStepText = tvStepText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRangeTestProcessItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      id = R.id.dashedLine;
      AppCompatImageView dashedLine = ViewBindings.findChildViewById(rootView, id);
      if (dashedLine == null) {
        break missingId;
      }

      id = R.id.ivStepArrow;
      AppCompatImageView ivStepArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivStepArrow == null) {
        break missingId;
      }

      id = R.id.tvStep;
      View tvStep = ViewBindings.findChildViewById(rootView, id);
      if (tvStep == null) {
        break missingId;
      }

      id = R.id.tvStepText;
      AppCompatTextView tvStepText = ViewBindings.findChildViewById(rootView, id);
      if (tvStepText == null) {
        break missingId;
      }

      // The root cast happens only after all four lookups succeed; a root of another class throws
      // ClassCastException here.
      return new LayoutRangeTestProcessItemBinding((ConstraintLayout) rootView, dashedLine,
          ivStepArrow, tvStep, tvStepText);
    }
    // If ivStepArrow is missing, id still holds R.id.ivStepArrow, so the message names that view
    // and tvStep is never looked up.
    String missingId =
        rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
