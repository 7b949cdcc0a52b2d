/*
 * Binds a ConstraintLayout section that combines a button, two text views, a divider, a
 * LinearLayout, three ConnectionType views and five included layouts, each of the included layouts
 * wrapped in its own binding class. bind resolves thirteen ids in a fixed order. For each included
 * layout it first finds the child view and then at once calls the matching binding's bind on it,
 * so the nested checks interleave with the outer ones. The object is built only after every lookup
 * and nested bind succeeds; a missing outer id ends in a NullPointerException naming it.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionType;

public final class LayoutSelroBexApModeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Built by LayoutEnvoyEnlightenConnectWifiBinding.bind, so the included view must itself be a
   * ConstraintLayout holding imageView and tv_connect_enlighten_via_wifi, or that bind throws.
   */
  @NonNull
  public final LayoutEnvoyEnlightenConnectWifiBinding EnsembleConnectivityWarning;

  @NonNull
  public final ConnectionType connectEnvoyByWiFiApMode;

  @NonNull
  public final ConnectionType connectionToSupport;

  /**
   * Built by LayoutSelroBexOptionsBinding.bind. LayoutSelroBexNonApModeBinding uses the same
   * binding type, so both expose the same six connectivity fields.
   */
  @NonNull
  public final LayoutSelroBexOptionsBinding connectivityDetails;

  @NonNull
  public final ConnectionType diagnosticTools;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView knowEnvoyUpdateProcess;

  @NonNull
  public final LayoutSoftwareUptodateBinding layoutSoftwareUptodate;

  @NonNull
  public final LayoutUpgradeBinding layoutUpgrade;

  @NonNull
  public final LinearLayout layoutUpgradeInfo;

  @NonNull
  public final LayoutSetWifiApModeBinding layoutWifiConfigLayout;

  @NonNull
  public final AppCompatButton provisionEnvoy;

  @NonNull
  public final TextView textInfoNonAPMode;

  /**
   * Private, so instances come only from bind, which guarantees that all fourteen arguments are
   * non-null and already cast to their declared types.
   */
  private LayoutSelroBexApModeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutEnvoyEnlightenConnectWifiBinding EnsembleConnectivityWarning,
      @NonNull ConnectionType connectEnvoyByWiFiApMode, @NonNull ConnectionType connectionToSupport,
      @NonNull LayoutSelroBexOptionsBinding connectivityDetails,
      @NonNull ConnectionType diagnosticTools, @NonNull View divider,
      @NonNull TextView knowEnvoyUpdateProcess,
      @NonNull LayoutSoftwareUptodateBinding layoutSoftwareUptodate,
      @NonNull LayoutUpgradeBinding layoutUpgrade, @NonNull LinearLayout layoutUpgradeInfo,
      @NonNull LayoutSetWifiApModeBinding layoutWifiConfigLayout,
      @NonNull AppCompatButton provisionEnvoy, @NonNull TextView textInfoNonAPMode) {
    this.rootView = rootView;
    this.EnsembleConnectivityWarning = EnsembleConnectivityWarning;
    this.connectEnvoyByWiFiApMode = connectEnvoyByWiFiApMode;
    this.connectionToSupport = connectionToSupport;
    this.connectivityDetails = connectivityDetails;
    this.diagnosticTools = diagnosticTools;
    this.divider = divider;
    this.knowEnvoyUpdateProcess = knowEnvoyUpdateProcess;
    this.layoutSoftwareUptodate = layoutSoftwareUptodate;
    this.layoutUpgrade = layoutUpgrade;
    this.layoutUpgradeInfo = layoutUpgradeInfo;
    this.layoutWifiConfigLayout = layoutWifiConfigLayout;
    this.provisionEnvoy = provisionEnvoy;
    this.textInfoNonAPMode = textInfoNonAPMode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSelroBexApModeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.Ensemble_connectivity_warning;
      View EnsembleConnectivityWarning = ViewBindings.findChildViewById(rootView, id);
      if (EnsembleConnectivityWarning == null) {
        break missingId;
      }
      // If the included layout lacks one of its own children, the exception thrown here names that
      // inner id, for example tv_connect_enlighten_via_wifi rather than
      // Ensemble_connectivity_warning, and no later outer id is checked.
      LayoutEnvoyEnlightenConnectWifiBinding EnsembleConnectivityWarning_binding = LayoutEnvoyEnlightenConnectWifiBinding.bind(EnsembleConnectivityWarning);

      id = R.id.connect_envoy_by_wiFi_ap_mode;
      // The assignment casts to ConnectionType, so a view with this id but of a different class
      // throws ClassCastException rather than taking the missing-id path.
      ConnectionType connectEnvoyByWiFiApMode = ViewBindings.findChildViewById(rootView, id);
      if (connectEnvoyByWiFiApMode == null) {
        break missingId;
      }

      id = R.id.connection_to_support;
      ConnectionType connectionToSupport = ViewBindings.findChildViewById(rootView, id);
      if (connectionToSupport == null) {
        break missingId;
      }

      id = R.id.connectivity_details;
      View connectivityDetails = ViewBindings.findChildViewById(rootView, id);
      if (connectivityDetails == null) {
        break missingId;
      }
      // LayoutSelroBexOptionsBinding.bind requires all six of its children, including the
      // connectivity_options Group, inside this included view, and casts that view to
      // ConstraintLayout.
      LayoutSelroBexOptionsBinding connectivityDetails_binding = LayoutSelroBexOptionsBinding.bind(connectivityDetails);

      id = R.id.diagnostic_tools;
      ConnectionType diagnosticTools = ViewBindings.findChildViewById(rootView, id);
      if (diagnosticTools == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.know_envoy_update_process;
      TextView knowEnvoyUpdateProcess = ViewBindings.findChildViewById(rootView, id);
      if (knowEnvoyUpdateProcess == null) {
        break missingId;
      }

      id = R.id.layout_software_uptodate;
      View layoutSoftwareUptodate = ViewBindings.findChildViewById(rootView, id);
      if (layoutSoftwareUptodate == null) {
        break missingId;
      }
      LayoutSoftwareUptodateBinding layoutSoftwareUptodate_binding = LayoutSoftwareUptodateBinding.bind(layoutSoftwareUptodate);

      id = R.id.layout_upgrade;
      View layoutUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpgrade == null) {
        break missingId;
      }
      LayoutUpgradeBinding layoutUpgrade_binding = LayoutUpgradeBinding.bind(layoutUpgrade);

      id = R.id.layout_upgrade_info;
      // Stored as a plain LinearLayout rather than a binding, so its children are reached through
      // the view itself.
      LinearLayout layoutUpgradeInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpgradeInfo == null) {
        break missingId;
      }

      id = R.id.layout_wifi_config_layout;
      View layoutWifiConfigLayout = ViewBindings.findChildViewById(rootView, id);
      if (layoutWifiConfigLayout == null) {
        break missingId;
      }
      LayoutSetWifiApModeBinding layoutWifiConfigLayout_binding = LayoutSetWifiApModeBinding.bind(layoutWifiConfigLayout);

      id = R.id.provision_envoy;
      AppCompatButton provisionEnvoy = ViewBindings.findChildViewById(rootView, id);
      if (provisionEnvoy == null) {
        break missingId;
      }

      id = R.id.text_info_non_a_p_mode;
      TextView textInfoNonAPMode = ViewBindings.findChildViewById(rootView, id);
      if (textInfoNonAPMode == null) {
        break missingId;
      }

      // Every argument here is non-null because each lookup breaks out before this point on null,
      // and the nested bindings are passed in place of their views.
      return new LayoutSelroBexApModeBinding((ConstraintLayout) rootView,
          EnsembleConnectivityWarning_binding, connectEnvoyByWiFiApMode, connectionToSupport,
          connectivityDetails_binding, diagnosticTools, divider, knowEnvoyUpdateProcess,
          layoutSoftwareUptodate_binding, layoutUpgrade_binding, layoutUpgradeInfo,
          layoutWifiConfigLayout_binding, provisionEnvoy, textInfoNonAPMode);
    }
    // Shared failure path: id holds the id that failed. For example, if only layout_upgrade is
    // absent, id is R.id.layout_upgrade and getResourceName supplies its name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
