/*
 * Binds a ConstraintLayout section built mostly from included layouts: six of its eight children
 * are wrapped in their own binding classes, and the other two are text views. bind walks the ids
 * in a fixed order and calls each nested binding's bind as soon as its child view is found, so the
 * first missing view, outer or nested, aborts binding. Only a fully resolved tree yields an
 * instance, and the fields are final and set once in the private constructor.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutSelroBexNonApModeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LayoutApModeInfoBinding apInfoLayout;

  @NonNull
  public final LayoutInfoConnectViaWifiBinding connectEnvoyByWiFi;

  @NonNull
  public final TextView knowEnvoyUpdateProcessNonAp;

  /**
   * Same LayoutSelroBexOptionsBinding type as connectivityDetails in LayoutSelroBexApModeBinding,
   * so a method taking that binding type accepts either one.
   */
  @NonNull
  public final LayoutSelroBexOptionsBinding layoutConnectivityDetails;

  @NonNull
  public final LayoutNonApModeJoinNetworkBinding layoutEnvoyNetworks;

  /**
   * Uses the same binding types as layoutSoftwareUptodate and layoutUpgrade in
   * LayoutSelroBexApModeBinding, but under ids ending in non_apmode.
   */
  @NonNull
  public final LayoutSoftwareUptodateBinding layoutSoftwareUptodateNonApmode;

  @NonNull
  public final LayoutUpgradeBinding layoutUpgradeNonApmode;

  @NonNull
  public final TextView troubleConnectingApMode;

  private LayoutSelroBexNonApModeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutApModeInfoBinding apInfoLayout,
      @NonNull LayoutInfoConnectViaWifiBinding connectEnvoyByWiFi,
      @NonNull TextView knowEnvoyUpdateProcessNonAp,
      @NonNull LayoutSelroBexOptionsBinding layoutConnectivityDetails,
      @NonNull LayoutNonApModeJoinNetworkBinding layoutEnvoyNetworks,
      @NonNull LayoutSoftwareUptodateBinding layoutSoftwareUptodateNonApmode,
      @NonNull LayoutUpgradeBinding layoutUpgradeNonApmode,
      @NonNull TextView troubleConnectingApMode) {
    this.rootView = rootView;
    this.apInfoLayout = apInfoLayout;
    this.connectEnvoyByWiFi = connectEnvoyByWiFi;
    this.knowEnvoyUpdateProcessNonAp = knowEnvoyUpdateProcessNonAp;
    this.layoutConnectivityDetails = layoutConnectivityDetails;
    this.layoutEnvoyNetworks = layoutEnvoyNetworks;
    this.layoutSoftwareUptodateNonApmode = layoutSoftwareUptodateNonApmode;
    this.layoutUpgradeNonApmode = layoutUpgradeNonApmode;
    this.troubleConnectingApMode = troubleConnectingApMode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSelroBexNonApModeBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id at the lookup that failed. A nested bind that throws exits the method
    // directly, so its own message names the inner id instead.
    missingId: {
      id = R.id.ap_info_layout;
      View apInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (apInfoLayout == null) {
        break missingId;
      }
      // Runs before connect_envoy_by_wi_fi is looked up, so a fault inside ap_info_layout is
      // reported ahead of any missing outer view after it.
      LayoutApModeInfoBinding apInfoLayout_binding = LayoutApModeInfoBinding.bind(apInfoLayout);

      id = R.id.connect_envoy_by_wi_fi;
      View connectEnvoyByWiFi = ViewBindings.findChildViewById(rootView, id);
      if (connectEnvoyByWiFi == null) {
        break missingId;
      }
      LayoutInfoConnectViaWifiBinding connectEnvoyByWiFi_binding = LayoutInfoConnectViaWifiBinding.bind(connectEnvoyByWiFi);

      id = R.id.know_envoy_update_process_non_ap;
      TextView knowEnvoyUpdateProcessNonAp = ViewBindings.findChildViewById(rootView, id);
      if (knowEnvoyUpdateProcessNonAp == null) {
        break missingId;
      }

      id = R.id.layout_connectivity_details;
      View layoutConnectivityDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutConnectivityDetails == null) {
        break missingId;
      }
      // This bind requires connectivity_options, tv_connectivity_status_header, view2,
      // view_cellular, view_ethernet and view_wifi under this child, and casts the child to
      // ConstraintLayout.
      LayoutSelroBexOptionsBinding layoutConnectivityDetails_binding = LayoutSelroBexOptionsBinding.bind(layoutConnectivityDetails);

      id = R.id.layout_envoy_networks;
      View layoutEnvoyNetworks = ViewBindings.findChildViewById(rootView, id);
      if (layoutEnvoyNetworks == null) {
        break missingId;
      }
      LayoutNonApModeJoinNetworkBinding layoutEnvoyNetworks_binding = LayoutNonApModeJoinNetworkBinding.bind(layoutEnvoyNetworks);

      id = R.id.layout_software_uptodate_non_apmode;
      View layoutSoftwareUptodateNonApmode = ViewBindings.findChildViewById(rootView, id);
      if (layoutSoftwareUptodateNonApmode == null) {
        break missingId;
      }
      LayoutSoftwareUptodateBinding layoutSoftwareUptodateNonApmode_binding = LayoutSoftwareUptodateBinding.bind(layoutSoftwareUptodateNonApmode);

      id = R.id.layout_upgrade_non_apmode;
      View layoutUpgradeNonApmode = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpgradeNonApmode == null) {
        break missingId;
      }
      LayoutUpgradeBinding layoutUpgradeNonApmode_binding = LayoutUpgradeBinding.bind(layoutUpgradeNonApmode);

      // This is the last lookup; if only this view is missing, all six nested bindings have
      // already been built and are discarded when the exception is thrown.
      id = R.id.trouble_connecting_ap_mode;
      TextView troubleConnectingApMode = ViewBindings.findChildViewById(rootView, id);
      if (troubleConnectingApMode == null) {
        break missingId;
      }

      // Only the root is cast here; the included views are passed only through their bindings, not
      // stored as views.
      return new LayoutSelroBexNonApModeBinding((ConstraintLayout) rootView,
          apInfoLayout_binding, connectEnvoyByWiFi_binding, knowEnvoyUpdateProcessNonAp,
          layoutConnectivityDetails_binding, layoutEnvoyNetworks_binding,
          layoutSoftwareUptodateNonApmode_binding, layoutUpgradeNonApmode_binding,
          troubleConnectingApMode);
    }
    // For example, with every child present except layout_envoy_networks, id is
    // R.id.layout_envoy_networks here and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
