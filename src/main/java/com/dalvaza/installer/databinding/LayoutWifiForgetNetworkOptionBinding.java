/*
 * Gives typed access to a Wi-Fi network options view tree whose root is a ConstraintLayout holding
 * a signal indicator, network and address text views, and two controls. There is no inflate
 * method, so the caller must already have a view tree and pass its root to bind. bind finds six
 * child views by resource id in a fixed order. It calls the private constructor only when all six
 * are found; otherwise it throws and names the first id that was not found. All fields are final
 * and set once, so an instance stays tied to the tree it was bound from.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.WifiSignalView;

public final class LayoutWifiForgetNetworkOptionBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object handed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as AppCompatTextView, so the view with this id must be that class or a subclass, or the
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final AppCompatTextView btnForgetNetwork;

  @NonNull
  public final AppCompatButton btnSelectAnotherNetwork;

  @NonNull
  public final WifiSignalView connectedNetworkWifiView;

  @NonNull
  public final AppCompatTextView tvGateWayIp;

  @NonNull
  public final AppCompatTextView tvIpAddress;

  @NonNull
  public final AppCompatTextView tvWifiName;

  /**
   * Private, so bind is the only way to get an instance, and bind calls it only after every lookup
   * returned non-null.
   */
  private LayoutWifiForgetNetworkOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView btnForgetNetwork, @NonNull AppCompatButton btnSelectAnotherNetwork,
      @NonNull WifiSignalView connectedNetworkWifiView, @NonNull AppCompatTextView tvGateWayIp,
      @NonNull AppCompatTextView tvIpAddress, @NonNull AppCompatTextView tvWifiName) {
    this.rootView = rootView;
    this.btnForgetNetwork = btnForgetNetwork;
    this.btnSelectAnotherNetwork = btnSelectAnotherNetwork;
    this.connectedNetworkWifiView = connectedNetworkWifiView;
    this.tvGateWayIp = tvGateWayIp;
    this.tvIpAddress = tvIpAddress;
    this.tvWifiName = tvWifiName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWifiForgetNetworkOptionBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when its view is missing.
    int id;
    // The labeled block gives one shared failure exit. The success path returns from inside it, so
    // reaching the code after it means a lookup failed and id still holds the id that failed.
    missingId: {
      id = R.id.btn_forget_network;
      AppCompatTextView btnForgetNetwork = ViewBindings.findChildViewById(rootView, id);
      if (btnForgetNetwork == null) {
        break missingId;
      }

      id = R.id.btn_select_another_network;
      AppCompatButton btnSelectAnotherNetwork = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAnotherNetwork == null) {
        break missingId;
      }

      id = R.id.connected_network_wifi_view;
      WifiSignalView connectedNetworkWifiView = ViewBindings.findChildViewById(rootView, id);
      if (connectedNetworkWifiView == null) {
        break missingId;
      }

      id = R.id.tv_gate_way_ip;
      AppCompatTextView tvGateWayIp = ViewBindings.findChildViewById(rootView, id);
      if (tvGateWayIp == null) {
        break missingId;
      }

      id = R.id.tv_ip_address;
      AppCompatTextView tvIpAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvIpAddress == null) {
        break missingId;
      }

      id = R.id.tv_wifi_name;
      AppCompatTextView tvWifiName = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiName == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout; another root type throws
      // ClassCastException here, even though every child was found.
      return new LayoutWifiForgetNetworkOptionBinding((ConstraintLayout) rootView,
          btnForgetNetwork, btnSelectAnotherNetwork, connectedNetworkWifiView, tvGateWayIp,
          tvIpAddress, tvWifiName);
    }
    // getResourceName turns the numeric id into its package-qualified name. For example, a missing
    // tv_ip_address gives a name ending in id/tv_ip_address, which becomes the end of the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
