/*
 * Binds the Bluetooth permission prompt layout: a ConstraintLayout root with a Bluetooth icon,
 * instruction and title text, and a nested refresh container holding a refresh icon and refresh
 * text. The class offers bind only, so a caller must pass a view already inflated from the
 * matching layout. bind resolves the six children by id and either builds the binding or throws a
 * NullPointerException naming the first missing id.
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

public final class LayoutGrantBluetoothPermissionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as AppCompatTextView, so the layout entry with this id must be that type or a
   * subclass for the assignment from the generic lookup to succeed.
   */
  @NonNull
  public final AppCompatTextView bRefresh;

  @NonNull
  public final AppCompatImageView ivBluetoothIcon;

  @NonNull
  public final AppCompatImageView ivRefreshIcon;

  /**
   * Located by id like the other children, unlike the root, which bind casts directly.
   */
  @NonNull
  public final ConstraintLayout refreshContainer;

  @NonNull
  public final TextView tvBluetoothInstructions;

  @NonNull
  public final TextView tvTurnOnBluetooth;

  private LayoutGrantBluetoothPermissionBinding(@NonNull ConstraintLayout rootView,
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

  /**
   * Each assignment to id comes before its lookup, so after a break id always names the view that
   * was null. For example, a missing refresh container leaves id equal to R.id.refreshContainer,
   * and the message reports that name.
   */
  @NonNull
  public static LayoutGrantBluetoothPermissionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bRefresh;
      AppCompatTextView bRefresh = ViewBindings.findChildViewById(rootView, id);
      if (bRefresh == null) {
        break missingId;
      }

      id = R.id.ivBluetoothIcon;
      AppCompatImageView ivBluetoothIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBluetoothIcon == null) {
        break missingId;
      }

      id = R.id.ivRefreshIcon;
      AppCompatImageView ivRefreshIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRefreshIcon == null) {
        break missingId;
      }

      id = R.id.refreshContainer;
      ConstraintLayout refreshContainer = ViewBindings.findChildViewById(rootView, id);
      if (refreshContainer == null) {
        break missingId;
      }

      id = R.id.tvBluetoothInstructions;
      TextView tvBluetoothInstructions = ViewBindings.findChildViewById(rootView, id);
      if (tvBluetoothInstructions == null) {
        break missingId;
      }

      id = R.id.tvTurnOnBluetooth;
      TextView tvTurnOnBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (tvTurnOnBluetooth == null) {
        break missingId;
      }

      return new LayoutGrantBluetoothPermissionBinding((ConstraintLayout) rootView, bRefresh,
          ivBluetoothIcon, ivRefreshIcon, refreshContainer, tvBluetoothInstructions,
          tvTurnOnBluetooth);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
