/*
 * Binds a ConstraintLayout block of connectivity options: a header text view, a plain view, three
 * ConnectionType views and a ConstraintLayout Group. bind resolves the six ids in order and builds
 * the instance only when all of them exist. LayoutSelroBexApModeBinding and
 * LayoutSelroBexNonApModeBinding both call this bind on an included child, so a missing id here
 * aborts those outer binds too.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionType;

public final class LayoutSelroBexOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group, so setting its visibility applies to every view it references rather
   * than to one view.
   */
  @NonNull
  public final Group connectivityOptions;

  @NonNull
  public final TextView tvConnectivityStatusHeader;

  @NonNull
  public final View view2;

  @NonNull
  public final ConnectionType viewCellular;

  @NonNull
  public final ConnectionType viewEthernet;

  @NonNull
  public final ConnectionType viewWifi;

  private LayoutSelroBexOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group connectivityOptions, @NonNull TextView tvConnectivityStatusHeader,
      @NonNull View view2, @NonNull ConnectionType viewCellular, @NonNull ConnectionType viewEthernet,
      @NonNull ConnectionType viewWifi) {
    this.rootView = rootView;
    this.connectivityOptions = connectivityOptions;
    this.tvConnectivityStatusHeader = tvConnectivityStatusHeader;
    this.view2 = view2;
    this.viewCellular = viewCellular;
    this.viewEthernet = viewEthernet;
    this.viewWifi = viewWifi;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSelroBexOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.connectivity_options;
      // Found like any other child. If the id is on a view that is not a Group, the generic cast
      // throws ClassCastException.
      Group connectivityOptions = ViewBindings.findChildViewById(rootView, id);
      if (connectivityOptions == null) {
        break missingId;
      }

      id = R.id.tv_connectivity_status_header;
      TextView tvConnectivityStatusHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectivityStatusHeader == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.view_cellular;
      // The three ConnectionType lookups run in the order cellular, ethernet, wifi. If both
      // ethernet and wifi are missing, only view_ethernet is named, because the break happens at
      // the first null.
      ConnectionType viewCellular = ViewBindings.findChildViewById(rootView, id);
      if (viewCellular == null) {
        break missingId;
      }

      id = R.id.view_ethernet;
      ConnectionType viewEthernet = ViewBindings.findChildViewById(rootView, id);
      if (viewEthernet == null) {
        break missingId;
      }

      id = R.id.view_wifi;
      ConnectionType viewWifi = ViewBindings.findChildViewById(rootView, id);
      if (viewWifi == null) {
        break missingId;
      }

      // The caller must pass a ConstraintLayout root, so the included child in either outer layout
      // must be a ConstraintLayout to survive this cast.
      return new LayoutSelroBexOptionsBinding((ConstraintLayout) rootView,
          connectivityOptions, tvConnectivityStatusHeader, view2, viewCellular, viewEthernet,
          viewWifi);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
