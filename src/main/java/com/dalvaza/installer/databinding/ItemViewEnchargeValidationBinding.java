/*
 * Holds typed references to the views of the item_view_encharge_validation layout: a
 * ConstraintLayout root with three text views, a status icon and six divider views. inflate builds
 * the view tree from the layout resource, adds it to a parent if asked, and hands it to bind. bind
 * looks up each child by resource id and fails on the first one not found. Callers read the public
 * fields once either factory returns, and getRoot gives back the root that bind received.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

/**
 * The constructor is private, so instances come only from the static factories, and every field is
 * final and set once.
 */
public final class ItemViewEnchargeValidationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomViewDivider;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final AppCompatTextView tvPhaseDetected;

  @NonNull
  public final AppCompatTextView tvPhaseSelected;

  @NonNull
  public final AppCompatTextView tvSerialNumber;

  @NonNull
  public final View viewDivider0;

  @NonNull
  public final View viewDivider1;

  @NonNull
  public final View viewDivider2;

  @NonNull
  public final View viewDivider3;

  @NonNull
  public final View viewDivider4;

  private ItemViewEnchargeValidationBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomViewDivider, @NonNull ImageView statusIcon,
      @NonNull AppCompatTextView tvPhaseDetected, @NonNull AppCompatTextView tvPhaseSelected,
      @NonNull AppCompatTextView tvSerialNumber, @NonNull View viewDivider0,
      @NonNull View viewDivider1, @NonNull View viewDivider2, @NonNull View viewDivider3,
      @NonNull View viewDivider4) {
    this.rootView = rootView;
    this.bottomViewDivider = bottomViewDivider;
    this.statusIcon = statusIcon;
    this.tvPhaseDetected = tvPhaseDetected;
    this.tvPhaseSelected = tvPhaseSelected;
    this.tvSerialNumber = tvSerialNumber;
    this.viewDivider0 = viewDivider0;
    this.viewDivider1 = viewDivider1;
    this.viewDivider2 = viewDivider2;
    this.viewDivider3 = viewDivider3;
    this.viewDivider4 = viewDivider4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewEnchargeValidationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the item root rather than the parent, which is the view
    // bind must search and cast; the parent still supplies layout parameters. When attachToParent
    // is true, parent must be non-null because addView is called on it directly.
    View root = inflater.inflate(R.layout.item_view_encharge_validation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewEnchargeValidationBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    // Each lookup sets id before searching, so when a break leaves the block, id names the first
    // view that was not found. Example: if bottom_view_divider is present but status_icon is not,
    // id is R.id.status_icon at the break and the remaining eight lookups are skipped.
    missingId: {
      id = R.id.bottom_view_divider;
      View bottomViewDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomViewDivider == null) {
        break missingId;
      }

      id = R.id.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.tv_phase_detected;
      AppCompatTextView tvPhaseDetected = ViewBindings.findChildViewById(rootView, id);
      if (tvPhaseDetected == null) {
        break missingId;
      }

      id = R.id.tv_phase_selected;
      AppCompatTextView tvPhaseSelected = ViewBindings.findChildViewById(rootView, id);
      if (tvPhaseSelected == null) {
        break missingId;
      }

      id = R.id.tv_serial_number;
      AppCompatTextView tvSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNumber == null) {
        break missingId;
      }

      id = R.id.view_divider0;
      View viewDivider0 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider0 == null) {
        break missingId;
      }

      id = R.id.view_divider1;
      View viewDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider1 == null) {
        break missingId;
      }

      id = R.id.view_divider2;
      View viewDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider2 == null) {
        break missingId;
      }

      id = R.id.view_divider3;
      View viewDivider3 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider3 == null) {
        break missingId;
      }

      id = R.id.view_divider4;
      View viewDivider4 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider4 == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed; the cast throws ClassCastException if the given
      // root is not a ConstraintLayout.
      return new ItemViewEnchargeValidationBinding((ConstraintLayout) rootView, bottomViewDivider,
          statusIcon, tvPhaseDetected, tvPhaseSelected, tvSerialNumber, viewDivider0, viewDivider1,
          viewDivider2, viewDivider3, viewDivider4);
    }
    // getResourceName turns the integer id into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as an exception rather than left as null, so no binding is ever
    // built with an absent field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
