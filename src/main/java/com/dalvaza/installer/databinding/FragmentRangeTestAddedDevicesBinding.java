/*
 * Turns an inflated fragment_range_test_added_devices hierarchy into an object whose final fields
 * hold its required child views. inflate builds the hierarchy and passes it to bind. bind looks up
 * each id in a fixed order and wraps the included sub-layout in its own binding. It then either
 * calls the private constructor with every view it found or throws for the first id it cannot
 * find.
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

public final class FragmentRangeTestAddedDevicesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btAddNewDevice;

  @NonNull
  public final AppCompatButton btNext;

  /**
   * A nested binding, not a View: the id marks an included layout whose children that class binds.
   */
  @NonNull
  public final LayoutRangeTestProcessKnowMoreBinding clRangeTestProcess;

  @NonNull
  public final RecyclerView rvAddedDevices;

  @NonNull
  public final ScrollView svAddedDevices;

  @NonNull
  public final EnToolbar tbRangeTestAddedDevices;

  @NonNull
  public final AppCompatTextView tvAddedDevices;

  private FragmentRangeTestAddedDevicesBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btAddNewDevice, @NonNull AppCompatButton btNext,
      @NonNull LayoutRangeTestProcessKnowMoreBinding clRangeTestProcess,
      @NonNull RecyclerView rvAddedDevices, @NonNull ScrollView svAddedDevices,
      @NonNull EnToolbar tbRangeTestAddedDevices, @NonNull AppCompatTextView tvAddedDevices) {
    this.rootView = rootView;
    this.btAddNewDevice = btAddNewDevice;
    this.btNext = btNext;
    this.clRangeTestProcess = clRangeTestProcess;
    this.rvAddedDevices = rvAddedDevices;
    this.svAddedDevices = svAddedDevices;
    this.tbRangeTestAddedDevices = tbRangeTestAddedDevices;
    this.tvAddedDevices = tvAddedDevices;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRangeTestAddedDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still gives the root layout params from parent. It also
    // keeps the returned view as the inflated root rather than parent, which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_range_test_added_devices, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRangeTestAddedDevicesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves it naming the missing view; if btNext
      // is absent, id still holds R.id.btNext when the throw below runs.
      id = R.id.btAddNewDevice;
      // The generic result is cast to the declared type on assignment, so a view with this id but
      // of another class throws ClassCastException instead of counting as missing.
      AppCompatButton btAddNewDevice = ViewBindings.findChildViewById(rootView, id);
      if (btAddNewDevice == null) {
        break missingId;
      }

      id = R.id.btNext;
      AppCompatButton btNext = ViewBindings.findChildViewById(rootView, id);
      if (btNext == null) {
        break missingId;
      }

      id = R.id.clRangeTestProcess;
      View clRangeTestProcess = ViewBindings.findChildViewById(rootView, id);
      if (clRangeTestProcess == null) {
        break missingId;
      }
      LayoutRangeTestProcessKnowMoreBinding binding_clRangeTestProcess = LayoutRangeTestProcessKnowMoreBinding.bind(clRangeTestProcess);

      id = R.id.rvAddedDevices;
      RecyclerView rvAddedDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvAddedDevices == null) {
        break missingId;
      }

      id = R.id.svAddedDevices;
      ScrollView svAddedDevices = ViewBindings.findChildViewById(rootView, id);
      if (svAddedDevices == null) {
        break missingId;
      }

      id = R.id.tbRangeTestAddedDevices;
      EnToolbar tbRangeTestAddedDevices = ViewBindings.findChildViewById(rootView, id);
      if (tbRangeTestAddedDevices == null) {
        break missingId;
      }

      id = R.id.tvAddedDevices;
      AppCompatTextView tvAddedDevices = ViewBindings.findChildViewById(rootView, id);
      if (tvAddedDevices == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout; otherwise this cast throws even though every
      // id was found.
      return new FragmentRangeTestAddedDevicesBinding((ConstraintLayout) rootView, btAddNewDevice,
          btNext, binding_clRangeTestProcess, rvAddedDevices, svAddedDevices,
          tbRangeTestAddedDevices, tvAddedDevices);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName above gives the id as package:type/name text for the message, and the
    // exception is unchecked, so callers of bind and inflate need not declare it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
