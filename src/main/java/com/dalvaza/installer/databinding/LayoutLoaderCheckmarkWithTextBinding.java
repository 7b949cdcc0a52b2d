/*
 * Wraps a layout that is already inflated and has a ConstraintLayout root, holding direct
 * references to its spinner, text and image children so callers skip repeated id lookups. Only
 * bind is offered, so the caller inflates the layout elsewhere and passes in its root. bind looks
 * up the three children in a fixed order and either builds the instance or throws.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.compose.interop.EnSpinnerInteropView;

public final class LayoutLoaderCheckmarkWithTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EnSpinnerInteropView enSpinner;

  @NonNull
  public final AppCompatTextView tvText;

  @NonNull
  public final View viewImage;

  /**
   * Private, so instances come only from bind, which has already checked that every field is
   * non-null.
   */
  private LayoutLoaderCheckmarkWithTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull EnSpinnerInteropView enSpinner, @NonNull AppCompatTextView tvText,
      @NonNull View viewImage) {
    this.rootView = rootView;
    this.enSpinner = enSpinner;
    this.tvText = tvText;
    this.viewImage = viewImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoaderCheckmarkWithTextBinding bind(@NonNull View rootView) {
    // On the first required view that is not found, leave the block and report its id.
    int id;
    missingId: {
      id = R.id.enSpinner;
      EnSpinnerInteropView enSpinner = ViewBindings.findChildViewById(rootView, id);
      if (enSpinner == null) {
        break missingId;
      }

      id = R.id.tvText;
      AppCompatTextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.viewImage;
      View viewImage = ViewBindings.findChildViewById(rootView, id);
      if (viewImage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a ConstraintLayout, even
      // when all three children were found.
      return new LayoutLoaderCheckmarkWithTextBinding((ConstraintLayout) rootView, enSpinner, tvText,
          viewImage);
    }
    // id still holds the last id tried, so if tvText was the missing view the message names the
    // tvText resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
