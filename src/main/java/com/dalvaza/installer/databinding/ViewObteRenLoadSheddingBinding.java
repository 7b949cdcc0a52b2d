/*
 * Wraps an inflated view tree rooted at a ConstraintLayout and exposes twenty-five of its children
 * as typed final fields, three of which are separate LayoutModeDetailsLoadControlBinding objects
 * built over three included views. bind searches for every child by resource id in a fixed order
 * and, at the first one missing, throws a NullPointerException naming it; a missing child inside
 * one of the included layouts fails inside that nested bind instead. After a successful bind the
 * fields never change, and getRoot returns the root passed to bind.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.CustomEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ViewObteRenLoadSheddingBinding implements ViewBinding {
  /**
   * Kept as the ConstraintLayout cast from bind's argument and returned unchanged by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView btnAdvancedEdit;

  @NonNull
  public final AppCompatTextView btnScheduledEdit;

  @NonNull
  public final AppCompatCheckBox cbHomeOwner;

  /**
   * Each of the three mode-detail fields is its own nested binding of the same type, built from a
   * different included view, so their children are distinct view objects even though they sit
   * under the same field names.
   */
  @NonNull
  public final LayoutModeDetailsLoadControlBinding clAdvancedModeDetails;

  @NonNull
  public final LayoutModeDetailsLoadControlBinding clBasicModeDetails;

  @NonNull
  public final LayoutModeDetailsLoadControlBinding clScheduledModeDetails;

  /**
   * Declared with the project's CustomEditText class, so the view at et_icon must be that class or
   * a subclass, or the lookup's assignment throws ClassCastException.
   */
  @NonNull
  public final CustomEditText etIcon;

  @NonNull
  public final AppCompatEditText etLoadName;

  @NonNull
  public final TextInputLayout icon;

  @NonNull
  public final AppCompatImageView ivSmartControlHelp;

  @NonNull
  public final LinearLayout llLoadControl;

  @NonNull
  public final RadioButton rbOperationModeAdvanced;

  @NonNull
  public final RadioButton rbOperationModeBasic;

  @NonNull
  public final RadioButton rbOperationModeManual;

  @NonNull
  public final RadioButton rbOperationModeScheduled;

  /**
   * The radio group and each of its four buttons are bound separately, so callers can reach a
   * button directly without going through the group.
   */
  @NonNull
  public final RadioGroup rgOperationMode;

  @NonNull
  public final SwitchCompat switchManualMode;

  @NonNull
  public final TextInputLayout tilLoad;

  @NonNull
  public final AppCompatTextView tvInfo;

  @NonNull
  public final AppCompatTextView tvLoadSheddingHeading;

  @NonNull
  public final AppCompatTextView tvManualModeDetails;

  @NonNull
  public final AppCompatTextView tvSmartControlHeading;

  /**
   * The three divider fields are typed as plain View, so any view class at those ids is accepted.
   */
  @NonNull
  public final View viewDivider;

  @NonNull
  public final View viewDivider1;

  @NonNull
  public final View viewDividerLoadControl;

  /**
   * Private; bind is its only caller and passes each argument after a non-null check, with the
   * three nested bindings already built.
   */
  private ViewObteRenLoadSheddingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView btnAdvancedEdit, @NonNull AppCompatTextView btnScheduledEdit,
      @NonNull AppCompatCheckBox cbHomeOwner,
      @NonNull LayoutModeDetailsLoadControlBinding clAdvancedModeDetails,
      @NonNull LayoutModeDetailsLoadControlBinding clBasicModeDetails,
      @NonNull LayoutModeDetailsLoadControlBinding clScheduledModeDetails,
      @NonNull CustomEditText etIcon, @NonNull AppCompatEditText etLoadName,
      @NonNull TextInputLayout icon, @NonNull AppCompatImageView ivSmartControlHelp,
      @NonNull LinearLayout llLoadControl, @NonNull RadioButton rbOperationModeAdvanced,
      @NonNull RadioButton rbOperationModeBasic, @NonNull RadioButton rbOperationModeManual,
      @NonNull RadioButton rbOperationModeScheduled, @NonNull RadioGroup rgOperationMode,
      @NonNull SwitchCompat switchManualMode, @NonNull TextInputLayout tilLoad,
      @NonNull AppCompatTextView tvInfo, @NonNull AppCompatTextView tvLoadSheddingHeading,
      @NonNull AppCompatTextView tvManualModeDetails, @NonNull AppCompatTextView tvSmartControlHeading,
      @NonNull View viewDivider, @NonNull View viewDivider1,
      @NonNull View viewDividerLoadControl) {
    this.rootView = rootView;
    this.btnAdvancedEdit = btnAdvancedEdit;
    this.btnScheduledEdit = btnScheduledEdit;
    this.cbHomeOwner = cbHomeOwner;
    this.clAdvancedModeDetails = clAdvancedModeDetails;
    this.clBasicModeDetails = clBasicModeDetails;
    this.clScheduledModeDetails = clScheduledModeDetails;
    this.etIcon = etIcon;
    this.etLoadName = etLoadName;
    this.icon = icon;
    this.ivSmartControlHelp = ivSmartControlHelp;
    this.llLoadControl = llLoadControl;
    this.rbOperationModeAdvanced = rbOperationModeAdvanced;
    this.rbOperationModeBasic = rbOperationModeBasic;
    this.rbOperationModeManual = rbOperationModeManual;
    this.rbOperationModeScheduled = rbOperationModeScheduled;
    this.rgOperationMode = rgOperationMode;
    this.switchManualMode = switchManualMode;
    this.tilLoad = tilLoad;
    this.tvInfo = tvInfo;
    this.tvLoadSheddingHeading = tvLoadSheddingHeading;
    this.tvManualModeDetails = tvManualModeDetails;
    this.tvSmartControlHeading = tvSmartControlHeading;
    this.viewDivider = viewDivider;
    this.viewDivider1 = viewDivider1;
    this.viewDividerLoadControl = viewDividerLoadControl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Every lookup assigns id first, so when a search returns null the break out of the labeled
   * block leaves id naming the view that failed. Order matters for reporting: if both
   * cb_home_owner and til_load are absent, cb_home_owner is named because it is searched earlier.
   */
  @NonNull
  public static ViewObteRenLoadSheddingBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.btn_advanced_edit;
      AppCompatTextView btnAdvancedEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnAdvancedEdit == null) {
        break missingId;
      }

      id = R.id.btn_scheduled_edit;
      AppCompatTextView btnScheduledEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnScheduledEdit == null) {
        break missingId;
      }

      id = R.id.cb_home_owner;
      AppCompatCheckBox cbHomeOwner = ViewBindings.findChildViewById(rootView, id);
      if (cbHomeOwner == null) {
        break missingId;
      }

      id = R.id.cl_advanced_mode_details;
      // Included layouts are found as plain View and then bound; if any child of this include is
      // missing, the nested bind throws before cl_basic_mode_details or any later view is
      // searched.
      View clAdvancedModeDetails = ViewBindings.findChildViewById(rootView, id);
      if (clAdvancedModeDetails == null) {
        break missingId;
      }
      // The nested bind receives only the included view, so its own lookups stay within that
      // subtree.
      LayoutModeDetailsLoadControlBinding binding_clAdvancedModeDetails = LayoutModeDetailsLoadControlBinding.bind(clAdvancedModeDetails);

      id = R.id.cl_basic_mode_details;
      View clBasicModeDetails = ViewBindings.findChildViewById(rootView, id);
      if (clBasicModeDetails == null) {
        break missingId;
      }
      // Same two-step lookup and nested bind as for the advanced details, applied to a second
      // include of the same layout.
      LayoutModeDetailsLoadControlBinding binding_clBasicModeDetails = LayoutModeDetailsLoadControlBinding.bind(clBasicModeDetails);

      id = R.id.cl_scheduled_mode_details;
      View clScheduledModeDetails = ViewBindings.findChildViewById(rootView, id);
      if (clScheduledModeDetails == null) {
        break missingId;
      }
      // Third include of the same layout; its nested binding is independent of the two built
      // above.
      LayoutModeDetailsLoadControlBinding binding_clScheduledModeDetails = LayoutModeDetailsLoadControlBinding.bind(clScheduledModeDetails);

      id = R.id.et_icon;
      CustomEditText etIcon = ViewBindings.findChildViewById(rootView, id);
      if (etIcon == null) {
        break missingId;
      }

      id = R.id.et_load_name;
      AppCompatEditText etLoadName = ViewBindings.findChildViewById(rootView, id);
      if (etLoadName == null) {
        break missingId;
      }

      // This is the only lookup in this method whose id comes from androidx.media.R rather than
      // com.dalvaza.installer.R.
      id = androidx.media.R.id.icon;
      TextInputLayout icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.iv_smart_control_help;
      AppCompatImageView ivSmartControlHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivSmartControlHelp == null) {
        break missingId;
      }

      id = R.id.ll_load_control;
      LinearLayout llLoadControl = ViewBindings.findChildViewById(rootView, id);
      if (llLoadControl == null) {
        break missingId;
      }

      id = R.id.rb_operation_mode_advanced;
      RadioButton rbOperationModeAdvanced = ViewBindings.findChildViewById(rootView, id);
      if (rbOperationModeAdvanced == null) {
        break missingId;
      }

      id = R.id.rb_operation_mode_basic;
      RadioButton rbOperationModeBasic = ViewBindings.findChildViewById(rootView, id);
      if (rbOperationModeBasic == null) {
        break missingId;
      }

      id = R.id.rb_operation_mode_manual;
      RadioButton rbOperationModeManual = ViewBindings.findChildViewById(rootView, id);
      if (rbOperationModeManual == null) {
        break missingId;
      }

      id = R.id.rb_operation_mode_scheduled;
      RadioButton rbOperationModeScheduled = ViewBindings.findChildViewById(rootView, id);
      if (rbOperationModeScheduled == null) {
        break missingId;
      }

      // The group is searched after its four buttons, so a layout missing both a button and the
      // group reports the button.
      id = R.id.rg_operation_mode;
      RadioGroup rgOperationMode = ViewBindings.findChildViewById(rootView, id);
      if (rgOperationMode == null) {
        break missingId;
      }

      id = R.id.switch_manual_mode;
      SwitchCompat switchManualMode = ViewBindings.findChildViewById(rootView, id);
      if (switchManualMode == null) {
        break missingId;
      }

      id = R.id.til_load;
      TextInputLayout tilLoad = ViewBindings.findChildViewById(rootView, id);
      if (tilLoad == null) {
        break missingId;
      }

      id = R.id.tv_info;
      AppCompatTextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tv_load_shedding_heading;
      AppCompatTextView tvLoadSheddingHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadSheddingHeading == null) {
        break missingId;
      }

      id = R.id.tv_manual_mode_details;
      AppCompatTextView tvManualModeDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvManualModeDetails == null) {
        break missingId;
      }

      id = R.id.tv_smart_control_heading;
      AppCompatTextView tvSmartControlHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvSmartControlHeading == null) {
        break missingId;
      }

      // Dividers need no cast beyond View, so only their absence, never their class, can fail
      // here.
      id = R.id.view_divider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      id = R.id.view_divider1;
      View viewDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider1 == null) {
        break missingId;
      }

      id = R.id.view_divider_load_control;
      View viewDividerLoadControl = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerLoadControl == null) {
        break missingId;
      }

      // Reached only when all twenty-five lookups succeed; the root is cast without a check, so a
      // root of another class throws ClassCastException.
      return new ViewObteRenLoadSheddingBinding((ConstraintLayout) rootView, btnAdvancedEdit,
          btnScheduledEdit, cbHomeOwner, binding_clAdvancedModeDetails, binding_clBasicModeDetails,
          binding_clScheduledModeDetails, etIcon, etLoadName, icon, ivSmartControlHelp,
          llLoadControl, rbOperationModeAdvanced, rbOperationModeBasic, rbOperationModeManual,
          rbOperationModeScheduled, rgOperationMode, switchManualMode, tilLoad, tvInfo,
          tvLoadSheddingHeading, tvManualModeDetails, tvSmartControlHeading, viewDivider,
          viewDivider1, viewDividerLoadControl);
    }
    // getResourceName turns the numeric id into a package:type/entry string ending in id/tv_info
    // when that lookup fails, and throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException, with the resolved name appended to a
    // fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
