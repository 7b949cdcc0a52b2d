/*
 * Holds typed references to the views of the micro-inverter validation layout. These include a
 * recycler view, a pull-to-refresh container, a toolbar, a connection ribbon and an included
 * yellow-box layout wrapped in its own binding. inflate produces the tree and passes its root to
 * bind. bind looks up each required id in sequence and creates the immutable binding only once all
 * are found. A missing view stops binding with an exception that names its id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public final class FragmentMicroInverterValidationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView ListOfMicroinverters;

  @NonNull
  public final AppCompatButton btnBottom;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final RecyclerView rvDeviceArray;

  @NonNull
  public final EnToolbar tbDetails;

  /**
   * Held only as a plain View, so type-specific methods need a cast.
   */
  @NonNull
  public final View view1;

  /**
   * Included layout exposed through MicroinverterValidationYellowBoxBinding, giving access to its
   * children without further lookups here.
   */
  @NonNull
  public final MicroinverterValidationYellowBoxBinding yellowBoxMicroinverter;

  private FragmentMicroInverterValidationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView ListOfMicroinverters, @NonNull AppCompatButton btnBottom,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull RecyclerView rvDeviceArray,
      @NonNull EnToolbar tbDetails, @NonNull View view1,
      @NonNull MicroinverterValidationYellowBoxBinding yellowBoxMicroinverter) {
    this.rootView = rootView;
    this.ListOfMicroinverters = ListOfMicroinverters;
    this.btnBottom = btnBottom;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.rvDeviceArray = rvDeviceArray;
    this.tbDetails = tbDetails;
    this.view1 = view1;
    this.yellowBoxMicroinverter = yellowBoxMicroinverter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMicroInverterValidationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false yields correct layout parameters while leaving
    // attachment to the explicit addView. A true attachToParent therefore requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_micro_inverter_validation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMicroInverterValidationBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first sets id, so breaking out leaves id on the first absent view. If btnBottom
    // were missing, for instance, id would be R.id.btnBottom and the remaining lookups would be
    // skipped.
    missingId: {
      id = R.id.ListOfMicroinverters;
      TextView ListOfMicroinverters = ViewBindings.findChildViewById(rootView, id);
      if (ListOfMicroinverters == null) {
        break missingId;
      }

      id = R.id.btnBottom;
      AppCompatButton btnBottom = ViewBindings.findChildViewById(rootView, id);
      if (btnBottom == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.layoutPullToRefresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.rvDeviceArray;
      RecyclerView rvDeviceArray = ViewBindings.findChildViewById(rootView, id);
      if (rvDeviceArray == null) {
        break missingId;
      }

      id = R.id.tbDetails;
      EnToolbar tbDetails = ViewBindings.findChildViewById(rootView, id);
      if (tbDetails == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.yellowBoxMicroinverter;
      View yellowBoxMicroinverter = ViewBindings.findChildViewById(rootView, id);
      if (yellowBoxMicroinverter == null) {
        break missingId;
      }
      // The yellow box is checked for null before its binding is created, so the nested bind
      // always receives an existing view.
      MicroinverterValidationYellowBoxBinding binding_yellowBoxMicroinverter = MicroinverterValidationYellowBoxBinding.bind(yellowBoxMicroinverter);

      // All eight required views were found. The constructor receives the nested binding in place
      // of the raw yellow-box view.
      return new FragmentMicroInverterValidationBinding((ConstraintLayout) rootView,
          ListOfMicroinverters, btnBottom, connectionRibbonView, layoutPullToRefresh, rvDeviceArray,
          tbDetails, view1, binding_yellowBoxMicroinverter);
    }
    // The stored id is turned into its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
