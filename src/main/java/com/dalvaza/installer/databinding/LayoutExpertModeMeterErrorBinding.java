/*
 * Binds the layout layout_expert_mode_meter_error, whose root is a RelativeLayout holding a verify
 * button, a cancel text view and an included header. inflate creates the tree and passes it to
 * bind. bind resolves the children in order and wraps the included header view in its own
 * LayoutMeterHeaderBinding before storing it, so callers reach the header's inner views through
 * powerDetailsView rather than through a plain View.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutExpertModeMeterErrorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton btnVerify;

  /**
   * Holds the binding built from the child with id powerDetailsView, not the view itself.
   */
  @NonNull
  public final LayoutMeterHeaderBinding powerDetailsView;

  @NonNull
  public final TextView tvCancel;

  private LayoutExpertModeMeterErrorBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton btnVerify, @NonNull LayoutMeterHeaderBinding powerDetailsView,
      @NonNull TextView tvCancel) {
    this.rootView = rootView;
    this.btnVerify = btnVerify;
    this.powerDetailsView = powerDetailsView;
    this.tvCancel = tvCancel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutExpertModeMeterErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_expert_mode_meter_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutExpertModeMeterErrorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_verify;
      AppCompatButton btnVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.powerDetailsView;
      View powerDetailsView = ViewBindings.findChildViewById(rootView, id);
      if (powerDetailsView == null) {
        break missingId;
      }
      // The nested bind runs right after the header view is found and before tvCancel is looked
      // up, so any exception from it surfaces first, ahead of a missing tvCancel.
      LayoutMeterHeaderBinding powerDetailsView_binding = LayoutMeterHeaderBinding.bind(powerDetailsView);

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout to match the return type of getRoot; a root of another
      // type throws ClassCastException.
      return new LayoutExpertModeMeterErrorBinding((RelativeLayout) rootView, btnVerify,
          powerDetailsView_binding, tvCancel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
