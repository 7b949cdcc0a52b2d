/*
 * Gives typed access to the views of the item_view_range_test_add_device layout. inflate builds
 * the layout and passes its root to bind. bind looks up each required child by id, wraps the
 * ll_scan_device child in a nested serial-number-scan binding, and returns a holder whose fields
 * are fixed once it is constructed. If a child is missing, bind throws at the first absent id
 * rather than return a partial binding.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

/**
 * An item view range test add device binding.
 */
public final class ItemViewRangeTestAddDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivDropdown;

  @NonNull
  public final ConstraintLayout llDeviceNameContainer;

  /**
   * A nested binding rather than a view, so its inner views are reached as
   * llScanDevice.etSerialNumber and the like.
   */
  @NonNull
  public final ItemViewSerialNumberScanNewBinding llScanDevice;

  @NonNull
  public final AppCompatTextView tvDeviceHeading;

  @NonNull
  public final AppCompatTextView tvDeviceName;

  @NonNull
  public final AppCompatTextView tvDeviceNameHeading;

  /**
   * Private so that instances come only from bind, after every view has been found.
   */
  private ItemViewRangeTestAddDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivDropdown, @NonNull ConstraintLayout llDeviceNameContainer,
      @NonNull ItemViewSerialNumberScanNewBinding llScanDevice,
      @NonNull AppCompatTextView tvDeviceHeading, @NonNull AppCompatTextView tvDeviceName,
      @NonNull AppCompatTextView tvDeviceNameHeading) {
    this.rootView = rootView;
    this.ivDropdown = ivDropdown;
    this.llDeviceNameContainer = llDeviceNameContainer;
    this.llScanDevice = llScanDevice;
    this.tvDeviceHeading = tvDeviceHeading;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceNameHeading = tvDeviceNameHeading;
  }

  /** {@inheritDoc} */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate item view range test add device.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the item view range test add device binding
   */
  @NonNull
  public static ItemViewRangeTestAddDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater apply the parent's layout
    // parameters without adding the root; the next step adds it only when asked.
    View root = inflater.inflate(R.layout.item_view_range_test_add_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind item view range test add device binding.
   *
   * @param rootView the root view
   * @return the item view range test add device binding
   */
  @NonNull
  public static ItemViewRangeTestAddDeviceBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block with id still holding the failing id, so only
    // the first missing view is reported.
    missingId: {
      id = R.id.iv_dropdown;
      AppCompatImageView ivDropdown = ViewBindings.findChildViewById(rootView, id);
      if (ivDropdown == null) {
        break missingId;
      }

      id = R.id.ll_device_name_container;
      ConstraintLayout llDeviceNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (llDeviceNameContainer == null) {
        break missingId;
      }

      id = R.id.ll_scan_device;
      View llScanDevice = ViewBindings.findChildViewById(rootView, id);
      if (llScanDevice == null) {
        break missingId;
      }
      // Binding the included child looks up that child's own views; if one of them is missing, it
      // throws an exception naming that inner id before the later lookups here run.
      ItemViewSerialNumberScanNewBinding binding_llScanDevice = ItemViewSerialNumberScanNewBinding.bind(llScanDevice);

      id = R.id.tv_device_heading;
      AppCompatTextView tvDeviceHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceHeading == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      AppCompatTextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_device_name_heading;
      AppCompatTextView tvDeviceNameHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceNameHeading == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout, or a ClassCastException is
      // thrown.
      return new ItemViewRangeTestAddDeviceBinding((ConstraintLayout) rootView, ivDropdown,
          llDeviceNameContainer, binding_llScanDevice, tvDeviceHeading, tvDeviceName,
          tvDeviceNameHeading);
    }
    // getResourceName turns the numeric id into its package:type/entry name, such as one ending in
    // id/iv_dropdown, so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
