/*
 * Wraps one inflated fragment_encharge_list_old layout and exposes its sixteen required descendant
 * views as final public fields. Two of them, addMoreDevice and llLimitPowerOutput, are exposed as
 * nested binding objects rather than raw views. Callers either use inflate, which builds the view
 * tree and passes it to bind, or call bind on a tree they already hold. bind resolves every id
 * before the private constructor runs, so an instance exists only when every lookup succeeded.
 * Fields are set once, so every reference stays tied to the single root passed to bind.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public final class FragmentEnchargeListOldBinding implements ViewBinding {
  /**
   * The inflated layout root; getRoot returns it, and every other field is a descendant of it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding built over the included child view, so its own fields reach views one level
   * deeper in the tree.
   */
  @NonNull
  public final LayoutAddMoreDeviceBinding addMoreDevice;

  @NonNull
  public final ConstraintLayout clVeryLowSoc;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final View divider;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final LinearLayout llBottomLayout;

  @NonNull
  public final ItemCheckListBinding llLimitPowerOutput;

  @NonNull
  public final RelativeLayout rlHelpContainer;

  @NonNull
  public final RecyclerView rvEncharges;

  @NonNull
  public final EnToolbar tbEnchargeList;

  @NonNull
  public final AppCompatTextView tvChange;

  @NonNull
  public final AppCompatTextView tvError;

  @NonNull
  public final AppCompatTextView tvVeryLowSoc;

  @NonNull
  public final AppCompatTextView tvVeryLowSocHeader;

  @NonNull
  public final AppCompatImageView tvVeryLowSocHelp;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private FragmentEnchargeListOldBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutAddMoreDeviceBinding addMoreDevice, @NonNull ConstraintLayout clVeryLowSoc,
      @NonNull ConnectionRibbonView connectionRibbonView, @NonNull View divider,
      @NonNull View dividerTop, @NonNull ReloadFrameLayout layoutPullToRefresh,
      @NonNull LinearLayout llBottomLayout, @NonNull ItemCheckListBinding llLimitPowerOutput,
      @NonNull RelativeLayout rlHelpContainer, @NonNull RecyclerView rvEncharges,
      @NonNull EnToolbar tbEnchargeList, @NonNull AppCompatTextView tvChange,
      @NonNull AppCompatTextView tvError, @NonNull AppCompatTextView tvVeryLowSoc,
      @NonNull AppCompatTextView tvVeryLowSocHeader, @NonNull AppCompatImageView tvVeryLowSocHelp) {
    this.rootView = rootView;
    this.addMoreDevice = addMoreDevice;
    this.clVeryLowSoc = clVeryLowSoc;
    this.connectionRibbonView = connectionRibbonView;
    this.divider = divider;
    this.dividerTop = dividerTop;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.llBottomLayout = llBottomLayout;
    this.llLimitPowerOutput = llLimitPowerOutput;
    this.rlHelpContainer = rlHelpContainer;
    this.rvEncharges = rvEncharges;
    this.tbEnchargeList = tbEnchargeList;
    this.tvChange = tvChange;
    this.tvError = tvError;
    this.tvVeryLowSoc = tvVeryLowSoc;
    this.tvVeryLowSocHeader = tvVeryLowSocHeader;
    this.tvVeryLowSocHelp = tvVeryLowSocHelp;
  }

  /**
   * Returns the same ConstraintLayout that bind cast from its argument, typed narrower than the
   * ViewBinding interface's View.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true the parent must be non-null, because it is dereferenced to add the
   * new root.
   */
  @NonNull
  public static FragmentEnchargeListOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent supply layout params but leaves adding
    // the view to the code below, so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.fragment_encharge_list_old, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnchargeListOldBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id kept for the error message.
    int id;
    // Lookups run in field order, so if both divider and tvError were missing, the exception would
    // name divider only.
    missingId: {
      id = R.id.addMoreDevice;
      View addMoreDevice = ViewBindings.findChildViewById(rootView, id);
      if (addMoreDevice == null) {
        break missingId;
      }
      // The nested binding's own bind runs here, before any later id is checked, so its checks
      // happen first.
      LayoutAddMoreDeviceBinding binding_addMoreDevice = LayoutAddMoreDeviceBinding.bind(addMoreDevice);

      id = R.id.clVeryLowSoc;
      ConstraintLayout clVeryLowSoc = ViewBindings.findChildViewById(rootView, id);
      if (clVeryLowSoc == null) {
        break missingId;
      }

      id = R.id.connection_ribbon_view;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider_top;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.layout_pull_to_refresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.llBottomLayout;
      LinearLayout llBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (llBottomLayout == null) {
        break missingId;
      }

      id = R.id.llLimitPowerOutput;
      // Looked up as a plain View because only the binding built from it is stored.
      View llLimitPowerOutput = ViewBindings.findChildViewById(rootView, id);
      if (llLimitPowerOutput == null) {
        break missingId;
      }
      ItemCheckListBinding binding_llLimitPowerOutput = ItemCheckListBinding.bind(llLimitPowerOutput);

      id = R.id.rlHelpContainer;
      RelativeLayout rlHelpContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlHelpContainer == null) {
        break missingId;
      }

      id = R.id.rvEncharges;
      RecyclerView rvEncharges = ViewBindings.findChildViewById(rootView, id);
      if (rvEncharges == null) {
        break missingId;
      }

      id = R.id.tbEnchargeList;
      EnToolbar tbEnchargeList = ViewBindings.findChildViewById(rootView, id);
      if (tbEnchargeList == null) {
        break missingId;
      }

      id = R.id.tvChange;
      AppCompatTextView tvChange = ViewBindings.findChildViewById(rootView, id);
      if (tvChange == null) {
        break missingId;
      }

      id = R.id.tvError;
      AppCompatTextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvVeryLowSoc;
      AppCompatTextView tvVeryLowSoc = ViewBindings.findChildViewById(rootView, id);
      if (tvVeryLowSoc == null) {
        break missingId;
      }

      id = R.id.tvVeryLowSocHeader;
      AppCompatTextView tvVeryLowSocHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvVeryLowSocHeader == null) {
        break missingId;
      }

      id = R.id.tvVeryLowSocHelp;
      AppCompatImageView tvVeryLowSocHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvVeryLowSocHelp == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the cast assumes the layout root is a
      // ConstraintLayout.
      return new FragmentEnchargeListOldBinding((ConstraintLayout) rootView, binding_addMoreDevice,
          clVeryLowSoc, connectionRibbonView, divider, dividerTop, layoutPullToRefresh,
          llBottomLayout, binding_llLimitPowerOutput, rlHelpContainer, rvEncharges, tbEnchargeList,
          tvChange, tvError, tvVeryLowSoc, tvVeryLowSocHeader, tvVeryLowSocHelp);
    }
    // Converts the numeric id kept when the block was left into its resource name, of the form
    // package:id/divider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
