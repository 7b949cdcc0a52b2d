/*
 * Binds a small ConstraintLayout showing a divider and three text views for grid connection type,
 * status and details. Only bind is provided; it looks up the four children in declaration order
 * and throws a NullPointerException with the resource name of the first one missing.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutGridConnectionTypeDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any widget class with this id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatTextView tvGridConnectionDetails;

  @NonNull
  public final AppCompatTextView tvGridConnectionStatus;

  @NonNull
  public final AppCompatTextView tvGridConnectionType;

  private LayoutGridConnectionTypeDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider, @NonNull AppCompatTextView tvGridConnectionDetails,
      @NonNull AppCompatTextView tvGridConnectionStatus,
      @NonNull AppCompatTextView tvGridConnectionType) {
    this.rootView = rootView;
    this.divider = divider;
    this.tvGridConnectionDetails = tvGridConnectionDetails;
    this.tvGridConnectionStatus = tvGridConnectionStatus;
    this.tvGridConnectionType = tvGridConnectionType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGridConnectionTypeDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Each null check breaks here with id still holding the failed lookup's id. If all four
    // lookups succeed, the method returns inside the block and the throw is never reached.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.tvGridConnectionDetails;
      AppCompatTextView tvGridConnectionDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvGridConnectionDetails == null) {
        break missingId;
      }

      id = R.id.tvGridConnectionStatus;
      AppCompatTextView tvGridConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvGridConnectionStatus == null) {
        break missingId;
      }

      id = R.id.tvGridConnectionType;
      AppCompatTextView tvGridConnectionType = ViewBindings.findChildViewById(rootView, id);
      if (tvGridConnectionType == null) {
        break missingId;
      }

      // This cast is the only check on the root's type, so a root that is not a ConstraintLayout
      // fails here with ClassCastException after all children were found.
      return new LayoutGridConnectionTypeDetailsBinding((ConstraintLayout) rootView, divider,
          tvGridConnectionDetails, tvGridConnectionStatus, tvGridConnectionType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
