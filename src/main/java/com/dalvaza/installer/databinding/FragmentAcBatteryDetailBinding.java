/*
 * Wraps the fragment_ac_battery_detail layout, a ConstraintLayout tree with an EnToolbar, a
 * ReloadFrameLayout, a ConnectionRibbonView, an AppCompatButton, an ImageView, nine TextViews,
 * five plain Views, other containers and four included detail rows. Callers inflate it, which
 * calls bind, or call bind on an existing tree. bind looks up all twenty-five children in a fixed
 * order and either returns a fully filled instance or throws on the first one that is absent. The
 * four detail rows are exposed as separate LayoutDetailItemBinding instances, each built from its
 * own included subtree.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public final class FragmentAcBatteryDetailBinding implements ViewBinding {
  /**
   * Private root; getRoot returns it typed as ConstraintLayout, matching the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btDeleteBattery;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * The four detail fields share one binding type, but each is built by binding a different view
   * found under its own ID, so the same inner field on each refers to a different view.
   */
  @NonNull
  public final LayoutDetailItemBinding layoutDetailId;

  @NonNull
  public final LayoutDetailItemBinding layoutDetailPartNo;

  @NonNull
  public final LayoutDetailItemBinding layoutDetailSerialNo;

  @NonNull
  public final LayoutDetailItemBinding layoutDetailSkuId;

  /**
   * Declared as ReloadFrameLayout. The view with this ID must be that class or a subclass, because
   * bind assigns the lookup result straight to this type.
   */
  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final ConstraintLayout phaseSelectionLayout;

  @NonNull
  public final ImageView subStatusIcon;

  @NonNull
  public final EnToolbar tbAcBatteryDetail;

  @NonNull
  public final TextView tvChargePercentage;

  @NonNull
  public final TextView tvDeviceStatus;

  @NonNull
  public final TextView tvEnvoy;

  @NonNull
  public final TextView tvEnvoyChange;

  @NonNull
  public final TextView tvEnvoyTitle;

  @NonNull
  public final TextView tvLastUpdate;

  @NonNull
  public final TextView tvPhaseSelected;

  @NonNull
  public final TextView tvPhaseSelectionTitle;

  @NonNull
  public final TextView tvSelectPhase;

  /**
   * view1 to view5 are held as plain View, so only View methods are available on them without a
   * cast.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  @NonNull
  public final View view5;

  /**
   * Only bind calls this constructor, after every lookup has returned non-null, so all fields stay
   * non-null for the life of the instance.
   */
  private FragmentAcBatteryDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btDeleteBattery,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull LayoutDetailItemBinding layoutDetailId,
      @NonNull LayoutDetailItemBinding layoutDetailPartNo,
      @NonNull LayoutDetailItemBinding layoutDetailSerialNo,
      @NonNull LayoutDetailItemBinding layoutDetailSkuId,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull LinearLayout linearLayout2,
      @NonNull ConstraintLayout phaseSelectionLayout, @NonNull ImageView subStatusIcon,
      @NonNull EnToolbar tbAcBatteryDetail, @NonNull TextView tvChargePercentage,
      @NonNull TextView tvDeviceStatus, @NonNull TextView tvEnvoy, @NonNull TextView tvEnvoyChange,
      @NonNull TextView tvEnvoyTitle, @NonNull TextView tvLastUpdate,
      @NonNull TextView tvPhaseSelected, @NonNull TextView tvPhaseSelectionTitle,
      @NonNull TextView tvSelectPhase, @NonNull View view1, @NonNull View view2,
      @NonNull View view3, @NonNull View view4, @NonNull View view5) {
    this.rootView = rootView;
    this.btDeleteBattery = btDeleteBattery;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutDetailId = layoutDetailId;
    this.layoutDetailPartNo = layoutDetailPartNo;
    this.layoutDetailSerialNo = layoutDetailSerialNo;
    this.layoutDetailSkuId = layoutDetailSkuId;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.linearLayout2 = linearLayout2;
    this.phaseSelectionLayout = phaseSelectionLayout;
    this.subStatusIcon = subStatusIcon;
    this.tbAcBatteryDetail = tbAcBatteryDetail;
    this.tvChargePercentage = tvChargePercentage;
    this.tvDeviceStatus = tvDeviceStatus;
    this.tvEnvoy = tvEnvoy;
    this.tvEnvoyChange = tvEnvoyChange;
    this.tvEnvoyTitle = tvEnvoyTitle;
    this.tvLastUpdate = tvLastUpdate;
    this.tvPhaseSelected = tvPhaseSelected;
    this.tvPhaseSelectionTitle = tvPhaseSelectionTitle;
    this.tvSelectPhase = tvSelectPhase;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
    this.view4 = view4;
    this.view5 = view5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument form exists here; for a detached root pass null and false. Inflation
   * is always detached, with the view added to the parent afterwards so that bind sees the layout
   * root. A true attachToParent needs a non-null parent.
   */
  @NonNull
  public static FragmentAcBatteryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_ac_battery_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAcBatteryDetailBinding bind(@NonNull View rootView) {
    // Updated before every lookup; when a break leaves the block it holds the first missing ID, in
    // the order the lookups run below.
    int id;
    missingId: {
      id = R.id.bt_delete_battery;
      AppCompatButton btDeleteBattery = ViewBindings.findChildViewById(rootView, id);
      if (btDeleteBattery == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.layout_detail_id;
      // Each included row is found as a plain View and then wrapped; a missing row breaks out
      // before any nested bind is attempted for it.
      View layoutDetailId = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetailId == null) {
        break missingId;
      }
      // Wrapped right after its own null check and before the next lookup, so the nested bindings
      // are built in the order the rows are checked.
      LayoutDetailItemBinding binding_layoutDetailId = LayoutDetailItemBinding.bind(layoutDetailId);

      id = R.id.layout_detail_part_no;
      View layoutDetailPartNo = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetailPartNo == null) {
        break missingId;
      }
      LayoutDetailItemBinding binding_layoutDetailPartNo = LayoutDetailItemBinding.bind(layoutDetailPartNo);

      id = R.id.layout_detail_serial_no;
      View layoutDetailSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetailSerialNo == null) {
        break missingId;
      }
      LayoutDetailItemBinding binding_layoutDetailSerialNo = LayoutDetailItemBinding.bind(layoutDetailSerialNo);

      id = R.id.layout_detail_sku_id;
      View layoutDetailSkuId = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetailSkuId == null) {
        break missingId;
      }
      LayoutDetailItemBinding binding_layoutDetailSkuId = LayoutDetailItemBinding.bind(layoutDetailSkuId);

      id = R.id.layout_pull_to_refresh;
      // The lookup result is cast on assignment, so a view of another class with this ID throws
      // ClassCastException here rather than the missing-ID error.
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.phase_selection_layout;
      ConstraintLayout phaseSelectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (phaseSelectionLayout == null) {
        break missingId;
      }

      id = R.id.sub_status_icon;
      ImageView subStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (subStatusIcon == null) {
        break missingId;
      }

      id = R.id.tb_ac_battery_detail;
      EnToolbar tbAcBatteryDetail = ViewBindings.findChildViewById(rootView, id);
      if (tbAcBatteryDetail == null) {
        break missingId;
      }

      id = R.id.tv_charge_percentage;
      TextView tvChargePercentage = ViewBindings.findChildViewById(rootView, id);
      if (tvChargePercentage == null) {
        break missingId;
      }

      id = R.id.tv_device_status;
      TextView tvDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceStatus == null) {
        break missingId;
      }

      id = R.id.tv_envoy;
      TextView tvEnvoy = ViewBindings.findChildViewById(rootView, id);
      if (tvEnvoy == null) {
        break missingId;
      }

      id = R.id.tv_envoy_change;
      TextView tvEnvoyChange = ViewBindings.findChildViewById(rootView, id);
      if (tvEnvoyChange == null) {
        break missingId;
      }

      id = R.id.tv_envoy_title;
      TextView tvEnvoyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEnvoyTitle == null) {
        break missingId;
      }

      id = R.id.tv_last_update;
      TextView tvLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdate == null) {
        break missingId;
      }

      id = R.id.tv_phase_selected;
      TextView tvPhaseSelected = ViewBindings.findChildViewById(rootView, id);
      if (tvPhaseSelected == null) {
        break missingId;
      }

      id = R.id.tv_phase_selection_title;
      TextView tvPhaseSelectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPhaseSelectionTitle == null) {
        break missingId;
      }

      id = R.id.tv_select_phase;
      TextView tvSelectPhase = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectPhase == null) {
        break missingId;
      }

      // Example: if view3 and view5 are both absent, the block breaks at view3 and the message
      // names only view3.
      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      id = R.id.view4;
      View view4 = ViewBindings.findChildViewById(rootView, id);
      if (view4 == null) {
        break missingId;
      }

      id = R.id.view5;
      View view5 = ViewBindings.findChildViewById(rootView, id);
      if (view5 == null) {
        break missingId;
      }

      // Reached only after all twenty-five lookups succeed; the cast requires the root to be a
      // ConstraintLayout.
      return new FragmentAcBatteryDetailBinding((ConstraintLayout) rootView, btDeleteBattery,
          connectionRibbonView, binding_layoutDetailId, binding_layoutDetailPartNo,
          binding_layoutDetailSerialNo, binding_layoutDetailSkuId, layoutPullToRefresh,
          linearLayout2, phaseSelectionLayout, subStatusIcon, tbAcBatteryDetail, tvChargePercentage,
          tvDeviceStatus, tvEnvoy, tvEnvoyChange, tvEnvoyTitle, tvLastUpdate, tvPhaseSelected,
          tvPhaseSelectionTitle, tvSelectPhase, view1, view2, view3,
          view4, view5);
    }
    // Turns the stored ID into a name of the form package:id/entry. If the toolbar is missing and
    // every view checked before it exists, the message names tb_ac_battery_detail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
