/*
 * Holds references to six views found under a ConstraintLayout root: an AppCompatTextView, two
 * AppCompatImageViews, a nested ConstraintLayout and two TextViews. Only bind is offered, so the
 * caller supplies a root view that already exists. bind looks up all six children in a fixed order
 * and builds the holder only when every lookup succeeds, otherwise it throws NullPointerException.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutDeviceNotDetectedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView bRefresh;

  @NonNull
  public final AppCompatImageView ivBluetoothIcon;

  @NonNull
  public final AppCompatImageView ivRefreshIcon;

  @NonNull
  public final ConstraintLayout refreshContainer;

  @NonNull
  public final TextView tvBluetoothInstructionsNoDevice;

  @NonNull
  public final TextView tvTurnOnBluetooth;

  private LayoutDeviceNotDetectedBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView bRefresh, @NonNull AppCompatImageView ivBluetoothIcon,
      @NonNull AppCompatImageView ivRefreshIcon, @NonNull ConstraintLayout refreshContainer,
      @NonNull TextView tvBluetoothInstructionsNoDevice, @NonNull TextView tvTurnOnBluetooth) {
    this.rootView = rootView;
    this.bRefresh = bRefresh;
    this.ivBluetoothIcon = ivBluetoothIcon;
    this.ivRefreshIcon = ivRefreshIcon;
    this.refreshContainer = refreshContainer;
    this.tvBluetoothInstructionsNoDevice = tvBluetoothInstructionsNoDevice;
    this.tvTurnOnBluetooth = tvTurnOnBluetooth;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceNotDetectedBinding bind(@NonNull View rootView) {
    int id;
    // The order of lookups decides which id is reported when several are absent: with both
    // ivRefreshIcon and tvTurnOnBluetooth missing, the block exits at ivRefreshIcon, so the
    // message names only that one and the later checks never run.
    missingId: {
      AppCompatTextView bRefresh = ViewBindings.findChildViewById(rootView, R.id.bRefresh);
      if (bRefresh == null) {
        id = R.id.bRefresh;
        break missingId;
      }

      AppCompatImageView ivBluetoothIcon = ViewBindings.findChildViewById(rootView, R.id.ivBluetoothIcon);
      if (ivBluetoothIcon == null) {
        id = R.id.ivBluetoothIcon;
        break missingId;
      }

      AppCompatImageView ivRefreshIcon = ViewBindings.findChildViewById(rootView, R.id.ivRefreshIcon);
      if (ivRefreshIcon == null) {
        id = R.id.ivRefreshIcon;
        break missingId;
      }

      // refreshContainer is itself a ConstraintLayout; because the search covers all descendants
      // of rootView, views nested inside other children are found from rootView as well.
      ConstraintLayout refreshContainer = ViewBindings.findChildViewById(rootView, R.id.refreshContainer);
      if (refreshContainer == null) {
        id = R.id.refreshContainer;
        break missingId;
      }

      TextView tvBluetoothInstructionsNoDevice = ViewBindings.findChildViewById(rootView, R.id.tvBluetoothInstructionsNoDevice);
      if (tvBluetoothInstructionsNoDevice == null) {
        id = R.id.tvBluetoothInstructionsNoDevice;
        break missingId;
      }

      TextView tvTurnOnBluetooth = ViewBindings.findChildViewById(rootView, R.id.tvTurnOnBluetooth);
      if (tvTurnOnBluetooth == null) {
        id = R.id.tvTurnOnBluetooth;
        break missingId;
      }

      return new LayoutDeviceNotDetectedBinding((ConstraintLayout) rootView, bRefresh,
          ivBluetoothIcon, ivRefreshIcon, refreshContainer, tvBluetoothInstructionsNoDevice,
          tvTurnOnBluetooth);
    }
    // This point is reached only through a break, so id is always assigned here; getResourceName
    // turns it into the package:id/name form placed in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
