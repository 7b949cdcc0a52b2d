/*
 * Gives typed, non-null references to the bottom section of a provisioning screen inside a
 * ConstraintLayout root. That section holds an action button, three dividers, an inner info
 * layout, a ProgressBar, a SpinKitView indicator and seven text views. bind is the only way to
 * build an instance: it checks all fourteen children in a fixed order and passes them to the
 * private constructor. Callers then read the public fields and use getRoot to place the layout.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.github.ybq.android.spinkit.SpinKitView;

public final class IncludeProvisionBottomLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnProvisionAction;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final ConstraintLayout layoutProvisionInfo;

  @NonNull
  public final ProgressBar pbProvision;

  @NonNull
  public final SpinKitView progressIndicator;

  @NonNull
  public final AppCompatTextView tvIQBatteryStatus;

  @NonNull
  public final AppCompatTextView tvKnowProvisionState;

  @NonNull
  public final AppCompatTextView tvLastUpdate;

  @NonNull
  public final AppCompatTextView tvNegativeOption;

  @NonNull
  public final AppCompatTextView tvNotDiscoveredMsg;

  @NonNull
  public final AppCompatTextView tvProvisionInfo;

  @NonNull
  public final AppCompatTextView tvProvisionStatus;

  /**
   * Several parameters share a type (three Views and seven AppCompatTextViews), so a call that
   * swaps two of them still compiles but leaves fields pointing at the wrong views; the call in
   * bind must keep this order.
   */
  private IncludeProvisionBottomLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnProvisionAction, @NonNull View divider, @NonNull View divider2,
      @NonNull View divider3, @NonNull ConstraintLayout layoutProvisionInfo,
      @NonNull ProgressBar pbProvision, @NonNull SpinKitView progressIndicator,
      @NonNull AppCompatTextView tvIQBatteryStatus, @NonNull AppCompatTextView tvKnowProvisionState,
      @NonNull AppCompatTextView tvLastUpdate, @NonNull AppCompatTextView tvNegativeOption,
      @NonNull AppCompatTextView tvNotDiscoveredMsg, @NonNull AppCompatTextView tvProvisionInfo,
      @NonNull AppCompatTextView tvProvisionStatus) {
    this.rootView = rootView;
    this.btnProvisionAction = btnProvisionAction;
    this.divider = divider;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.layoutProvisionInfo = layoutProvisionInfo;
    this.pbProvision = pbProvision;
    this.progressIndicator = progressIndicator;
    this.tvIQBatteryStatus = tvIQBatteryStatus;
    this.tvKnowProvisionState = tvKnowProvisionState;
    this.tvLastUpdate = tvLastUpdate;
    this.tvNegativeOption = tvNegativeOption;
    this.tvNotDiscoveredMsg = tvNotDiscoveredMsg;
    this.tvProvisionInfo = tvProvisionInfo;
    this.tvProvisionStatus = tvProvisionStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The IDs are walked from btn_provision_action to tv_provision_status, and id always holds the
   * one being checked. For example, if divider and divider2 exist but divider3 does not, the block
   * exits at the divider3 check with id equal to R.id.divider3. The lookups after it never run.
   */
  @NonNull
  public static IncludeProvisionBottomLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_provision_action;
      AppCompatButton btnProvisionAction = ViewBindings.findChildViewById(rootView, id);
      if (btnProvisionAction == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      // layoutProvisionInfo is itself a ConstraintLayout nested below the root. The later lookups
      // can still reach views inside it, because the search covers the root's descendants and not
      // only its direct children.
      id = R.id.layoutProvisionInfo;
      ConstraintLayout layoutProvisionInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutProvisionInfo == null) {
        break missingId;
      }

      id = R.id.pb_provision;
      ProgressBar pbProvision = ViewBindings.findChildViewById(rootView, id);
      if (pbProvision == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      SpinKitView progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      // Field names and ID spellings differ in style here (tvIQBatteryStatus comes from
      // tv_iq_battery_status), so read each field's ID from its lookup line.
      id = R.id.tv_iq_battery_status;
      AppCompatTextView tvIQBatteryStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvIQBatteryStatus == null) {
        break missingId;
      }

      id = R.id.tvKnowProvisionState;
      AppCompatTextView tvKnowProvisionState = ViewBindings.findChildViewById(rootView, id);
      if (tvKnowProvisionState == null) {
        break missingId;
      }

      id = R.id.tvLastUpdate;
      AppCompatTextView tvLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdate == null) {
        break missingId;
      }

      id = R.id.tvNegativeOption;
      AppCompatTextView tvNegativeOption = ViewBindings.findChildViewById(rootView, id);
      if (tvNegativeOption == null) {
        break missingId;
      }

      id = R.id.tvNotDiscoveredMsg;
      AppCompatTextView tvNotDiscoveredMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvNotDiscoveredMsg == null) {
        break missingId;
      }

      id = R.id.tv_provision_info;
      AppCompatTextView tvProvisionInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvProvisionInfo == null) {
        break missingId;
      }

      id = R.id.tv_provision_status;
      AppCompatTextView tvProvisionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvProvisionStatus == null) {
        break missingId;
      }

      // The cast to ConstraintLayout is unchecked, so a root of another type throws
      // ClassCastException here, after all fourteen lookups have passed.
      return new IncludeProvisionBottomLayoutBinding((ConstraintLayout) rootView,
          btnProvisionAction, divider, divider2, divider3, layoutProvisionInfo, pbProvision,
          progressIndicator, tvIQBatteryStatus, tvKnowProvisionState, tvLastUpdate,
          tvNegativeOption, tvNotDiscoveredMsg, tvProvisionInfo, tvProvisionStatus);
    }
    // getResourceName turns the int ID into its package:type/entry name for the message, so the
    // exception names the view the inflated layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
