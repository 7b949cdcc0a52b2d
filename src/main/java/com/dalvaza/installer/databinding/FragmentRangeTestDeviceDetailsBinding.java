/*
 * Connects the range-test device details layout to typed view references. inflate builds the view
 * tree, optionally attaches it to a parent, and passes its root to bind. bind looks up seventeen
 * required children by ID in a fixed order. It either returns a binding holding all of them or
 * throws an exception naming the first ID it could not find. Every reference is final and set once
 * by the private constructor, so a binding's references never change after it is built.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.custom.NetworkSignalView;

/**
 * Implements ViewBinding so callers can reach the whole layout through getRoot. Instances are
 * created only through bind, because the constructor is private and inflate also ends in bind.
 */
public final class FragmentRangeTestDeviceDetailsBinding implements ViewBinding {
  /**
   * The view passed to bind, already cast to ConstraintLayout. It is private and exposed only
   * through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btDelete;

  @NonNull
  public final AppCompatButton btDisconnect;

  @NonNull
  public final ConstraintLayout clIncompatibleDevices;

  /**
   * Typed as NetworkSignalView rather than an image view class, so callers use that class's own
   * API directly.
   */
  @NonNull
  public final NetworkSignalView ivSignalStrength;

  @NonNull
  public final AppCompatImageView ivWarning;

  @NonNull
  public final ConstraintLayout llDeviceNameContainer;

  @NonNull
  public final ConstraintLayout llSerialNumberContainer;

  @NonNull
  public final ConstraintLayout llSignalStrengthContainer;

  @NonNull
  public final EnToolbar tbRangeTestDeviceDetails;

  @NonNull
  public final AppCompatTextView tvDeviceName;

  @NonNull
  public final AppCompatTextView tvDeviceNameDetails;

  @NonNull
  public final AppCompatTextView tvDeviceNotConnected;

  @NonNull
  public final AppCompatTextView tvDeviceNotConnectedLink;

  @NonNull
  public final AppCompatTextView tvSerialNumber;

  @NonNull
  public final AppCompatTextView tvSerialNumberDetails;

  @NonNull
  public final AppCompatTextView tvSignalStrength;

  @NonNull
  public final AppCompatTextView tvSignalStrengthDetails;

