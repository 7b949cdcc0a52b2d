/*
 * Binds six required views under a ConstraintLayout root: a text view held as bRefresh, two image
 * views, a nested ConstraintLayout and two more text views. There is no inflate method, so callers
 * pass an existing tree to bind. bind looks up each id in order and throws a NullPointerException
 * naming the first one that is missing.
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

public final class LayoutTurnOnBluetoothBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView bRefresh;

  @NonNull
  public final AppCompatImageView ivBluetoothIcon;

  @NonNull
  public final AppCompatImageView ivRefreshIcon;

  /**
   * A separate ConstraintLayout found under the root by id, distinct from rootView, which getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout refreshContainer;

  @NonNull
  public final TextView tvBluetoothInstructions;

  @NonNull
  public final TextView tvTurnOnBluetooth;

  private LayoutTurnOnBluetoothBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView bRefresh, @NonNull AppCompatImageView ivBluetoothIcon,
      @NonNull AppCompatImageView ivRefreshIcon, @NonNull ConstraintLayout refreshContainer,
      @NonNull TextView tvBluetoothInstructions, @NonNull TextView tvTurnOnBluetooth) {
    this.rootView = rootView;
    this.bRefresh = bRefresh;
    this.ivBluetoothIcon = ivBluetoothIcon;
    this.ivRefreshIcon = ivRefreshIcon;
    this.refreshContainer = refreshContainer;
    this.tvBluetoothInstructions = tvBluetoothInstructions;
    this.tvTurnOnBluetooth = tvTurnOnBluetooth;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTurnOnBluetoothBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The checks run in declaration order. Example: if b_refresh and tv_turn_on_bluetooth are both
    // absent, the message names b_refresh because it is checked first.
    missingId: {
      id = R.id.b_refresh;
      AppCompatTextView bRefresh = ViewBindings.findChildViewById(rootView, id);
      if (bRefresh == null) {
        break missingId;
      }

      id = R.id.iv_bluetooth_icon;
      AppCompatImageView ivBluetoothIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBluetoothIcon == null) {
        break missingId;
      }

      id = R.id.iv_refresh_icon;
      AppCompatImageView ivRefreshIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRefreshIcon == null) {
        break missingId;
      }

      id = R.id.refresh_container;
      // The lookup is generic, so a view under refresh_container that is not a ConstraintLayout
      // fails with ClassCastException here instead of producing null.
      ConstraintLayout refreshContainer = ViewBindings.findChildViewById(rootView, id);
      if (refreshContainer == null) {
        break missingId;
      }

      id = R.id.tv_bluetooth_instructions;
      TextView tvBluetoothInstructions = ViewBindings.findChildViewById(rootView, id);
      if (tvBluetoothInstructions == null) {
        break missingId;
      }

      id = R.id.tv_turn_on_bluetooth;
      TextView tvTurnOnBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (tvTurnOnBluetooth == null) {
        break missingId;
      }

      // Reached only when all six lookups found a view; a root of any other type than
      // ConstraintLayout throws ClassCastException at this cast.
      return new LayoutTurnOnBluetoothBinding((ConstraintLayout) rootView, bRefresh, ivBluetoothIcon,
          ivRefreshIcon, refreshContainer, tvBluetoothInstructions, tvTurnOnBluetooth);
    }
    // id still holds the value set just before the failed lookup, so the message names exactly
    // that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
