/*
 * Wraps the fragment_add_devices_range_test layout, a ConstraintLayout root holding two buttons, a
 * RecyclerView, a ScrollView, an EnToolbar and a text view. inflate creates the tree detached,
 * adds it to the parent when asked, and passes it to bind. bind finds all six children by ID and
 * throws on the first one that is absent.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentAddDevicesRangeTestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btAddAnotherDevice;

  @NonNull
  public final AppCompatButton btSave;

  /**
   * Only the bare RecyclerView is held; this binding sets up no adapter or layout manager, so
   * whoever holds the binding must do that.
   */
  @NonNull
  public final RecyclerView rvRangeTestDevices;

  @NonNull
  public final ScrollView svRangeTestDevices;

  @NonNull
  public final EnToolbar tbAddDevicesRangeTest;

  @NonNull
  public final AppCompatTextView tvCommsInstruction;

  private FragmentAddDevicesRangeTestBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btAddAnotherDevice, @NonNull AppCompatButton btSave,
      @NonNull RecyclerView rvRangeTestDevices, @NonNull ScrollView svRangeTestDevices,
      @NonNull EnToolbar tbAddDevicesRangeTest, @NonNull AppCompatTextView tvCommsInstruction) {
    this.rootView = rootView;
    this.btAddAnotherDevice = btAddAnotherDevice;
    this.btSave = btSave;
    this.rvRangeTestDevices = rvRangeTestDevices;
    this.svRangeTestDevices = svRangeTestDevices;
    this.tbAddDevicesRangeTest = tbAddDevicesRangeTest;
    this.tvCommsInstruction = tvCommsInstruction;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * There is no single-argument overload here, so pass a null parent and false for a detached
   * root. A true attachToParent with a null parent makes addView throw NullPointerException.
   */
  @NonNull
  public static FragmentAddDevicesRangeTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_add_devices_range_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddDevicesRangeTestBinding bind(@NonNull View rootView) {
    // Set before each lookup so that the error below names the first view that was not found.
    int id;
    missingId: {
      id = R.id.btAddAnotherDevice;
      AppCompatButton btAddAnotherDevice = ViewBindings.findChildViewById(rootView, id);
      if (btAddAnotherDevice == null) {
        break missingId;
      }

      id = R.id.btSave;
      AppCompatButton btSave = ViewBindings.findChildViewById(rootView, id);
      if (btSave == null) {
        break missingId;
      }

      id = R.id.rvRangeTestDevices;
      RecyclerView rvRangeTestDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvRangeTestDevices == null) {
        break missingId;
      }

      // Example: if both sv_range_test_devices and tvCommsInstruction are absent, the block breaks
      // here and only sv_range_test_devices is reported.
      id = R.id.sv_range_test_devices;
      ScrollView svRangeTestDevices = ViewBindings.findChildViewById(rootView, id);
      if (svRangeTestDevices == null) {
        break missingId;
      }

      id = R.id.tbAddDevicesRangeTest;
      EnToolbar tbAddDevicesRangeTest = ViewBindings.findChildViewById(rootView, id);
      if (tbAddDevicesRangeTest == null) {
        break missingId;
      }

      id = R.id.tvCommsInstruction;
      AppCompatTextView tvCommsInstruction = ViewBindings.findChildViewById(rootView, id);
      if (tvCommsInstruction == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; a root that is not a ConstraintLayout throws
      // ClassCastException at this cast.
      return new FragmentAddDevicesRangeTestBinding((ConstraintLayout) rootView,
          btAddAnotherDevice, btSave, rvRangeTestDevices, svRangeTestDevices, tbAddDevicesRangeTest,
          tvCommsInstruction);
    }
    // Maps the ID to a name of the form package:id/entry and throws NullPointerException rather
    // than returning a partly filled binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
