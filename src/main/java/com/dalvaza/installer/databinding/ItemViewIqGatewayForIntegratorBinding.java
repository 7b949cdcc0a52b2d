/*
 * Binds the item_view_iq_gateway_for_integrator layout: a ConstraintLayout root with a divider, a
 * connectivity icon and five text views. inflate builds the tree and passes it to bind, which
 * resolves each child by id in sequence and throws, naming the first one absent. getRoot returns
 * the root that bind received.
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

public final class ItemViewIqGatewayForIntegratorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView imgConnectivityStatus;

  @NonNull
  public final AppCompatTextView tvConnectivityStatus;

  @NonNull
  public final AppCompatTextView tvGatewayName;

  /**
   * Filled from the view whose id is tv_grid_profile_name, so searching the layout for an id
   * matching this field name finds nothing.
   */
  @NonNull
  public final AppCompatTextView tvZalleRioName;

  @NonNull
  public final AppCompatTextView tvSerialNo;

  @NonNull
  public final AppCompatTextView tvVersion;

  private ItemViewIqGatewayForIntegratorBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider, @NonNull ImageView imgConnectivityStatus,
      @NonNull AppCompatTextView tvConnectivityStatus, @NonNull AppCompatTextView tvGatewayName,
      @NonNull AppCompatTextView tvZalleRioName, @NonNull AppCompatTextView tvSerialNo,
      @NonNull AppCompatTextView tvVersion) {
    this.rootView = rootView;
    this.divider = divider;
    this.imgConnectivityStatus = imgConnectivityStatus;
    this.tvConnectivityStatus = tvConnectivityStatus;
    this.tvGatewayName = tvGatewayName;
    this.tvZalleRioName = tvZalleRioName;
    this.tvSerialNo = tvSerialNo;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewIqGatewayForIntegratorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the call returns the item root that bind searches. With attachToParent
    // true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.item_view_iq_gateway_for_integrator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewIqGatewayForIntegratorBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    // Seven lookups run in order, and each sets id first, so a null result breaks out holding the
    // id being searched. Example: with divider found and img_connectivity_status missing, the
    // message names img_connectivity_status and the other five lookups never run.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.img_connectivity_status;
      ImageView imgConnectivityStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgConnectivityStatus == null) {
        break missingId;
      }

      id = R.id.tv_connectivity_status;
      AppCompatTextView tvConnectivityStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectivityStatus == null) {
        break missingId;
      }

      id = R.id.tv_gateway_name;
      AppCompatTextView tvGatewayName = ViewBindings.findChildViewById(rootView, id);
      if (tvGatewayName == null) {
        break missingId;
      }

      // The view stored in tvZalleRioName is found by this id. Renaming the layout id means
      // changing this line, not the field.
      id = R.id.tv_grid_profile_name;
      AppCompatTextView tvZalleRioName = ViewBindings.findChildViewById(rootView, id);
      if (tvZalleRioName == null) {
        break missingId;
      }

      id = R.id.tv_serial_no;
      AppCompatTextView tvSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNo == null) {
        break missingId;
      }

      id = R.id.tv_version;
      AppCompatTextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Reached only when all seven children exist; throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new ItemViewIqGatewayForIntegratorBinding((ConstraintLayout) rootView, divider,
          imgConnectivityStatus, tvConnectivityStatus, tvGatewayName, tvZalleRioName, tvSerialNo,
          tvVersion);
    }
    // The message carries the full package:type/name form of the id whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
