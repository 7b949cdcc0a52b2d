/*
 * Gives a fragment typed, non-null access to the views of the BLE connectivity layout. inflate
 * builds the layout and passes its root to bind, which finds each required child by ID and returns
 * an instance only when all are present; otherwise it throws, naming the missing ID.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentEnvoyBleConnectivityBinding implements ViewBinding {
  /**
   * bind casts the root view to ConstraintLayout, so the layout's top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvEnvoys;

  @NonNull
  public final EnToolbar tbBleConnectivity;

  /**
   * Declared as a plain View, so subtype-specific methods need a cast by the caller.
   */
  @NonNull
  public final View viewSeparator;

  private FragmentEnvoyBleConnectivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvEnvoys, @NonNull EnToolbar tbBleConnectivity,
      @NonNull View viewSeparator) {
    this.rootView = rootView;
    this.rvEnvoys = rvEnvoys;
    this.tbBleConnectivity = tbBleConnectivity;
    this.viewSeparator = viewSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnvoyBleConnectivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout's root itself; the parent is used only
    // for layout params.
    View root = inflater.inflate(R.layout.fragment_envoy_ble_connectivity, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnvoyBleConnectivityBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    // Lookups run in the order rv_envoys, tb_ble_connectivity, view_separator; if both the toolbar
    // and the separator are missing, only tb_ble_connectivity is named, since the first break
    // leaves the block.
    missingId: {
      id = R.id.rv_envoys;
      RecyclerView rvEnvoys = ViewBindings.findChildViewById(rootView, id);
      if (rvEnvoys == null) {
        break missingId;
      }

      id = R.id.tb_ble_connectivity;
      EnToolbar tbBleConnectivity = ViewBindings.findChildViewById(rootView, id);
      if (tbBleConnectivity == null) {
        break missingId;
      }

      id = R.id.view_separator;
      View viewSeparator = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparator == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; a non-ConstraintLayout root fails here with
      // ClassCastException.
      return new FragmentEnvoyBleConnectivityBinding((ConstraintLayout) rootView, rvEnvoys,
          tbBleConnectivity, viewSeparator);
    }
    // Turns the failing numeric ID into its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
