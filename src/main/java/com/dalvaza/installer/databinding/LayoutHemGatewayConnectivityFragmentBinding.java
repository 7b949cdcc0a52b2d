/*
 * Wraps the gateway connectivity screen layout in typed references so callers reach its views
 * without repeated lookups. inflate builds the view tree, optionally attaches it to parent, then
 * hands it to bind. bind finds each required child by ID, wraps the networkStatus and yellowBox
 * sections in their own binding objects, and returns one holder. A missing view makes bind throw
 * at the first gap, so no instance exists with a null field.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.custom.HemStatusView;

public final class LayoutHemGatewayConnectivityFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnBottom;

  @NonNull
  public final View divider;

  /**
   * A nested binding, not a plain view, so the children of the included section are reached
   * through its own fields.
   */
  @NonNull
  public final LayoutHemConnectivityOptionsBinding networkStatus;

  @NonNull
  public final HemStatusView statusView;

  @NonNull
  public final EnToolbar toolbar;

  @NonNull
  public final TextView tvCurrentInstruction;

  @NonNull
  public final AppCompatTextView tvCurrentStatus;

  @NonNull
  public final LayoutHemsConnectivityErrorBinding yellowBox;

  private LayoutHemGatewayConnectivityFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnBottom, @NonNull View divider,
      @NonNull LayoutHemConnectivityOptionsBinding networkStatus,
      @NonNull HemStatusView statusView, @NonNull EnToolbar toolbar,
      @NonNull TextView tvCurrentInstruction, @NonNull AppCompatTextView tvCurrentStatus,
      @NonNull LayoutHemsConnectivityErrorBinding yellowBox) {
    this.rootView = rootView;
    this.btnBottom = btnBottom;
    this.divider = divider;
    this.networkStatus = networkStatus;
    this.statusView = statusView;
    this.toolbar = toolbar;
    this.tvCurrentInstruction = tvCurrentInstruction;
    this.tvCurrentStatus = tvCurrentStatus;
    this.yellowBox = yellowBox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHemGatewayConnectivityFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's own root, which bind needs, while
    // parent still supplies the layout params.
    View root = inflater.inflate(R.layout.layout_hem_gateway_connectivity_fragment, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHemGatewayConnectivityFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the first missing view; views
    // after that one are never searched.
    missingId: {
      id = R.id.btnBottom;
      // findChildViewById searches below rootView, not rootView itself, and returns null when
      // nothing matches.
      AppCompatButton btnBottom = ViewBindings.findChildViewById(rootView, id);
      if (btnBottom == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.networkStatus;
      View networkStatus = ViewBindings.findChildViewById(rootView, id);
      if (networkStatus == null) {
        break missingId;
      }
      LayoutHemConnectivityOptionsBinding binding_networkStatus = LayoutHemConnectivityOptionsBinding.bind(networkStatus);

      id = R.id.statusView;
      HemStatusView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      EnToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvCurrentInstruction;
      TextView tvCurrentInstruction = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentInstruction == null) {
        break missingId;
      }

      id = R.id.tvCurrentStatus;
      AppCompatTextView tvCurrentStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentStatus == null) {
        break missingId;
      }

      id = R.id.yellowBox;
      View yellowBox = ViewBindings.findChildViewById(rootView, id);
      if (yellowBox == null) {
        break missingId;
      }
      // Built by LayoutHemsConnectivityErrorBinding.bind, which in turn throws if any of its four
      // children is missing.
      LayoutHemsConnectivityErrorBinding binding_yellowBox = LayoutHemsConnectivityErrorBinding.bind(yellowBox);

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new LayoutHemGatewayConnectivityFragmentBinding((ConstraintLayout) rootView,
          btnBottom, divider, binding_networkStatus, statusView, toolbar, tvCurrentInstruction,
          tvCurrentStatus, binding_yellowBox);
    }
    // For example, with tvCurrentStatus absent, id still holds R.id.tvCurrentStatus and the
    // message ends in its package:id/tvCurrentStatus resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
