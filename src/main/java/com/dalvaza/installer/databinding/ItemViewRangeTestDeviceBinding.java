/*
 * Gives typed access to the views of the item_view_range_test_device layout, including one of the
 * project's NetworkSignalView widgets. inflate builds the layout from its resource and passes the
 * root to bind. bind finds the seven required children by id in a fixed order and hands them, with
 * the root, to the private constructor. The fields are final, so a binding stays tied to the tree
 * it was made from, and a missing child makes bind throw naming the first absent id.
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
import com.dalvaza.installer.view.custom.NetworkSignalView;

/**
 * An item view range test device binding.
 */
public final class ItemViewRangeTestDeviceBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the passed view to ConstraintLayout, so the layout must have
   * one at its top.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clDeviceDetailsContainer;

  @NonNull
  public final AppCompatImageView ivDeviceSettings;

  /**
   * Typed as the project's NetworkSignalView, so the generic lookup result is checked against that
   * class when assigned; a view of another class under this id fails with ClassCastException.
   */
  @NonNull
  public final NetworkSignalView ivDeviceSignal;

  @NonNull
  public final AppCompatImageView ivDeviceState;

  @NonNull
  public final AppCompatTextView tvDeviceName;

  @NonNull
  public final AppCompatTextView tvDeviceNotFound;

  @NonNull
  public final AppCompatTextView tvDeviceSerial;

  /**
   * Only bind calls this, so each argument is known to be non-null.
   */
  private ItemViewRangeTestDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clDeviceDetailsContainer,
      @NonNull AppCompatImageView ivDeviceSettings, @NonNull NetworkSignalView ivDeviceSignal,
      @NonNull AppCompatImageView ivDeviceState, @NonNull AppCompatTextView tvDeviceName,
      @NonNull AppCompatTextView tvDeviceNotFound, @NonNull AppCompatTextView tvDeviceSerial) {
    this.rootView = rootView;
    this.clDeviceDetailsContainer = clDeviceDetailsContainer;
    this.ivDeviceSettings = ivDeviceSettings;
    this.ivDeviceSignal = ivDeviceSignal;
    this.ivDeviceState = ivDeviceState;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceNotFound = tvDeviceNotFound;
    this.tvDeviceSerial = tvDeviceSerial;
  }

  /** {@inheritDoc} */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate item view range test device.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the item view range test device binding
   */
  @NonNull
  public static ItemViewRangeTestDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout parameters; attaching is done by hand below, so bind
    // always receives the inflated root itself rather than the parent.
    View root = inflater.inflate(R.layout.item_view_range_test_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind item view range test device binding.
   *
   * @param rootView the root view
   * @return the item view range test device binding
   */
  @NonNull
  public static ItemViewRangeTestDeviceBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Every failed lookup breaks here with id left at the failing value, so the exception below
    // names exactly one view, the first missing in lookup order.
    missingId: {
      id = R.id.cl_device_details_container;
      ConstraintLayout clDeviceDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (clDeviceDetailsContainer == null) {
        break missingId;
      }

      id = R.id.iv_device_settings;
      AppCompatImageView ivDeviceSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceSettings == null) {
        break missingId;
      }

      id = R.id.iv_device_signal;
      NetworkSignalView ivDeviceSignal = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceSignal == null) {
        break missingId;
      }

      id = R.id.iv_device_state;
      AppCompatImageView ivDeviceState = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceState == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      AppCompatTextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_device_not_found;
      AppCompatTextView tvDeviceNotFound = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceNotFound == null) {
        break missingId;
      }

      id = R.id.tv_device_serial;
      AppCompatTextView tvDeviceSerial = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceSerial == null) {
        break missingId;
      }

      // Only reached once all seven lookups have found their view.
      return new ItemViewRangeTestDeviceBinding((ConstraintLayout) rootView,
          clDeviceDetailsContainer, ivDeviceSettings, ivDeviceSignal, ivDeviceState, tvDeviceName,
          tvDeviceNotFound, tvDeviceSerial);
    }
    // Turns the numeric id into its resource name before throwing, for example one ending in
    // id/tv_device_serial when that view was the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
