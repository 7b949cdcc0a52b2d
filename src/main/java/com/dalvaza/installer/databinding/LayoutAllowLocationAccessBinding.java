/*
 * Binds an already inflated location-access layout: bind looks up a button, an icon and two
 * TextViews by id in a fixed order and wraps them with the root ConstraintLayout. The caller must
 * inflate the layout and pass its root. The first view not found stops binding with a
 * NullPointerException carrying that view's resource name.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutAllowLocationAccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton bAllowLocationAccess;

  @NonNull
  public final AppCompatImageView ivLocationIcon;

  @NonNull
  public final TextView tvBluetoothInstructions;

  @NonNull
  public final TextView tvTurnOnBluetooth;

  private LayoutAllowLocationAccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton bAllowLocationAccess, @NonNull AppCompatImageView ivLocationIcon,
      @NonNull TextView tvBluetoothInstructions, @NonNull TextView tvTurnOnBluetooth) {
    this.rootView = rootView;
    this.bAllowLocationAccess = bAllowLocationAccess;
    this.ivLocationIcon = ivLocationIcon;
    this.tvBluetoothInstructions = tvBluetoothInstructions;
    this.tvTurnOnBluetooth = tvTurnOnBluetooth;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAllowLocationAccessBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each assignment to id comes before its lookup, so a break out of this block reports the
    // exact view that failed. When all four are found, the block returns and the throw below is
    // never reached.
    missingId: {
      id = R.id.bAllowLocationAccess;
      AppCompatButton bAllowLocationAccess = ViewBindings.findChildViewById(rootView, id);
      if (bAllowLocationAccess == null) {
        break missingId;
      }

      id = R.id.ivLocationIcon;
      AppCompatImageView ivLocationIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivLocationIcon == null) {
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

      // rootView is cast directly, so a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new LayoutAllowLocationAccessBinding((ConstraintLayout) rootView,
          bAllowLocationAccess, ivLocationIcon, tvBluetoothInstructions, tvTurnOnBluetooth);
    }
    // getResourceName throws Resources.NotFoundException instead if the id has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
