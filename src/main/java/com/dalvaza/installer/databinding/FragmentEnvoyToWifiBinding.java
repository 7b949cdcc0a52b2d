/*
 * Wraps the view tree of the fragment_envoy_to_wifi layout in typed, final references, so callers
 * reach its children without repeated lookups. inflate builds the tree and hands it to bind. bind
 * finds each child by id and wraps the three included sub-layouts in their own binding classes.
 * Only then does it call the private constructor. Since every child is checked before
 * construction, a returned instance holds no null reference, and a layout lacking any of the six
 * children makes bind throw instead.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * All fields are final and set only through bind, so they stay fixed to the views found at bind
 * time.
 */
public final class FragmentEnvoyToWifiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * layoutNetworkDetails, layoutSelectNetwork and shimmerLoading hold binding objects built from
   * included child views rather than the views themselves, so their inner views are reached
   * through these objects.
   */
  @NonNull
  public final LayoutWifiForgetNetworkOptionBinding layoutNetworkDetails;

  @NonNull
  public final LayoutWifiChooseNetworkOptionBinding layoutSelectNetwork;

  @NonNull
  public final ItemShimmerEnvoyProvisionLoadingBinding shimmerLoading;

  @NonNull
  public final EnToolbar tbSelroBex;

  @NonNull
  public final AppCompatTextView tvWPSInfo;

  private FragmentEnvoyToWifiBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull LayoutWifiForgetNetworkOptionBinding layoutNetworkDetails,
      @NonNull LayoutWifiChooseNetworkOptionBinding layoutSelectNetwork,
      @NonNull ItemShimmerEnvoyProvisionLoadingBinding shimmerLoading,
      @NonNull EnToolbar tbSelroBex, @NonNull AppCompatTextView tvWPSInfo) {
    this.rootView = rootView;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutNetworkDetails = layoutNetworkDetails;
    this.layoutSelectNetwork = layoutSelectNetwork;
    this.shimmerLoading = shimmerLoading;
    this.tbSelroBex = tbSelroBex;
    this.tvWPSInfo = tvWPSInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnvoyToWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater use the parent to create layout
    // params without attaching the view; attachment, when asked for, happens next through addView.
    View root = inflater.inflate(R.layout.fragment_envoy_to_wifi, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnvoyToWifiBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.layoutNetworkDetails;
      View layoutNetworkDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutNetworkDetails == null) {
        break missingId;
      }
      // The nested bind runs only after the child is found, and it may throw in the same way for
      // its own missing views.
      LayoutWifiForgetNetworkOptionBinding binding_layoutNetworkDetails = LayoutWifiForgetNetworkOptionBinding.bind(layoutNetworkDetails);

      id = R.id.layoutSelectNetwork;
      View layoutSelectNetwork = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelectNetwork == null) {
        break missingId;
      }
      LayoutWifiChooseNetworkOptionBinding binding_layoutSelectNetwork = LayoutWifiChooseNetworkOptionBinding.bind(layoutSelectNetwork);

      id = R.id.shimmerLoading;
      View shimmerLoading = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLoading == null) {
        break missingId;
      }
      ItemShimmerEnvoyProvisionLoadingBinding binding_shimmerLoading = ItemShimmerEnvoyProvisionLoadingBinding.bind(shimmerLoading);

      id = R.id.tbSelroBex;
      EnToolbar tbSelroBex = ViewBindings.findChildViewById(rootView, id);
      if (tbSelroBex == null) {
        break missingId;
      }

      id = R.id.tvWPSInfo;
      AppCompatTextView tvWPSInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvWPSInfo == null) {
        break missingId;
      }

      // The cast requires the view passed to bind to be a ConstraintLayout; any other view type
      // makes this line throw ClassCastException.
      return new FragmentEnvoyToWifiBinding((ConstraintLayout) rootView, connectionRibbonView,
          binding_layoutNetworkDetails, binding_layoutSelectNetwork, binding_shimmerLoading,
          tbSelroBex, tvWPSInfo);
    }
    // Reached only through a break, so id still holds the id of the first missing child: if
    // tbSelroBex and tvWPSInfo were both absent, the message names tbSelroBex, because it is
    // checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
