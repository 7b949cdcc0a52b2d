/*
 * Binds the fragment_range_test layout: inflate creates the hierarchy and hands its root to bind,
 * which resolves fourteen required ids in the order the fields are declared and stores the results
 * in final public fields. Four of those ids mark included layouts, so bind finds each one's root
 * view and passes it to the matching nested binding's bind. The two ConstraintLayout containers
 * and the remaining widgets are stored directly. A missing id stops the sequence at that point and
 * throws, so callers receive either a fully populated binding or none.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public final class FragmentRangeTestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btConfigure;

  /**
   * This field, layoutRangeTestProcess, llTurnOnBleContainer and llTurnOnLocationContainer hold
   * nested bindings, so the views inside those included layouts are read through the nested
   * objects rather than from fields of this class.
   */
  @NonNull
  public final LayoutRangeTestProcessKnowMoreBinding clRangeTestProcess;

  @NonNull
  public final LayoutRangeTestBinding layoutRangeTestProcess;

  /**
   * Unlike the included layouts, the two container fields are plain ConstraintLayout views found
   * directly by id.
   */
  @NonNull
  public final ConstraintLayout llAvailableDevicesContainer;

  @NonNull
  public final ConstraintLayout llRangeTestContainer;

  @NonNull
  public final LayoutTurnOnBluetoothRangeTestBinding llTurnOnBleContainer;

  @NonNull
  public final LayoutAllowLocationAccessBinding llTurnOnLocationContainer;

  @NonNull
  public final RecyclerView rvAvailableDevices;

  @NonNull
  public final EnToolbar tbRangeTest;

  @NonNull
  public final AppCompatTextView tvNoAvailableDevices;

  @NonNull
  public final AppCompatTextView tvPlaceCommsKitInstruction;

  @NonNull
  public final AppCompatTextView tvSelectDevices;

  @NonNull
  public final AppCompatTextView tvSelectDevicesAndConfigure;

  @NonNull
  public final AppCompatTextView tvSelectDevicesInfo;

  /**
   * Private and called only from bind after every lookup has succeeded, so each argument is
   * non-null by construction.
   */
  private FragmentRangeTestBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btConfigure,
      @NonNull LayoutRangeTestProcessKnowMoreBinding clRangeTestProcess,
      @NonNull LayoutRangeTestBinding layoutRangeTestProcess,
      @NonNull ConstraintLayout llAvailableDevicesContainer,
      @NonNull ConstraintLayout llRangeTestContainer,
      @NonNull LayoutTurnOnBluetoothRangeTestBinding llTurnOnBleContainer,
      @NonNull LayoutAllowLocationAccessBinding llTurnOnLocationContainer,
      @NonNull RecyclerView rvAvailableDevices, @NonNull EnToolbar tbRangeTest,
      @NonNull AppCompatTextView tvNoAvailableDevices,
      @NonNull AppCompatTextView tvPlaceCommsKitInstruction,
      @NonNull AppCompatTextView tvSelectDevices,
      @NonNull AppCompatTextView tvSelectDevicesAndConfigure,
      @NonNull AppCompatTextView tvSelectDevicesInfo) {
    this.rootView = rootView;
    this.btConfigure = btConfigure;
    this.clRangeTestProcess = clRangeTestProcess;
    this.layoutRangeTestProcess = layoutRangeTestProcess;
    this.llAvailableDevicesContainer = llAvailableDevicesContainer;
    this.llRangeTestContainer = llRangeTestContainer;
    this.llTurnOnBleContainer = llTurnOnBleContainer;
    this.llTurnOnLocationContainer = llTurnOnLocationContainer;
    this.rvAvailableDevices = rvAvailableDevices;
    this.tbRangeTest = tbRangeTest;
    this.tvNoAvailableDevices = tvNoAvailableDevices;
    this.tvPlaceCommsKitInstruction = tvPlaceCommsKitInstruction;
    this.tvSelectDevices = tvSelectDevices;
    this.tvSelectDevicesAndConfigure = tvSelectDevicesAndConfigure;
    this.tvSelectDevicesInfo = tvSelectDevicesInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRangeTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root gets matching layout params. Attaching is done separately
    // below because inflating with true would return parent, not the layout root that bind must
    // receive.
    View root = inflater.inflate(R.layout.fragment_range_test, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRangeTestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each step assigns id before its lookup so that after a break it names the view that was
      // missing; the first absent id in this order is the one reported.
      id = R.id.btConfigure;
      AppCompatButton btConfigure = ViewBindings.findChildViewById(rootView, id);
      if (btConfigure == null) {
        break missingId;
      }

      id = R.id.clRangeTestProcess;
      // Included layouts are fetched as plain View, since only their root is needed to build the
      // nested binding.
      View clRangeTestProcess = ViewBindings.findChildViewById(rootView, id);
      if (clRangeTestProcess == null) {
        break missingId;
      }
      // The nested bind runs before any later lookup, so a failure inside it surfaces before this
      // method checks the remaining ids.
      LayoutRangeTestProcessKnowMoreBinding binding_clRangeTestProcess = LayoutRangeTestProcessKnowMoreBinding.bind(clRangeTestProcess);

      id = R.id.layoutRangeTestProcess;
      View layoutRangeTestProcess = ViewBindings.findChildViewById(rootView, id);
      if (layoutRangeTestProcess == null) {
        break missingId;
      }
      LayoutRangeTestBinding binding_layoutRangeTestProcess = LayoutRangeTestBinding.bind(layoutRangeTestProcess);

      id = R.id.llAvailableDevicesContainer;
      // The result is cast to ConstraintLayout on assignment; a view with this id but of another
      // class throws ClassCastException rather than counting as missing.
      ConstraintLayout llAvailableDevicesContainer = ViewBindings.findChildViewById(rootView, id);
      if (llAvailableDevicesContainer == null) {
        break missingId;
      }

      id = R.id.llRangeTestContainer;
      ConstraintLayout llRangeTestContainer = ViewBindings.findChildViewById(rootView, id);
      if (llRangeTestContainer == null) {
        break missingId;
      }

      id = R.id.llTurnOnBleContainer;
      View llTurnOnBleContainer = ViewBindings.findChildViewById(rootView, id);
      if (llTurnOnBleContainer == null) {
        break missingId;
      }
      LayoutTurnOnBluetoothRangeTestBinding binding_llTurnOnBleContainer = LayoutTurnOnBluetoothRangeTestBinding.bind(llTurnOnBleContainer);

      id = R.id.llTurnOnLocationContainer;
      View llTurnOnLocationContainer = ViewBindings.findChildViewById(rootView, id);
      if (llTurnOnLocationContainer == null) {
        break missingId;
      }
      LayoutAllowLocationAccessBinding binding_llTurnOnLocationContainer = LayoutAllowLocationAccessBinding.bind(llTurnOnLocationContainer);

      id = R.id.rvAvailableDevices;
      RecyclerView rvAvailableDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvAvailableDevices == null) {
        break missingId;
      }

      id = R.id.tbRangeTest;
      EnToolbar tbRangeTest = ViewBindings.findChildViewById(rootView, id);
      if (tbRangeTest == null) {
        break missingId;
      }

      id = R.id.tvNoAvailableDevices;
      AppCompatTextView tvNoAvailableDevices = ViewBindings.findChildViewById(rootView, id);
      if (tvNoAvailableDevices == null) {
        break missingId;
      }

      id = R.id.tvPlaceCommsKitInstruction;
      AppCompatTextView tvPlaceCommsKitInstruction = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaceCommsKitInstruction == null) {
        break missingId;
      }

      id = R.id.tvSelectDevices;
      AppCompatTextView tvSelectDevices = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectDevices == null) {
        break missingId;
      }

      id = R.id.tvSelectDevicesAndConfigure;
      AppCompatTextView tvSelectDevicesAndConfigure = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectDevicesAndConfigure == null) {
        break missingId;
      }

      id = R.id.tvSelectDevicesInfo;
      // Worked case: if tvNoAvailableDevices and tvSelectDevicesInfo were both absent, the block
      // would break at tvNoAvailableDevices, so only that name appears in the message.
      AppCompatTextView tvSelectDevicesInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectDevicesInfo == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the cast also requires the root of
      // fragment_range_test to be a ConstraintLayout.
      return new FragmentRangeTestBinding((ConstraintLayout) rootView, btConfigure,
          binding_clRangeTestProcess, binding_layoutRangeTestProcess, llAvailableDevicesContainer,
          llRangeTestContainer, binding_llTurnOnBleContainer, binding_llTurnOnLocationContainer,
          rvAvailableDevices, tbRangeTest, tvNoAvailableDevices, tvPlaceCommsKitInstruction,
          tvSelectDevices, tvSelectDevicesAndConfigure, tvSelectDevicesInfo);
    }
    // Only a break reaches here; getResourceName converts the stored id to its package:type/name
    // text so the message identifies the view by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
