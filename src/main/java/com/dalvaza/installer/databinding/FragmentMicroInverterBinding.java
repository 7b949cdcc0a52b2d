/*
 * Gives typed access to the views of the micro-inverter layout, including two recycler views and
 * three included sub-layouts that are exposed as their own binding objects rather than raw views.
 * inflate creates the tree and delegates to bind. bind resolves every required id in a fixed
 * order, wraps each included root through its binding class, and constructs the immutable holder
 * only after all lookups succeed. The first missing view stops the lookup with an exception naming
 * that id, so a partly filled binding is never returned.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public final class FragmentMicroInverterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LayoutAddMoreDeviceBinding addMoreDevice;

  @NonNull
  public final LayoutAssignDevicesBinding assignDevices;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  /**
   * Also an included layout, found as a plain View under R.id.moveMicroInverters and then wrapped
   * by LayoutMoveMicroinvertersHintBinding.
   */
  @NonNull
  public final LayoutMoveMicroinvertersHintBinding moveMicroInverters;

  @NonNull
  public final RelativeLayout rlHelpContainer;

  @NonNull
  public final RecyclerView rvMicroInverters;

  @NonNull
  public final RecyclerView rvRetiredMicroInverters;

  @NonNull
  public final AppCompatTextView tvActiveCount;

  @NonNull
  public final AppCompatTextView tvError;

  @NonNull
  public final AppCompatTextView tvGatewayId;

  /**
   * Typed as Button, unlike the other tv-prefixed fields, which are AppCompatTextView. Code using
   * it works with the Button API.
   */
  @NonNull
  public final Button tvMoveMicros;

  @NonNull
  public final AppCompatTextView tvNotePv;

  /**
   * A plain View, so without a cast only View-level properties such as visibility or size can be
   * changed through it.
   */
  @NonNull
  public final View tvPadding;

  @NonNull
  public final AppCompatTextView tvPhaseDropDown;

  @NonNull
  public final AppCompatTextView tvRetiredCount;

  private FragmentMicroInverterBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutAddMoreDeviceBinding addMoreDevice,
      @NonNull LayoutAssignDevicesBinding assignDevices,
      @NonNull ReloadFrameLayout layoutPullToRefresh,
      @NonNull LayoutMoveMicroinvertersHintBinding moveMicroInverters,
      @NonNull RelativeLayout rlHelpContainer,
      @NonNull RecyclerView rvMicroInverters, @NonNull RecyclerView rvRetiredMicroInverters,
      @NonNull AppCompatTextView tvActiveCount,
      @NonNull AppCompatTextView tvError, @NonNull AppCompatTextView tvGatewayId,
      @NonNull Button tvMoveMicros, @NonNull AppCompatTextView tvNotePv, @NonNull View tvPadding,
      @NonNull AppCompatTextView tvPhaseDropDown, @NonNull AppCompatTextView tvRetiredCount) {
    this.rootView = rootView;
    this.addMoreDevice = addMoreDevice;
    this.assignDevices = assignDevices;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.moveMicroInverters = moveMicroInverters;
    this.rlHelpContainer = rlHelpContainer;
    this.rvMicroInverters = rvMicroInverters;
    this.rvRetiredMicroInverters = rvRetiredMicroInverters;
    this.tvActiveCount = tvActiveCount;
    this.tvError = tvError;
    this.tvGatewayId = tvGatewayId;
    this.tvMoveMicros = tvMoveMicros;
    this.tvNotePv = tvNotePv;
    this.tvPadding = tvPadding;
    this.tvPhaseDropDown = tvPhaseDropDown;
    this.tvRetiredCount = tvRetiredCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMicroInverterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so inflation can compute layout parameters. With attach set to
    // false, the view joins the parent solely through the explicit addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_micro_inverter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMicroInverterBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block makes every failed lookup jump to the shared error path. Because id is
    // assigned before each search, id then holds the first missing view. For example, an absent
    // tvError leaves id equal to R.id.tvError.
    missingId: {
      id = R.id.addMoreDevice;
      View addMoreDevice = ViewBindings.findChildViewById(rootView, id);
      if (addMoreDevice == null) {
        break missingId;
      }
      // Runs only after the null check passes, so the nested binding is built from a view known to
      // exist. The included layout's root view is handed to that class's bind.
      LayoutAddMoreDeviceBinding binding_addMoreDevice = LayoutAddMoreDeviceBinding.bind(addMoreDevice);

      id = R.id.assignDevices;
      View assignDevices = ViewBindings.findChildViewById(rootView, id);
      if (assignDevices == null) {
        break missingId;
      }
      // Same pattern as addMoreDevice: the raw view is found first, then replaced by its binding
      // before construction.
      LayoutAssignDevicesBinding binding_assignDevices = LayoutAssignDevicesBinding.bind(assignDevices);

      id = R.id.layoutPullToRefresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.moveMicroInverters;
      View moveMicroInverters = ViewBindings.findChildViewById(rootView, id);
      if (moveMicroInverters == null) {
        break missingId;
      }
      LayoutMoveMicroinvertersHintBinding binding_moveMicroInverters = LayoutMoveMicroinvertersHintBinding.bind(moveMicroInverters);

      id = R.id.rlHelpContainer;
      RelativeLayout rlHelpContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlHelpContainer == null) {
        break missingId;
      }

      id = R.id.rvMicroInverters;
      RecyclerView rvMicroInverters = ViewBindings.findChildViewById(rootView, id);
      if (rvMicroInverters == null) {
        break missingId;
      }

      id = R.id.rvRetiredMicroInverters;
      RecyclerView rvRetiredMicroInverters = ViewBindings.findChildViewById(rootView, id);
      if (rvRetiredMicroInverters == null) {
        break missingId;
      }

      id = R.id.tvActiveCount;
      AppCompatTextView tvActiveCount = ViewBindings.findChildViewById(rootView, id);
      if (tvActiveCount == null) {
        break missingId;
      }

      id = R.id.tvError;
      AppCompatTextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvGatewayId;
      AppCompatTextView tvGatewayId = ViewBindings.findChildViewById(rootView, id);
      if (tvGatewayId == null) {
        break missingId;
      }

      id = R.id.tvMoveMicros;
      Button tvMoveMicros = ViewBindings.findChildViewById(rootView, id);
      if (tvMoveMicros == null) {
        break missingId;
      }

      id = R.id.tvNotePv;
      AppCompatTextView tvNotePv = ViewBindings.findChildViewById(rootView, id);
      if (tvNotePv == null) {
        break missingId;
      }

      id = R.id.tvPadding;
      View tvPadding = ViewBindings.findChildViewById(rootView, id);
      if (tvPadding == null) {
        break missingId;
      }

      id = R.id.tvPhaseDropDown;
      AppCompatTextView tvPhaseDropDown = ViewBindings.findChildViewById(rootView, id);
      if (tvPhaseDropDown == null) {
        break missingId;
      }

      id = R.id.tvRetiredCount;
      AppCompatTextView tvRetiredCount = ViewBindings.findChildViewById(rootView, id);
      if (tvRetiredCount == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded. The three included layouts are passed as
      // their binding objects, not the raw views, in the positions the constructor parameters
      // expect.
      return new FragmentMicroInverterBinding((ConstraintLayout) rootView, binding_addMoreDevice,
          binding_assignDevices, layoutPullToRefresh, binding_moveMicroInverters, rlHelpContainer,
          rvMicroInverters, rvRetiredMicroInverters, tvActiveCount, tvError, tvGatewayId,
          tvMoveMicros, tvNotePv, tvPadding, tvPhaseDropDown, tvRetiredCount);
    }
    // Looks up the resource name of the id left by the failed step so the error message identifies
    // the missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