  /**
   * Only stores references and does no lookups or null checks of its own. It relies on bind having
   * rejected every null before calling it.
   */
  private FragmentRangeTestDeviceDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btDelete, @NonNull AppCompatButton btDisconnect,
      @NonNull ConstraintLayout clIncompatibleDevices, @NonNull NetworkSignalView ivSignalStrength,
      @NonNull AppCompatImageView ivWarning, @NonNull ConstraintLayout llDeviceNameContainer,
      @NonNull ConstraintLayout llSerialNumberContainer,
      @NonNull ConstraintLayout llSignalStrengthContainer, @NonNull EnToolbar tbRangeTestDeviceDetails,
      @NonNull AppCompatTextView tvDeviceName, @NonNull AppCompatTextView tvDeviceNameDetails,
      @NonNull AppCompatTextView tvDeviceNotConnected,
      @NonNull AppCompatTextView tvDeviceNotConnectedLink,
      @NonNull AppCompatTextView tvSerialNumber,
      @NonNull AppCompatTextView tvSerialNumberDetails,
      @NonNull AppCompatTextView tvSignalStrength,
      @NonNull AppCompatTextView tvSignalStrengthDetails) {
    this.rootView = rootView;
    this.btDelete = btDelete;
    this.btDisconnect = btDisconnect;
    this.clIncompatibleDevices = clIncompatibleDevices;
    this.ivSignalStrength = ivSignalStrength;
    this.ivWarning = ivWarning;
    this.llDeviceNameContainer = llDeviceNameContainer;
    this.llSerialNumberContainer = llSerialNumberContainer;
    this.llSignalStrengthContainer = llSignalStrengthContainer;
    this.tbRangeTestDeviceDetails = tbRangeTestDeviceDetails;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceNameDetails = tvDeviceNameDetails;
    this.tvDeviceNotConnected = tvDeviceNotConnected;
    this.tvDeviceNotConnectedLink = tvDeviceNotConnectedLink;
    this.tvSerialNumber = tvSerialNumber;
    this.tvSerialNumberDetails = tvSerialNumberDetails;
    this.tvSignalStrength = tvSignalStrength;
    this.tvSignalStrengthDetails = tvSignalStrengthDetails;
  }

  /**
   * Returns the stored root without any lookup, so repeated calls are cheap and always give back
   * the view that was passed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates and binds in one step. When attachToParent is true, parent must be non-null, because
   * the root is added with parent.addView. When attachToParent is false, parent may be null.
   */
  @NonNull
  public static FragmentRangeTestDeviceDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout parameters suited to
    // parent without adding the view. Attaching is done separately below, so the value bound is
    // the inflated root itself, not parent.
    View root = inflater.inflate(R.layout.fragment_range_test_device_details, parent, false);
    if (attachToParent) {
      // The root is added as parent's last child before bind runs, so if bind throws, the view
      // stays attached to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a ConstraintLayout and that contains all seventeen IDs. A root
   * of another class fails with ClassCastException at the cast in the return statement, and only
   * after every lookup has succeeded.
   */
  @NonNull
  public static FragmentRangeTestDeviceDetailsBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up. After a break it still names the view that was not
    // found, which the error path below needs.
    int id;
    // Each failed lookup breaks out of this labeled block to the shared error path, while full
    // success returns from inside it. Code after the block therefore runs only on failure.
    missingId: {
      id = R.id.btDelete;
      // findChildViewById searches the views below rootView. The result type comes from the
      // variable, so a view with this ID but of another class raises ClassCastException instead of
      // returning null.
      AppCompatButton btDelete = ViewBindings.findChildViewById(rootView, id);
      if (btDelete == null) {
        break missingId;
      }

      // The order of these lookups decides which ID is reported when several are absent. For
      // example, with btDelete present and both btDisconnect and ivWarning absent, the error names
      // btDisconnect.
      id = R.id.btDisconnect;
      AppCompatButton btDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btDisconnect == null) {
        break missingId;
      }

      id = R.id.clIncompatibleDevices;
      ConstraintLayout clIncompatibleDevices = ViewBindings.findChildViewById(rootView, id);
      if (clIncompatibleDevices == null) {
        break missingId;
      }

      id = R.id.ivSignalStrength;
      NetworkSignalView ivSignalStrength = ViewBindings.findChildViewById(rootView, id);
      if (ivSignalStrength == null) {
        break missingId;
      }

      id = R.id.ivWarning;
      AppCompatImageView ivWarning = ViewBindings.findChildViewById(rootView, id);
      if (ivWarning == null) {
        break missingId;
      }

      id = R.id.llDeviceNameContainer;
      ConstraintLayout llDeviceNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (llDeviceNameContainer == null) {
        break missingId;
      }

      id = R.id.llSerialNumberContainer;
      ConstraintLayout llSerialNumberContainer = ViewBindings.findChildViewById(rootView, id);
      if (llSerialNumberContainer == null) {
        break missingId;
      }

      id = R.id.llSignalStrengthContainer;
      ConstraintLayout llSignalStrengthContainer = ViewBindings.findChildViewById(rootView, id);
      if (llSignalStrengthContainer == null) {
        break missingId;
      }

      id = R.id.tbRangeTestDeviceDetails;
      EnToolbar tbRangeTestDeviceDetails = ViewBindings.findChildViewById(rootView, id);
      if (tbRangeTestDeviceDetails == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      AppCompatTextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tvDeviceNameDetails;
      AppCompatTextView tvDeviceNameDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceNameDetails == null) {
        break missingId;
      }

      id = R.id.tvDeviceNotConnected;
      AppCompatTextView tvDeviceNotConnected = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceNotConnected == null) {
        break missingId;
      }

      id = R.id.tvDeviceNotConnectedLink;
      AppCompatTextView tvDeviceNotConnectedLink = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceNotConnectedLink == null) {
        break missingId;
      }

      id = R.id.tvSerialNumber;
      AppCompatTextView tvSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNumber == null) {
        break missingId;
      }

      id = R.id.tvSerialNumberDetails;
      AppCompatTextView tvSerialNumberDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNumberDetails == null) {
        break missingId;
      }

      id = R.id.tvSignalStrength;
      AppCompatTextView tvSignalStrength = ViewBindings.findChildViewById(rootView, id);
      if (tvSignalStrength == null) {
        break missingId;
      }

      id = R.id.tvSignalStrengthDetails;
      AppCompatTextView tvSignalStrengthDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvSignalStrengthDetails == null) {
        break missingId;
      }

      // Reached only when all seventeen children were found non-null, so the constructor's
      // @NonNull parameters hold.
      return new FragmentRangeTestDeviceDetailsBinding((ConstraintLayout) rootView, btDelete,
          btDisconnect, clIncompatibleDevices, ivSignalStrength, ivWarning, llDeviceNameContainer,
          llSerialNumberContainer, llSignalStrengthContainer, tbRangeTestDeviceDetails,
          tvDeviceName, tvDeviceNameDetails, tvDeviceNotConnected, tvDeviceNotConnectedLink,
          tvSerialNumber, tvSerialNumberDetails, tvSignalStrength, tvSignalStrengthDetails);
    }
    // getResourceName turns the saved int ID into a readable name of the form package:id/entry.
    // For example, the name ends in id/tvSignalStrengthDetails if only the last lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException rather than a null field, so the binding is
    // never half-filled.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
