/*
 * Binds one row layout made of a checkbox, an image, a divider and an expand icon under a
 * ConstraintLayout root. inflate builds the row from its layout resource and hands it to bind.
 * bind finds the four children by id and builds the holder. Row containers that already hold an
 * inflated view can call bind on it directly instead.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutConsumptionMeterForRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The checkbox view only. Its checked state lives in the widget, and no state is copied into
   * this holder.
   */
  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final ImageView consumptionCTImage;

  /**
   * Typed as plain View, so any widget may back the divider id.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView expandIcon;

  private LayoutConsumptionMeterForRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox checkBox, @NonNull ImageView consumptionCTImage,
      @NonNull View divider, @NonNull ImageView expandIcon) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.consumptionCTImage = consumptionCTImage;
    this.divider = divider;
    this.expandIcon = expandIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passing parent with attachToRoot false lets the inflater size the row with the parent's layout
   * params without attaching it. When attachToParent is true, parent must be non-null, because
   * addView is called on it.
   */
  @NonNull
  public static LayoutConsumptionMeterForRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_consumption_meter_for_row, parent, false);
    if (attachToParent) {
      // Adding the view after inflation keeps root as the inflated row itself. Inflating with
      // attachToRoot true would have returned the parent instead.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutConsumptionMeterForRowBinding bind(@NonNull View rootView) {
    // Tracks the id being searched. After an early exit it names the first absent child, for
    // example expandIcon if only that view is missing.
    int id;
    missingId: {
      id = R.id.checkBox;
      AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.consumptionCTImage;
      ImageView consumptionCTImage = ViewBindings.findChildViewById(rootView, id);
      if (consumptionCTImage == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.expandIcon;
      ImageView expandIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandIcon == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. Otherwise this cast throws after all four lookups
      // have succeeded.
      return new LayoutConsumptionMeterForRowBinding((ConstraintLayout) rootView, checkBox,
          consumptionCTImage, divider, expandIcon);
    }
    // Runs only when a lookup returned null. The exception text ends with the resource name of the
    // missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
