/*
 * Gives typed access to the views of the fragment_add_devices_serials layout. inflate builds the
 * layout and passes its root to bind. bind looks up each required child by id, wraps three
 * included layouts in their own binding classes, and hands everything to the private constructor.
 * The first child it cannot find stops binding with a NullPointerException that names that id. The
 * root view is also exposed as the adddevicearray field, so both fields hold the same object.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * BindingClass for fragment_add_devices_serials.xml
 */
public final class FragmentAddDevicesSerialsBinding implements ViewBinding {
  /**
   * The view given to bind, kept for getRoot; it is the same object as adddevicearray, because
   * both come from casting that one view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout adddevicearray;

  @NonNull
  public final Button bDone;

  @NonNull
  public final ConstraintLayout clBottomLayout;

  /**
   * Kept as the included layout's binding rather than a raw view; bind builds it from the child
   * found under encharge_action_layout.
   */
  @NonNull
  public final ItemViewCreateEnchargeArrayBinding enchargeActionLayout;

  @NonNull
  public final TextView label;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final ItemViewCreateArrayBinding microInverterActionLayout;

  @NonNull
  public final RelativeLayout rlActionLayout;

  @NonNull
  public final RecyclerView rvDeviceList;

  @NonNull
  public final ScanViewBinding scanView;

  @NonNull
  public final EnToolbar tbHome;

  @NonNull
  public final TextView tvGatewayId;

  @NonNull
  public final TextView tvGatewayInformation;

  @NonNull
  public final TextView tvLink;

  private FragmentAddDevicesSerialsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout adddevicearray, @NonNull Button bDone,
      @NonNull ConstraintLayout clBottomLayout,
      @NonNull ItemViewCreateEnchargeArrayBinding enchargeActionLayout, @NonNull TextView label,
      @NonNull ConstraintLayout layout,
      @NonNull ItemViewCreateArrayBinding microInverterActionLayout,
      @NonNull RelativeLayout rlActionLayout, @NonNull RecyclerView rvDeviceList,
      @NonNull ScanViewBinding scanView, @NonNull EnToolbar tbHome, @NonNull TextView tvGatewayId,
      @NonNull TextView tvGatewayInformation, @NonNull TextView tvLink) {
    this.rootView = rootView;
    this.adddevicearray = adddevicearray;
    this.bDone = bDone;
    this.clBottomLayout = clBottomLayout;
    this.enchargeActionLayout = enchargeActionLayout;
    this.label = label;
    this.layout = layout;
    this.microInverterActionLayout = microInverterActionLayout;
    this.rlActionLayout = rlActionLayout;
    this.rvDeviceList = rvDeviceList;
    this.scanView = scanView;
    this.tbHome = tbHome;
    this.tvGatewayId = tvGatewayId;
    this.tvGatewayInformation = tvGatewayInformation;
    this.tvLink = tvLink;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attach set to false and then adds the root by hand. LayoutInflater returns the
   * parent when it attaches, and this way bind receives the layout's own root instead. Passing
   * parent still lets the inflater build fitting layout params. When attachToParent is true,
   * parent must be non-null, or addView throws a NullPointerException.
   */
  @NonNull
  public static FragmentAddDevicesSerialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_add_devices_serials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks children in field order and stops at the first absent one. Every break leaves the
   * labeled block and reaches the single throw below, which reports whatever id was tried last.
   */
  @NonNull
  public static FragmentAddDevicesSerialsBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // The root is cast, not searched for, because ViewBindings.findChildViewById only searches
      // below rootView and would never match the root's own id. A root that is not a
      // ConstraintLayout fails here with a ClassCastException before any lookup runs.
      ConstraintLayout adddevicearray = (ConstraintLayout) rootView;

      id = R.id.bDone;
      Button bDone = ViewBindings.findChildViewById(rootView, id);
      if (bDone == null) {
        break missingId;
      }

      id = R.id.clBottomLayout;
      ConstraintLayout clBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (clBottomLayout == null) {
        break missingId;
      }

      id = R.id.encharge_action_layout;
      View enchargeActionLayout = ViewBindings.findChildViewById(rootView, id);
      if (enchargeActionLayout == null) {
        break missingId;
      }
      // The nested binding is built only after the null check, so
      // ItemViewCreateEnchargeArrayBinding.bind never receives null from this path.
      ItemViewCreateEnchargeArrayBinding binding_enchargeActionLayout = ItemViewCreateEnchargeArrayBinding.bind(enchargeActionLayout);

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.layout;
      ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.micro_inverter_action_layout;
      View microInverterActionLayout = ViewBindings.findChildViewById(rootView, id);
      if (microInverterActionLayout == null) {
        break missingId;
      }
      // Same pattern as the encharge include: it checks the include's root for null first, then
      // wraps it in its binding.
      ItemViewCreateArrayBinding binding_microInverterActionLayout = ItemViewCreateArrayBinding.bind(microInverterActionLayout);

      id = R.id.rlActionLayout;
      RelativeLayout rlActionLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlActionLayout == null) {
        break missingId;
      }

      id = R.id.rvDeviceList;
      RecyclerView rvDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (rvDeviceList == null) {
        break missingId;
      }

      id = R.id.scanView;
      View scanView = ViewBindings.findChildViewById(rootView, id);
      if (scanView == null) {
        break missingId;
      }
      // The scan include is wrapped the same way, so callers get ScanViewBinding and never handle
      // the bare child.
      ScanViewBinding binding_scanView = ScanViewBinding.bind(scanView);

      id = R.id.tbHome;
      EnToolbar tbHome = ViewBindings.findChildViewById(rootView, id);
      if (tbHome == null) {
        break missingId;
      }

      id = R.id.tvGatewayId;
      TextView tvGatewayId = ViewBindings.findChildViewById(rootView, id);
      if (tvGatewayId == null) {
        break missingId;
      }

      id = R.id.tvGatewayInformation;
      TextView tvGatewayInformation = ViewBindings.findChildViewById(rootView, id);
      if (tvGatewayInformation == null) {
        break missingId;
      }

      id = R.id.tvLink;
      TextView tvLink = ViewBindings.findChildViewById(rootView, id);
      if (tvLink == null) {
        break missingId;
      }

      // Reached only when no check broke out of the block; the second cast of rootView yields the
      // same object already held in adddevicearray.
      return new FragmentAddDevicesSerialsBinding((ConstraintLayout) rootView, adddevicearray,
          bDone, clBottomLayout, binding_enchargeActionLayout, label, layout,
          binding_microInverterActionLayout, rlActionLayout, rvDeviceList, binding_scanView, tbHome,
          tvGatewayId, tvGatewayInformation, tvLink);
    }
    // Example: if tvLink is the only absent child, every earlier check passes, id still holds
    // R.id.tvLink, and the message ends with that id's resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
