/*
 * Binds the device n-array row: an arrow image, two divider views, a state LinearLayout and two
 * text views beneath a ConstraintLayout root. The root is exposed twice, through getRoot and as
 * statusContainer, because bind assigns the root view itself to that field instead of searching
 * for a child. inflate and bind follow the usual flow: inflate detached, optionally attach, then
 * resolve the children and throw naming the first missing ID.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ItemViewDeviceNArrayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrow;

  /**
   * This field is declared as plain View, so any view type carrying R.id.divider satisfies the
   * lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout llDeviceStateView;

  /**
   * This is the same object as rootView; it is never looked up as a child.
   */
  @NonNull
  public final ConstraintLayout statusContainer;

  @NonNull
  public final View topDividerView;

  @NonNull
  public final TextView tvConfig;

  @NonNull
  public final TextView tvInfo;

  private ItemViewDeviceNArrayBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView arrow, @NonNull View divider,
      @NonNull LinearLayout llDeviceStateView, @NonNull ConstraintLayout statusContainer,
      @NonNull View topDividerView, @NonNull TextView tvConfig, @NonNull TextView tvInfo) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.divider = divider;
    this.llDeviceStateView = llDeviceStateView;
    this.statusContainer = statusContainer;
    this.topDividerView = topDividerView;
    this.tvConfig = tvConfig;
    this.tvInfo = tvInfo;
  }

  @NonNull
  public static ItemViewDeviceNArrayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated detached and added only when attachToParent is true, so the binding's
    // root is this row and not the parent.
    View root = inflater.inflate(R.layout.item_view_device_n_array, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }


  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewDeviceNArrayBinding bind(@NonNull View view) {
    int id;
    missingId: {
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(view, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(view, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ll_device_state_view;
      LinearLayout llDeviceStateView = ViewBindings.findChildViewById(view, id);
      if (llDeviceStateView == null) {
        break missingId;
      }

      // There is no lookup and no id update here, because statusContainer is the root itself. If
      // top_divider_view is then missing, the error names top_divider_view. A root that is not a
      // ConstraintLayout throws ClassCastException at this point, after the first three lookups
      // have succeeded.
      ConstraintLayout statusContainer = (ConstraintLayout) view;

      id = R.id.top_divider_view;
      View topDividerView = ViewBindings.findChildViewById(view, id);
      if (topDividerView == null) {
        break missingId;
      }

      id = R.id.tvConfig;
      TextView tvConfig = ViewBindings.findChildViewById(view, id);
      if (tvConfig == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(view, id);
      if (tvInfo == null) {
        break missingId;
      }

      return new ItemViewDeviceNArrayBinding((ConstraintLayout) view, arrow,
          divider, llDeviceStateView, statusContainer, topDividerView, tvConfig, tvInfo);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
