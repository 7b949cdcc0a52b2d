/*
 * Binds the item_view_integrator_gateway_validation_status layout: a ConstraintLayout root with an
 * EnSpinnerInteropView, a status icon and four text views. inflate turns the layout resource into
 * a view tree and delegates to bind. bind resolves the six children by id and throws on the first
 * absent one. The returned object's fields stay fixed for its lifetime.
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
import com.dalvaza.installer.view.compose.interop.EnSpinnerInteropView;

public final class ItemViewIntegratorGatewayValidationStatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Resolved through the same generic lookup as the platform views, so the layout element with id
   * enSpinnerInterop must be of this type or the assignment fails with ClassCastException.
   */
  @NonNull
  public final EnSpinnerInteropView enSpinnerInterop;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final AppCompatTextView tvStatus;

  @NonNull
  public final AppCompatTextView tvStatusColon;

  @NonNull
  public final AppCompatTextView tvStatusValue;

  @NonNull
  public final AppCompatTextView tvSubStatus;

  private ItemViewIntegratorGatewayValidationStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull EnSpinnerInteropView enSpinnerInterop, @NonNull ImageView statusIcon,
      @NonNull AppCompatTextView tvStatus, @NonNull AppCompatTextView tvStatusColon,
      @NonNull AppCompatTextView tvStatusValue, @NonNull AppCompatTextView tvSubStatus) {
    this.rootView = rootView;
    this.enSpinnerInterop = enSpinnerInterop;
    this.statusIcon = statusIcon;
    this.tvStatus = tvStatus;
    this.tvStatusColon = tvStatusColon;
    this.tvStatusValue = tvStatusValue;
    this.tvSubStatus = tvSubStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewIntegratorGatewayValidationStatusBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, inflate returns the new item root; the optional addView afterward
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_view_integrator_gateway_validation_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewIntegratorGatewayValidationStatusBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    // Lookups run in field order starting with enSpinnerInterop. id is updated before each one, so
    // the exception names the first view that could not be found.
    missingId: {
      id = R.id.enSpinnerInterop;
      EnSpinnerInteropView enSpinnerInterop = ViewBindings.findChildViewById(rootView, id);
      if (enSpinnerInterop == null) {
        break missingId;
      }

      id = R.id.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.tv_status;
      AppCompatTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_status_colon;
      AppCompatTextView tvStatusColon = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusColon == null) {
        break missingId;
      }

      id = R.id.tv_status_value;
      AppCompatTextView tvStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusValue == null) {
        break missingId;
      }

      id = R.id.tv_sub_status;
      AppCompatTextView tvSubStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSubStatus == null) {
        break missingId;
      }

      // Only reached after all six lookups return non-null; the root must be a ConstraintLayout or
      // the cast throws.
      return new ItemViewIntegratorGatewayValidationStatusBinding((ConstraintLayout) rootView,
          enSpinnerInterop, statusIcon, tvStatus, tvStatusColon, tvStatusValue, tvSubStatus);
    }
    // getResourceName yields the qualified package:type/name string used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
