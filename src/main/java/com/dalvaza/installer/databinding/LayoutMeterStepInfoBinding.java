/*
 * Wraps an already-inflated step info view and exposes its three text views and an inner container
 * as typed fields. The static bind method looks up each child id in order and builds the binding
 * only if all four exist; otherwise it throws naming the first missing id.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutMeterStepInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvBottomMessage;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvNavigate;

  /**
   * A ConstraintLayout child separate from the root, looked up by its own id; the root itself is
   * never matched, as findChildViewById searches only descendants.
   */
  @NonNull
  public final ConstraintLayout viewInfo;

  private LayoutMeterStepInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvBottomMessage, @NonNull TextView tvMessage, @NonNull TextView tvNavigate,
      @NonNull ConstraintLayout viewInfo) {
    this.rootView = rootView;
    this.tvBottomMessage = tvBottomMessage;
    this.tvMessage = tvMessage;
    this.tvNavigate = tvNavigate;
    this.viewInfo = viewInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMeterStepInfoBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Labeled block: any failed lookup breaks out with id still set, skipping the return and
    // reaching the throw below.
    missingId: {
      id = R.id.tvBottomMessage;
      TextView tvBottomMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomMessage == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvNavigate;
      TextView tvNavigate = ViewBindings.findChildViewById(rootView, id);
      if (tvNavigate == null) {
        break missingId;
      }

      id = R.id.viewInfo;
      ConstraintLayout viewInfo = ViewBindings.findChildViewById(rootView, id);
      if (viewInfo == null) {
        break missingId;
      }

      // Reached only when all four children were found; the cast throws ClassCastException if the
      // passed root is not a ConstraintLayout.
      return new LayoutMeterStepInfoBinding((ConstraintLayout) rootView, tvBottomMessage, tvMessage,
          tvNavigate, viewInfo);
    }
    // Converts the first missing id into its resource name, for example one ending in
    // :id/tvNavigate, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
