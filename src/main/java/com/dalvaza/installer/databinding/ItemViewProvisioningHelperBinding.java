/*
 * View binding for item_view_provisioning_helper: a root ConstraintLayout holding two dash-line
 * views, an arrow icon, a top view and three text views for title, description and serial. inflate
 * inflates without attaching, optionally adds the result to parent, then calls bind. bind looks up
 * the seven children in order and constructs the binding only if all are found. A missing one
 * aborts with a NullPointerException carrying that child's resource name.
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

public final class ItemViewProvisioningHelperBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DashLineView dashBottom;

  @NonNull
  public final DashLineView dashTop;

  @NonNull
  public final ImageView ivArrow;

  /**
   * Typed as plain View, so any view class carrying this id satisfies bind.
   */
  @NonNull
  public final View rlTop;

  @NonNull
  public final AppCompatTextView tvDesc;

  @NonNull
  public final AppCompatTextView tvSerial;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Private constructor, reached only from bind once all seven children are known to be non-null.
   */
  private ItemViewProvisioningHelperBinding(@NonNull ConstraintLayout rootView,
      @NonNull DashLineView dashBottom, @NonNull DashLineView dashTop, @NonNull ImageView ivArrow,
      @NonNull View rlTop, @NonNull AppCompatTextView tvDesc, @NonNull AppCompatTextView tvSerial,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.dashBottom = dashBottom;
    this.dashTop = dashTop;
    this.ivArrow = ivArrow;
    this.rlTop = rlTop;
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
  public static ItemViewProvisioningHelperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is left to the explicit addView
    // below.
    View root = inflater.inflate(R.layout.item_view_provisioning_helper, parent, false);
    // parent must be non-null when this is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewProvisioningHelperBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out with its id.
    int id;
    // A break skips the return below, and id still names the child that was not found.
    missingId: {
      id = R.id.dashBottom;
      // findChildViewById searches rootView's descendants; a view of another class under this id
      // throws ClassCastException instead of breaking out.
      DashLineView dashBottom = ViewBindings.findChildViewById(rootView, id);
      if (dashBottom == null) {
        break missingId;
      }

      id = R.id.dashTop;
      DashLineView dashTop = ViewBindings.findChildViewById(rootView, id);
      if (dashTop == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.rlTop;
      View rlTop = ViewBindings.findChildViewById(rootView, id);
      if (rlTop == null) {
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

      // The cast requires the layout's root element to be a ConstraintLayout.
      return new ItemViewProvisioningHelperBinding((ConstraintLayout) rootView, dashBottom, dashTop,
          ivArrow, rlTop, tvDesc, tvSerial, tvTitle);
    }
    // The message carries the id's package:type/entry name from getResourceName, not the raw int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
