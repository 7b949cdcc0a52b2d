/*
 * Gives a fragment typed access to the views of the layout inflated from
 * fragment_envoy_connectivity, whose top element must be a LinearLayout. inflate builds that
 * layout and hands the root to bind, which looks up eleven child IDs in a fixed order. bind wraps
 * the three included sub-layouts in their own bindings as soon as each root is found, and returns
 * an instance only when every lookup and every nested bind succeeds; otherwise it throws, naming
 * the first missing ID. Several field names differ from the IDs they are bound from, so the
 * pairing is fixed only inside bind.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.custom.EnvoyStatusView;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public final class FragmentSelroBexBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, so any other top element type fails with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding of the AP mode info include, built from the view with ID apInfoLayoutBase.
   */
  @NonNull
  public final LayoutApModeInfoBinding apInfoLayoutBase;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final EnvoyStatusView envoyStatusView;

  /**
   * Both the AP-mode and the non-AP-mode detail includes are required and bound; bind throws if
   * either is absent from the layout.
   */
  @NonNull
  public final LayoutSelroBexApModeBinding layoutEnvoyConnectAPModeDetails;

  @NonNull
  public final LayoutSelroBexNonApModeBinding layoutEnvoyConnectNonAPModeDetails;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  /**
   * This field is bound from the view with ID tb_envoy_connectivity, not from an ID matching the
   * field name.
   */
  @NonNull
  public final EnToolbar tbSelroBex;

  /**
   * The view with ID tv_connectivity_status must be a ScrollView or a subclass, because the lookup
   * result is assigned to that type.
   */
  @NonNull
  public final ScrollView tvConnectivityStatus;

  @NonNull
  public final TextView tvCurrentEnvoySN;

  @NonNull
  public final TextView tvCurrentInstruction;

  @NonNull
  public final TextView tvEnvoyConnectionStatus;

  private FragmentSelroBexBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutApModeInfoBinding apInfoLayoutBase,
      @NonNull ConnectionRibbonView connectionRibbonView, @NonNull EnvoyStatusView envoyStatusView,
      @NonNull LayoutSelroBexApModeBinding layoutEnvoyConnectAPModeDetails,
      @NonNull LayoutSelroBexNonApModeBinding layoutEnvoyConnectNonAPModeDetails,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull EnToolbar tbSelroBex,
      @NonNull ScrollView tvConnectivityStatus, @NonNull TextView tvCurrentEnvoySN,
      @NonNull TextView tvCurrentInstruction, @NonNull TextView tvEnvoyConnectionStatus) {
    this.rootView = rootView;
    this.apInfoLayoutBase = apInfoLayoutBase;
    this.connectionRibbonView = connectionRibbonView;
    this.envoyStatusView = envoyStatusView;
    this.layoutEnvoyConnectAPModeDetails = layoutEnvoyConnectAPModeDetails;
    this.layoutEnvoyConnectNonAPModeDetails = layoutEnvoyConnectNonAPModeDetails;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.tbSelroBex = tbSelroBex;
    this.tvConnectivityStatus = tvConnectivityStatus;
    this.tvCurrentEnvoySN = tvCurrentEnvoySN;
    this.tvCurrentInstruction = tvCurrentInstruction;
    this.tvEnvoyConnectionStatus = tvEnvoyConnectionStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelroBexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout resource here is fragment_envoy_connectivity; attachToRoot false makes inflate
    // return its root for bind, with parent used only for layout params.
    View root = inflater.inflate(R.layout.fragment_envoy_connectivity, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelroBexBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    // apInfoLayoutBase is checked and bound first, so a missing view inside that include throws
    // from the nested bind before any other child of this layout is looked up.
    missingId: {
      id = R.id.apInfoLayoutBase;
      View apInfoLayoutBase = ViewBindings.findChildViewById(rootView, id);
      if (apInfoLayoutBase == null) {
        break missingId;
      }
      LayoutApModeInfoBinding binding_apInfoLayoutBase = LayoutApModeInfoBinding.bind(apInfoLayoutBase);

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.envoyStatusView;
      EnvoyStatusView envoyStatusView = ViewBindings.findChildViewById(rootView, id);
      if (envoyStatusView == null) {
        break missingId;
      }

      id = R.id.layout_envoy_connect_AP_mode_details;
      View layoutEnvoyConnectAPModeDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutEnvoyConnectAPModeDetails == null) {
        break missingId;
      }
      LayoutSelroBexApModeBinding binding_layoutEnvoyConnectAPModeDetails = LayoutSelroBexApModeBinding.bind(layoutEnvoyConnectAPModeDetails);

      // The non-AP-mode include is checked only after the AP-mode include has been found and
      // bound, so if both are missing the message names layout_envoy_connect_AP_mode_details.
      id = R.id.layout_envoy_connect_non_AP_mode_details;
      View layoutEnvoyConnectNonAPModeDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutEnvoyConnectNonAPModeDetails == null) {
        break missingId;
      }
      LayoutSelroBexNonApModeBinding binding_layoutEnvoyConnectNonAPModeDetails = LayoutSelroBexNonApModeBinding.bind(layoutEnvoyConnectNonAPModeDetails);

      id = R.id.layout_pull_to_refresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.tb_envoy_connectivity;
      EnToolbar tbSelroBex = ViewBindings.findChildViewById(rootView, id);
      if (tbSelroBex == null) {
        break missingId;
      }

      id = R.id.tv_connectivity_status;
      ScrollView tvConnectivityStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectivityStatus == null) {
        break missingId;
      }

      id = R.id.tv_current_envoy_sn;
      TextView tvCurrentEnvoySN = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentEnvoySN == null) {
        break missingId;
      }

      id = R.id.tv_current_instruction;
      TextView tvCurrentInstruction = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentInstruction == null) {
        break missingId;
      }

      id = R.id.tv_envoy_connection_status;
      TextView tvEnvoyConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvEnvoyConnectionStatus == null) {
        break missingId;
      }

      // Reached only after all eleven lookups and three nested binds succeed; the LinearLayout
      // cast is the last step that can fail.
      return new FragmentSelroBexBinding((LinearLayout) rootView, binding_apInfoLayoutBase,
          connectionRibbonView, envoyStatusView, binding_layoutEnvoyConnectAPModeDetails,
          binding_layoutEnvoyConnectNonAPModeDetails, layoutPullToRefresh, tbSelroBex,
          tvConnectivityStatus, tvCurrentEnvoySN, tvCurrentInstruction, tvEnvoyConnectionStatus);
    }
    // Converts the failing numeric ID to its package:id/entry name, so the message names the
    // missing view rather than showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
