/*
 * Gives a fragment typed access to the views of the Envoy provisioning layout, including three
 * included sub-layouts that are exposed as binding objects of their own rather than as raw views.
 * inflate builds the layout from its resource and passes the root to bind. bind checks twelve
 * child IDs in a fixed order and binds each include as soon as that include's root view is found.
 * It then returns a fully populated instance, or throws, naming the first absent ID. Because the
 * nested bindings are created inside bind, a missing view inside an include also aborts this bind,
 * with the exception raised by the nested binding.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisioningDelayInfoView;

public final class FragmentEnvoyProvisionBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout, so the layout's top element must be of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clTurnOffManualOverrideNote;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * Nested binding for the bluetooth permission include; its root is the view with ID
   * layout_bluetooth_permission, and its inner views are reached through this object's own fields.
   */
  @NonNull
  public final LayoutGrantBluetoothPermissionBinding layoutBluetoothPermission;

  @NonNull
  public final LinearLayoutCompat llWiringDiagramOption;

  /**
   * Also a nested binding: the include's inner views are reached through it, and its root through
   * getRoot, which every ViewBinding provides.
   */
  @NonNull
  public final IncludeProvisionBottomLayoutBinding provisionBottomLayout;

  @NonNull
  public final RecyclerView rvProvisionStatus;

  /**
   * Nested binding for the shimmer loading include, built in bind from the view with ID
   * shimmerLoading.
   */
  @NonNull
  public final ItemShimmerEnvoyProvisionLoadingBinding shimmerLoading;

  @NonNull
  public final EnToolbar tbEnvoyProvision;

  /**
   * The view with ID tvInstruction must be an EnvoyProvisioningDelayInfoView, because the lookup
   * result is assigned to that type; a view of another class fails that assignment with
   * ClassCastException.
   */
  @NonNull
  public final EnvoyProvisioningDelayInfoView tvInstruction;

  @NonNull
  public final AppCompatTextView tvTurnOffManualOverrideNoteHeader;

  @NonNull
  public final AppCompatTextView tvTurnOffManualOverrideNoteKnowMore;

  @NonNull
  public final AppCompatTextView tvTurnOffManualOverrideNoteText;

  /**
   * Private, so the only way to get an instance is through bind, after every lookup has returned
   * non-null.
   */
  private FragmentEnvoyProvisionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clTurnOffManualOverrideNote,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull LayoutGrantBluetoothPermissionBinding layoutBluetoothPermission,
      @NonNull LinearLayoutCompat llWiringDiagramOption,
      @NonNull IncludeProvisionBottomLayoutBinding provisionBottomLayout,
      @NonNull RecyclerView rvProvisionStatus,
      @NonNull ItemShimmerEnvoyProvisionLoadingBinding shimmerLoading,
      @NonNull EnToolbar tbEnvoyProvision, @NonNull EnvoyProvisioningDelayInfoView tvInstruction,
      @NonNull AppCompatTextView tvTurnOffManualOverrideNoteHeader,
      @NonNull AppCompatTextView tvTurnOffManualOverrideNoteKnowMore,
      @NonNull AppCompatTextView tvTurnOffManualOverrideNoteText) {
    this.rootView = rootView;
    this.clTurnOffManualOverrideNote = clTurnOffManualOverrideNote;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutBluetoothPermission = layoutBluetoothPermission;
    this.llWiringDiagramOption = llWiringDiagramOption;
    this.provisionBottomLayout = provisionBottomLayout;
    this.rvProvisionStatus = rvProvisionStatus;
    this.shimmerLoading = shimmerLoading;
    this.tbEnvoyProvision = tbEnvoyProvision;
    this.tvInstruction = tvInstruction;
    this.tvTurnOffManualOverrideNoteHeader = tvTurnOffManualOverrideNoteHeader;
    this.tvTurnOffManualOverrideNoteKnowMore = tvTurnOffManualOverrideNoteKnowMore;
    this.tvTurnOffManualOverrideNoteText = tvTurnOffManualOverrideNoteText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnvoyProvisionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout's own root, which bind expects; parent
    // only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_envoy_provision, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnvoyProvisionBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    // A break jumps past the return with id holding the failing ID; for example, if
    // connectionRibbonView and rvProvisionStatus are both absent, id is R.id.connectionRibbonView
    // at the first break, and rvProvisionStatus is never checked.
    missingId: {
      id = R.id.clTurnOffManualOverrideNote;
      ConstraintLayout clTurnOffManualOverrideNote = ViewBindings.findChildViewById(rootView, id);
      if (clTurnOffManualOverrideNote == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.layout_bluetooth_permission;
      View layoutBluetoothPermission = ViewBindings.findChildViewById(rootView, id);
      if (layoutBluetoothPermission == null) {
        break missingId;
      }
      // Binding here, before the later IDs are checked, means a missing view inside this include
      // is reported ahead of any missing view further down the list.
      LayoutGrantBluetoothPermissionBinding binding_layoutBluetoothPermission = LayoutGrantBluetoothPermissionBinding.bind(layoutBluetoothPermission);

      id = R.id.llWiringDiagramOption;
      LinearLayoutCompat llWiringDiagramOption = ViewBindings.findChildViewById(rootView, id);
      if (llWiringDiagramOption == null) {
        break missingId;
      }

      id = R.id.provisionBottomLayout;
      View provisionBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (provisionBottomLayout == null) {
        break missingId;
      }
      // provisionBottomLayout is bound before rvProvisionStatus is looked up, so a missing child
      // inside this include throws from the nested bind even if rvProvisionStatus is also missing.
      IncludeProvisionBottomLayoutBinding binding_provisionBottomLayout = IncludeProvisionBottomLayoutBinding.bind(provisionBottomLayout);

      id = R.id.rvProvisionStatus;
      RecyclerView rvProvisionStatus = ViewBindings.findChildViewById(rootView, id);
      if (rvProvisionStatus == null) {
        break missingId;
      }

      id = R.id.shimmerLoading;
      View shimmerLoading = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLoading == null) {
        break missingId;
      }
      // The shimmer include is bound the same way; its nested bind must succeed before the toolbar
      // and text views are looked up.
      ItemShimmerEnvoyProvisionLoadingBinding binding_shimmerLoading = ItemShimmerEnvoyProvisionLoadingBinding.bind(shimmerLoading);

      id = R.id.tbEnvoyProvision;
      EnToolbar tbEnvoyProvision = ViewBindings.findChildViewById(rootView, id);
      if (tbEnvoyProvision == null) {
        break missingId;
      }

      id = R.id.tvInstruction;
      EnvoyProvisioningDelayInfoView tvInstruction = ViewBindings.findChildViewById(rootView, id);
      if (tvInstruction == null) {
        break missingId;
      }

      id = R.id.tvTurnOffManualOverrideNoteHeader;
      AppCompatTextView tvTurnOffManualOverrideNoteHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvTurnOffManualOverrideNoteHeader == null) {
        break missingId;
      }

      id = R.id.tvTurnOffManualOverrideNoteKnowMore;
      AppCompatTextView tvTurnOffManualOverrideNoteKnowMore = ViewBindings.findChildViewById(rootView, id);
      if (tvTurnOffManualOverrideNoteKnowMore == null) {
        break missingId;
      }

      id = R.id.tvTurnOffManualOverrideNoteText;
      AppCompatTextView tvTurnOffManualOverrideNoteText = ViewBindings.findChildViewById(rootView, id);
      if (tvTurnOffManualOverrideNoteText == null) {
        break missingId;
      }

      // Every value passed here has passed its null check; the root cast to ConstraintLayout runs
      // last, so a root of the wrong type throws ClassCastException only after all lookups
      // succeed.
      return new FragmentEnvoyProvisionBinding((ConstraintLayout) rootView,
          clTurnOffManualOverrideNote, connectionRibbonView, binding_layoutBluetoothPermission,
          llWiringDiagramOption, binding_provisionBottomLayout, rvProvisionStatus,
          binding_shimmerLoading, tbEnvoyProvision, tvInstruction,
          tvTurnOffManualOverrideNoteHeader, tvTurnOffManualOverrideNoteKnowMore,
          tvTurnOffManualOverrideNoteText);
    }
    // getResourceName gives the package:id/entry form of the failing ID, for example ending in
    // id/tbEnvoyProvision, so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
