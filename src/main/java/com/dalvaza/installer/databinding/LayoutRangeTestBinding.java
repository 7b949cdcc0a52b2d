/*
 * Holds typed references to the twenty-seven child views of the range test screen layout and to
 * its ConstraintLayout root, so callers reach widgets through fields instead of repeated ID
 * lookups. The static bind method is the only source of instances. It looks up each child ID under
 * a given root view in a fixed order. It then either passes every found view to the private
 * constructor or throws, naming the first ID it could not find. getRoot hands back the same root
 * view that bind received, cast to ConstraintLayout.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.RangeTestResult;

/**
 * The class is final and its constructor is private, so every instance has passed bind's checks
 * and each public field refers to a view that was actually found.
 */
public final class LayoutRangeTestBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the object passed to bind itself, not a
   * looked-up child.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btAddRangeExtender;

  @NonNull
  public final AppCompatButton btAssign;

  /**
   * Typed as a ConstraintLayout rather than a button, so button-specific APIs are not available on
   * it and click handling has to go through the layout.
   */
  @NonNull
  public final ConstraintLayout btNext;

  @NonNull
  public final AppCompatButton btResult;

  @NonNull
  public final AppCompatButton btRetryRangeTest;

  @NonNull
  public final AppCompatCheckBox cbCheckPlacement;

  @NonNull
  public final ConstraintLayout clRangeTestFooter;

  @NonNull
  public final ConstraintLayout clRangeTestResult;

  @NonNull
  public final ConstraintLayout clRangeTestSteps;

  /**
   * This field and dividerTop come from the IDs divider_bottom and divider_top, so missing-view
   * messages report those resource names rather than the field names.
   */
  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final AppCompatImageView ivDropdown;

  @NonNull
  public final AppCompatImageView ivResult;

  /**
   * Typed as the app's RangeTestResult class, so the view under this ID must be of that class for
   * bind to assign it.
   */
  @NonNull
  public final RangeTestResult layoutRangeTestResult;

  @NonNull
  public final ConstraintLayout llAssignSystemContainer;

  @NonNull
  public final ConstraintLayout llAssignSystemSpinner;

  @NonNull
  public final ConstraintLayout llResultContainer;

  @NonNull
  public final ScrollView svRangeTestResultView;

  @NonNull
  public final AppCompatTextView tvAssignHeading;

  @NonNull
  public final TextView tvAssignSystem;

  @NonNull
  public final AppCompatTextView tvPlacementInstruction;

  @NonNull
  public final AppCompatTextView tvRangeTestLastUpdated;

  @NonNull
  public final AppCompatTextView tvRangeTestResult;

  @NonNull
  public final TextView tvRangeTestStepHeading;

  @NonNull
  public final AppCompatTextView tvSystemName;

  @NonNull
  public final AppCompatTextView tvViewConfiguredDevices;

  @NonNull
  public final View viewPaddingTop;

  /**
   * Stores each reference as given, without checking any of them; the non-null guarantee rests on
   * bind calling this only after every lookup returned a view.
   */
  private LayoutRangeTestBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btAddRangeExtender, @NonNull AppCompatButton btAssign,
      @NonNull ConstraintLayout btNext, @NonNull AppCompatButton btResult,
      @NonNull AppCompatButton btRetryRangeTest, @NonNull AppCompatCheckBox cbCheckPlacement,
      @NonNull ConstraintLayout clRangeTestFooter, @NonNull ConstraintLayout clRangeTestResult,
      @NonNull ConstraintLayout clRangeTestSteps, @NonNull View dividerBottom,
      @NonNull View dividerTop, @NonNull AppCompatImageView ivDropdown,
      @NonNull AppCompatImageView ivResult, @NonNull RangeTestResult layoutRangeTestResult,
      @NonNull ConstraintLayout llAssignSystemContainer,
      @NonNull ConstraintLayout llAssignSystemSpinner, @NonNull ConstraintLayout llResultContainer,
      @NonNull ScrollView svRangeTestResultView, @NonNull AppCompatTextView tvAssignHeading,
      @NonNull TextView tvAssignSystem, @NonNull AppCompatTextView tvPlacementInstruction,
      @NonNull AppCompatTextView tvRangeTestLastUpdated,
      @NonNull AppCompatTextView tvRangeTestResult, @NonNull TextView tvRangeTestStepHeading,
      @NonNull AppCompatTextView tvSystemName, @NonNull AppCompatTextView tvViewConfiguredDevices,
      @NonNull View viewPaddingTop) {
    this.rootView = rootView;
    this.btAddRangeExtender = btAddRangeExtender;
    this.btAssign = btAssign;
    this.btNext = btNext;
    this.btResult = btResult;
    this.btRetryRangeTest = btRetryRangeTest;
    this.cbCheckPlacement = cbCheckPlacement;
    this.clRangeTestFooter = clRangeTestFooter;
    this.clRangeTestResult = clRangeTestResult;
    this.clRangeTestSteps = clRangeTestSteps;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.ivDropdown = ivDropdown;
    this.ivResult = ivResult;
    this.layoutRangeTestResult = layoutRangeTestResult;
    this.llAssignSystemContainer = llAssignSystemContainer;
    this.llAssignSystemSpinner = llAssignSystemSpinner;
    this.llResultContainer = llResultContainer;
    this.svRangeTestResultView = svRangeTestResultView;
    this.tvAssignHeading = tvAssignHeading;
    this.tvAssignSystem = tvAssignSystem;
    this.tvPlacementInstruction = tvPlacementInstruction;
    this.tvRangeTestLastUpdated = tvRangeTestLastUpdated;
    this.tvRangeTestResult = tvRangeTestResult;
    this.tvRangeTestStepHeading = tvRangeTestStepHeading;
    this.tvSystemName = tvSystemName;
    this.tvViewConfiguredDevices = tvViewConfiguredDevices;
    this.viewPaddingTop = viewPaddingTop;
  }

  /**
   * Required by ViewBinding; returns the root view that bind received, unchanged, for the caller
   * to attach or display.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Each ID is written to id before its lookup, so a null result breaks out with id naming exactly
   * that view. For example, if btAddRangeExtender and btAssign are found but btNext is not, id
   * equals R.id.btNext and none of the later lookups run. A view found under an ID but of a
   * different class fails with ClassCastException at its typed assignment instead of producing the
   * missing-view message.
   */
  @NonNull
  public static LayoutRangeTestBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // The labeled block serves as a jump target: break missingId skips the return and lands on the
    // error path after the block, with no flag or nested ifs needed.
    missingId: {
      id = R.id.btAddRangeExtender;
      // The library searches only among rootView's children, so a root that is not a ViewGroup
      // yields null here and bind fails on this first ID.
      AppCompatButton btAddRangeExtender = ViewBindings.findChildViewById(rootView, id);
      if (btAddRangeExtender == null) {
        break missingId;
      }

      id = R.id.btAssign;
      AppCompatButton btAssign = ViewBindings.findChildViewById(rootView, id);
      if (btAssign == null) {
        break missingId;
      }

      id = R.id.btNext;
      ConstraintLayout btNext = ViewBindings.findChildViewById(rootView, id);
      if (btNext == null) {
        break missingId;
      }

      id = R.id.btResult;
      AppCompatButton btResult = ViewBindings.findChildViewById(rootView, id);
      if (btResult == null) {
        break missingId;
      }

      id = R.id.btRetryRangeTest;
      AppCompatButton btRetryRangeTest = ViewBindings.findChildViewById(rootView, id);
      if (btRetryRangeTest == null) {
        break missingId;
      }

      id = R.id.cbCheckPlacement;
      AppCompatCheckBox cbCheckPlacement = ViewBindings.findChildViewById(rootView, id);
      if (cbCheckPlacement == null) {
        break missingId;
      }

      id = R.id.clRangeTestFooter;
      ConstraintLayout clRangeTestFooter = ViewBindings.findChildViewById(rootView, id);
      if (clRangeTestFooter == null) {
        break missingId;
      }

      id = R.id.clRangeTestResult;
      ConstraintLayout clRangeTestResult = ViewBindings.findChildViewById(rootView, id);
      if (clRangeTestResult == null) {
        break missingId;
      }

      id = R.id.clRangeTestSteps;
      ConstraintLayout clRangeTestSteps = ViewBindings.findChildViewById(rootView, id);
      if (clRangeTestSteps == null) {
        break missingId;
      }

      id = R.id.divider_bottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.divider_top;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.ivDropdown;
      AppCompatImageView ivDropdown = ViewBindings.findChildViewById(rootView, id);
      if (ivDropdown == null) {
        break missingId;
      }

      id = R.id.ivResult;
      AppCompatImageView ivResult = ViewBindings.findChildViewById(rootView, id);
      if (ivResult == null) {
        break missingId;
      }

      id = R.id.layoutRangeTestResult;
      RangeTestResult layoutRangeTestResult = ViewBindings.findChildViewById(rootView, id);
      if (layoutRangeTestResult == null) {
        break missingId;
      }

      id = R.id.llAssignSystemContainer;
      ConstraintLayout llAssignSystemContainer = ViewBindings.findChildViewById(rootView, id);
      if (llAssignSystemContainer == null) {
        break missingId;
      }

      id = R.id.llAssignSystemSpinner;
      ConstraintLayout llAssignSystemSpinner = ViewBindings.findChildViewById(rootView, id);
      if (llAssignSystemSpinner == null) {
        break missingId;
      }

      id = R.id.llResultContainer;
      ConstraintLayout llResultContainer = ViewBindings.findChildViewById(rootView, id);
      if (llResultContainer == null) {
        break missingId;
      }

      id = R.id.svRangeTestResultView;
      ScrollView svRangeTestResultView = ViewBindings.findChildViewById(rootView, id);
      if (svRangeTestResultView == null) {
        break missingId;
      }

      id = R.id.tvAssignHeading;
      AppCompatTextView tvAssignHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvAssignHeading == null) {
        break missingId;
      }

      id = R.id.tvAssignSystem;
      TextView tvAssignSystem = ViewBindings.findChildViewById(rootView, id);
      if (tvAssignSystem == null) {
        break missingId;
      }

      id = R.id.tvPlacementInstruction;
      AppCompatTextView tvPlacementInstruction = ViewBindings.findChildViewById(rootView, id);
      if (tvPlacementInstruction == null) {
        break missingId;
      }

      id = R.id.tvRangeTestLastUpdated;
      AppCompatTextView tvRangeTestLastUpdated = ViewBindings.findChildViewById(rootView, id);
      if (tvRangeTestLastUpdated == null) {
        break missingId;
      }

      id = R.id.tvRangeTestResult;
      AppCompatTextView tvRangeTestResult = ViewBindings.findChildViewById(rootView, id);
      if (tvRangeTestResult == null) {
        break missingId;
      }

      id = R.id.tvRangeTestStepHeading;
      TextView tvRangeTestStepHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvRangeTestStepHeading == null) {
        break missingId;
      }

      id = R.id.tvSystemName;
      AppCompatTextView tvSystemName = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemName == null) {
        break missingId;
      }

      id = R.id.tvViewConfiguredDevices;
      AppCompatTextView tvViewConfiguredDevices = ViewBindings.findChildViewById(rootView, id);
      if (tvViewConfiguredDevices == null) {
        break missingId;
      }

      // This is the last of the twenty-seven checks; reaching the return below means every field
      // of the new binding will be non-null.
      id = R.id.viewPaddingTop;
      View viewPaddingTop = ViewBindings.findChildViewById(rootView, id);
      if (viewPaddingTop == null) {
        break missingId;
      }

      // The root is cast only here, after all child lookups pass, so a root that is not a
      // ConstraintLayout throws ClassCastException even when every child exists.
      return new LayoutRangeTestBinding((ConstraintLayout) rootView, btAddRangeExtender, btAssign,
          btNext, btResult, btRetryRangeTest, cbCheckPlacement, clRangeTestFooter,
          clRangeTestResult, clRangeTestSteps, dividerBottom, dividerTop, ivDropdown, ivResult,
          layoutRangeTestResult, llAssignSystemContainer, llAssignSystemSpinner, llResultContainer,
          svRangeTestResultView, tvAssignHeading, tvAssignSystem, tvPlacementInstruction,
          tvRangeTestLastUpdated, tvRangeTestResult, tvRangeTestStepHeading, tvSystemName,
          tvViewConfiguredDevices, viewPaddingTop);
    }
    // Turns the numeric ID into its full resource name in package:type/entry form, which ends in
    // id/btNext for the example above, so the message is readable rather than a raw integer.
    String missingId =
        rootView.getResources().getResourceName(id);
    // The failure surfaces at binding time, from bind itself, rather than later as a null field
    // access somewhere in the screen's code.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
