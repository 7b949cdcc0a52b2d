/*
 * Binds the gateway list screen: a ConstraintLayout root with a connection ribbon, a
 * pull-to-refresh container, a toolbar, three divider views and three included layouts. The
 * included layouts are exposed as their own binding objects. bind finds each include's root view
 * by id and passes it to that layout's bind method, so callers reach nested children through
 * hemGateway, iqGateway and iqGatewayConnectivityModeLayout. Lookups run in declaration order, and
 * the first missing id stops the process with a NullPointerException naming that id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public final class LayoutGatewayListFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * Both gateway rows share the ItemGatewayListBinding type and are told apart only by the include
   * ids they were found under, hemGateway and iqGateway.
   */
  @NonNull
  public final ItemGatewayListBinding hemGateway;

  @NonNull
  public final ItemGatewayListBinding iqGateway;

  @NonNull
  public final GatewayConnectivityModeLayoutBinding iqGatewayConnectivityModeLayout;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final EnToolbar tbGatewayConnectivity;

  @NonNull
  public final View viewDividerHem;

  @NonNull
  public final View viewDividerIq;

  @NonNull
  public final View viewDividerToolbar;

  private LayoutGatewayListFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConnectionRibbonView connectionRibbonView, @NonNull ItemGatewayListBinding hemGateway,
      @NonNull ItemGatewayListBinding iqGateway,
      @NonNull GatewayConnectivityModeLayoutBinding iqGatewayConnectivityModeLayout,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull EnToolbar tbGatewayConnectivity,
      @NonNull View viewDividerHem, @NonNull View viewDividerIq,
      @NonNull View viewDividerToolbar) {
    this.rootView = rootView;
    this.connectionRibbonView = connectionRibbonView;
    this.hemGateway = hemGateway;
    this.iqGateway = iqGateway;
    this.iqGatewayConnectivityModeLayout = iqGatewayConnectivityModeLayout;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.tbGatewayConnectivity = tbGatewayConnectivity;
    this.viewDividerHem = viewDividerHem;
    this.viewDividerIq = viewDividerIq;
    this.viewDividerToolbar = viewDividerToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with attachToParent false keeps the inflated root as the returned view. The manual
   * addView then attaches it, which needs a non-null parent.
   */
  @NonNull
  public static LayoutGatewayListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_gateway_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGatewayListFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Every null check below targets this label. Leaving it early skips the constructor and falls
    // through to the exception that reports the id left in id.
    missingId: {
      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.hemGateway;
      View hemGateway = ViewBindings.findChildViewById(rootView, id);
      if (hemGateway == null) {
        break missingId;
      }
      // The include root is wrapped in its nested binding before the next lookup, so any failure
      // inside ItemGatewayListBinding.bind surfaces before the remaining ids here are checked.
      ItemGatewayListBinding binding_hemGateway = ItemGatewayListBinding.bind(hemGateway);

      id = R.id.iqGateway;
      View iqGateway = ViewBindings.findChildViewById(rootView, id);
      if (iqGateway == null) {
        break missingId;
      }
      ItemGatewayListBinding binding_iqGateway = ItemGatewayListBinding.bind(iqGateway);

      id = R.id.iqGatewayConnectivityModeLayout;
      View iqGatewayConnectivityModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (iqGatewayConnectivityModeLayout == null) {
        break missingId;
      }
      // Same wrapping for the connectivity mode include. The raw View is dropped once the nested
      // binding exists, and only the binding is passed to the constructor.
      GatewayConnectivityModeLayoutBinding binding_iqGatewayConnectivityModeLayout = GatewayConnectivityModeLayoutBinding.bind(iqGatewayConnectivityModeLayout);

      id = R.id.layoutPullToRefresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.tbGatewayConnectivity;
      EnToolbar tbGatewayConnectivity = ViewBindings.findChildViewById(rootView, id);
      if (tbGatewayConnectivity == null) {
        break missingId;
      }

      id = R.id.viewDividerHem;
      View viewDividerHem = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerHem == null) {
        break missingId;
      }

      id = R.id.viewDividerIq;
      View viewDividerIq = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerIq == null) {
        break missingId;
      }

      id = R.id.viewDividerToolbar;
      View viewDividerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerToolbar == null) {
        break missingId;
      }

      return new LayoutGatewayListFragmentBinding((ConstraintLayout) rootView,
          connectionRibbonView, binding_hemGateway, binding_iqGateway,
          binding_iqGatewayConnectivityModeLayout, layoutPullToRefresh, tbGatewayConnectivity,
          viewDividerHem, viewDividerIq, viewDividerToolbar);
    }
    // Converts the numeric id to its resource name in package:type/entry form, such as
    // package:id/viewDividerIq, so the message points at the layout entry rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
