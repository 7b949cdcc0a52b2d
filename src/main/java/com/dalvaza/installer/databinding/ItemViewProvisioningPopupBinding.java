/*
 * View binding for item_view_provisioning_popup, which holds the same lookups as the helper item
 * without dashTop and rlTop: a root ConstraintLayout, a bottom dash line, an arrow icon and three
 * text views. One inflate overload takes no parent. bind finds each child in order, and the first
 * missing id raises a NullPointerException that names it.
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
import com.dalvaza.installer.view.custom.DashLineView;

public final class ItemViewProvisioningPopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DashLineView dashBottom;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final AppCompatTextView tvDesc;

  @NonNull
  public final AppCompatTextView tvSerial;

  @NonNull
  public final AppCompatTextView tvTitle;

  private ItemViewProvisioningPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull DashLineView dashBottom, @NonNull ImageView ivArrow,
      @NonNull AppCompatTextView tvDesc, @NonNull AppCompatTextView tvSerial,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.dashBottom = dashBottom;
    this.ivArrow = ivArrow;
    this.tvDesc = tvDesc;
    this.tvSerial = tvSerial;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewProvisioningPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params for, so the root's
    // XML layout attributes are not applied until something adds it to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemViewProvisioningPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the layout root itself; parent, if given, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.item_view_provisioning_popup, parent, false);
    // Needs a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewProvisioningPopupBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out with its id.
    int id;
    // id tracks the current lookup so the code after the block can report which child was absent.
    missingId: {
      id = R.id.dashBottom;
      DashLineView dashBottom = ViewBindings.findChildViewById(rootView, id);
      if (dashBottom == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      AppCompatTextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_serial;
      AppCompatTextView tvSerial = ViewBindings.findChildViewById(rootView, id);
      if (tvSerial == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type throws ClassCastException.
      return new ItemViewProvisioningPopupBinding((ConstraintLayout) rootView, dashBottom, ivArrow,
          tvDesc, tvSerial, tvTitle);
    }
    // Converts the failing id to its package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
