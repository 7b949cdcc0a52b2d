/*
 * Exposes the views of the fragment_ensemble_live_details layout as typed fields, so callers don't
 * repeat findViewById lookups. inflate builds the view tree, adds it to the parent only when
 * asked, and passes it to bind. bind looks up each required child by id and wraps every included
 * sub-layout in that layout's own binding class. It then either returns a fully filled instance or
 * throws an error that names the first id it could not find. The root view also serves as the
 * container field, so both names point at one ConstraintLayout.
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
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * Every field is final and set only by the private constructor, so bind is the one place that
 * creates instances and checks that nothing is null.
 */
public final class FragmentEnsembleLiveDetailsBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as container because bind uses the cast root for
   * both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not a separate child view: bind passes the root itself here.
   */
  @NonNull
  public final ConstraintLayout container;

  /**
   * This field and the five below hold bindings of included layouts, not raw views, so their inner
   * views are reached through a second level of fields.
   */
  @NonNull
  public final LayoutTurnOnBluetoothBinding layoutBluetooth;

  @NonNull
  public final LayoutGrantBluetoothPermissionBinding layoutBluetoothPermission;

  @NonNull
  public final LayoutEnchargeRealTimeDataBinding layoutEnchargeRealTimeData;

  @NonNull
  public final LayoutSolrovoLiveStatusBinding layoutSolrovoStatus;

  @NonNull
  public final LayoutAllowLocationAccessBinding layoutLocation;

  @NonNull
  public final LayoutDeviceNotDetectedBinding layoutNoDevice;

  @NonNull
  public final EnToolbar tbSolrovoLiveDetails;

  @NonNull
  public final View view1;

  private FragmentEnsembleLiveDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull LayoutTurnOnBluetoothBinding layoutBluetooth,
      @NonNull LayoutGrantBluetoothPermissionBinding layoutBluetoothPermission,
      @NonNull LayoutEnchargeRealTimeDataBinding layoutEnchargeRealTimeData,
      @NonNull LayoutSolrovoLiveStatusBinding layoutSolrovoStatus,
      @NonNull LayoutAllowLocationAccessBinding layoutLocation,
      @NonNull LayoutDeviceNotDetectedBinding layoutNoDevice,
      @NonNull EnToolbar tbSolrovoLiveDetails, @NonNull View view1) {
    this.rootView = rootView;
    this.container = container;
    this.layoutBluetooth = layoutBluetooth;
    this.layoutBluetoothPermission = layoutBluetoothPermission;
    this.layoutEnchargeRealTimeData = layoutEnchargeRealTimeData;
    this.layoutSolrovoStatus = layoutSolrovoStatus;
    this.layoutLocation = layoutLocation;
    this.layoutNoDevice = layoutNoDevice;
    this.tbSolrovoLiveDetails = tbSolrovoLiveDetails;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnsembleLiveDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout params come from it, but attach is false so
    // inflate returns the new root rather than the parent; bind needs the new root.
    View root = inflater.inflate(R.layout.fragment_ensemble_live_details, parent, false);
    // When attachToParent is true the caller must pass a non-null parent, or addView throws a
    // NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnsembleLiveDetailsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the error
    int id;
    // Any lookup that finds nothing breaks out of this block to the error code below it; success
    // returns from inside the block.
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException instead of the missing-view error.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.layoutBluetooth;
      // The search covers views below the root, not the root itself, so the included layout's root
      // must carry this id.
      View layoutBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (layoutBluetooth == null) {
        break missingId;
      }
      // The included layout's own bind checks its children in turn and throws on the first one it
      // lacks, so a failure can come from inside this call.
      LayoutTurnOnBluetoothBinding binding_layoutBluetooth = LayoutTurnOnBluetoothBinding.bind(layoutBluetooth);

      id = R.id.layoutBluetoothPermission;
      View layoutBluetoothPermission = ViewBindings.findChildViewById(rootView, id);
      if (layoutBluetoothPermission == null) {
        break missingId;
      }
      LayoutGrantBluetoothPermissionBinding binding_layoutBluetoothPermission = LayoutGrantBluetoothPermissionBinding.bind(layoutBluetoothPermission);

      id = R.id.layoutEnchargeRealTimeData;
      View layoutEnchargeRealTimeData = ViewBindings.findChildViewById(rootView, id);
      if (layoutEnchargeRealTimeData == null) {
        break missingId;
      }
      LayoutEnchargeRealTimeDataBinding binding_layoutEnchargeRealTimeData = LayoutEnchargeRealTimeDataBinding.bind(layoutEnchargeRealTimeData);

      id = R.id.layoutSolrovoStatus;
      View layoutSolrovoStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutSolrovoStatus == null) {
        break missingId;
      }
      LayoutSolrovoLiveStatusBinding binding_layoutSolrovoStatus = LayoutSolrovoLiveStatusBinding.bind(layoutSolrovoStatus);

      id = R.id.layoutLocation;
      View layoutLocation = ViewBindings.findChildViewById(rootView, id);
      if (layoutLocation == null) {
        break missingId;
      }
      LayoutAllowLocationAccessBinding binding_layoutLocation = LayoutAllowLocationAccessBinding.bind(layoutLocation);

      id = R.id.layoutNoDevice;
      View layoutNoDevice = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoDevice == null) {
        break missingId;
      }
      LayoutDeviceNotDetectedBinding binding_layoutNoDevice = LayoutDeviceNotDetectedBinding.bind(layoutNoDevice);

      id = R.id.tbSolrovoLiveDetails;
      // The view found is cast to EnToolbar by assignment, so a different view type with this id
      // throws ClassCastException here.
      EnToolbar tbSolrovoLiveDetails = ViewBindings.findChildViewById(rootView, id);
      if (tbSolrovoLiveDetails == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // The arguments must follow the constructor's order exactly, because neighbouring parameters
      // share types and a swap would still compile.
      return new FragmentEnsembleLiveDetailsBinding((ConstraintLayout) rootView, container,
          binding_layoutBluetooth, binding_layoutBluetoothPermission,
          binding_layoutEnchargeRealTimeData, binding_layoutSolrovoStatus, binding_layoutLocation,
          binding_layoutNoDevice, tbSolrovoLiveDetails, view1);
    }
    // getResourceName gives the "package:type/name" form; for example, a missing layoutNoDevice
    // yields a message ending in "com.dalvaza.installer:id/layoutNoDevice".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
