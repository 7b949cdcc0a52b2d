/*
 * Holds typed references to the views of the fragment_edit_system_details layout, so callers reach
 * text inputs, checkboxes, radio buttons and included sections without their own lookups. A caller
 * can use inflate, which builds the view tree and passes its root to bind. A caller can also call
 * bind directly on a tree that already exists. bind resolves each id in a fixed order and turns
 * five included sections into their own binding objects. It then hands every result to the private
 * constructor in a single call. The object keeps only final references, while the views stay owned
 * by the tree under getRoot().
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.CountryCodePicker;
import com.dalvaza.installer.view.custom.CustomEditText;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Every instance is complete, because bind creates one only after each lookup has returned a
 * non-null view. No field here is ever null once an object exists. The constructor is private, so
 * inflate and bind are the only ways to obtain an instance.
 */
public final class FragmentEditSystemDetailsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot(), which returns it as a RelativeLayout. The type was
   * fixed by the cast in bind, so callers of getRoot() need no cast of their own.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView appCompatTextView;

  @NonNull
  public final Button btSave;

  @NonNull
  public final AppCompatCheckBox cbInstallNEPVInverter;

  @NonNull
  public final AppCompatCheckBox cbPpa;

  /**
   * Declared as an AppCompatTextView, not a checkbox, even though it sits among the cb fields.
   * Code that treats it as checkable would not compile against this type.
   */
  @NonNull
  public final AppCompatTextView cbPpaNote;

  @NonNull
  public final AppCompatCheckBox cbSolar;

  @NonNull
  public final AppCompatCheckBox cbSolarStorage;

  @NonNull
  public final AppCompatCheckBox cbStorage;

  /**
   * Holds the binding object built from the included section's root view, not the view itself.
   * Views inside that section are reached through this object's own fields rather than through
   * this class.
   */
  @NonNull
  public final LayoutEditGridConnectionTypeBinding clGridDetails;

  @NonNull
  public final ConstraintLayout clInstallationDetails;

  @NonNull
  public final ConstraintLayout clInstallationTypeDetails;

  /**
   * Another included section held as its own binding object. bind creates it right after finding
   * the section's root, before any later id in the order is looked up.
   */
  @NonNull
  public final LayoutEditSystemDetailsPvModuleBinding clPVModule;

  /**
   * Like the other included sections, this field is filled from the object returned by that
   * section's bind(View) call. It is not filled from the raw view that was found.
   */
  @NonNull
  public final LayoutThirdPartyStorageBinding clThirdPartyStorage;

  @NonNull
  public final CountryCodePicker countryCodePicker;

  @NonNull
  public final AppCompatEditText etCity;

  /**
   * etCountry and etState use CustomEditText, while the other plain inputs use AppCompatEditText.
   * The view with each id must therefore be of that class, or the typed assignment in bind fails.
   */
  @NonNull
  public final CustomEditText etCountry;

  @NonNull
  public final AppCompatEditText etEmail;

  @NonNull
  public final AppCompatEditText etFirstName;

  @NonNull
  public final AppCompatEditText etInstRefId;

  @NonNull
  public final AppCompatEditText etLastName;

  @NonNull
  public final AppCompatEditText etMobile;

  @NonNull
  public final AppCompatEditText etNMIId;

  @NonNull
  public final AppCompatEditText etPartyEmail;

  @NonNull
  public final AppCompatEditText etPartyFirstName;

  @NonNull
  public final AppCompatEditText etPartyLastName;

  @NonNull
  public final CustomEditText etState;

  /**
   * An AppCompatAutoCompleteTextView rather than a plain edit text. It can therefore take an
   * adapter and show a suggestion dropdown, which the other address inputs cannot.
   */
  @NonNull
  public final AppCompatAutoCompleteTextView etStreetAdd1;

  @NonNull
  public final AppCompatEditText etStreetAdd2;

  @NonNull
  public final AppCompatEditText etSysName;

  @NonNull
  public final AppCompatEditText etZipCode;

  /**
   * A ConstraintLayout Group. Setting its visibility or elevation applies to every view it
   * references in the layout, so several views can be shown or hidden with one call instead of one
   * call per view.
   */
  @NonNull
  public final Group grpPhaseAndVolt;

  @NonNull
  public final AppCompatImageView imgBtnInstRefTooltip;

  @NonNull
  public final AppCompatImageView imgBtnNMITooltip;

  /**
   * Bound through LayoutAddMoreDeviceBinding even though the field name differs from that class
   * name. The field name comes from the id of the included section, and the type comes from the
   * included layout.
   */
  @NonNull
  public final LayoutAddMoreDeviceBinding layoutZalleRioBanner;

  /**
   * This field and layoutStorageDetails share the same binding class but come from two different
   * included roots. Each therefore holds its own set of child views, and changing a view through
   * one leaves the other untouched.
   */
  @NonNull
  public final LayoutEditInstallationDetailsBinding layoutSolarDetails;

  @NonNull
  public final LayoutEditInstallationDetailsBinding layoutStorageDetails;

  @NonNull
  public final LinearLayout llyMobile;

  /**
   * The scrolling container of the screen. Moving a field into view, for example to show a
   * validation error, goes through this view's scroll methods rather than the root.
   */
  @NonNull
  public final NestedScrollView nsvEditSystems;

  @NonNull
  public final AppCompatRadioButton rbCommercial;

  /**
   * rbOp1 through rbOp4 are typed as plain RadioButton, while the other radio fields use
   * AppCompatRadioButton. Either way, the layout's view must be castable to the declared type, or
   * bind throws a ClassCastException at that lookup.
   */
  @NonNull
  public final RadioButton rbOp1;

  @NonNull
  public final RadioButton rbOp2;

  @NonNull
  public final RadioButton rbOp3;

  @NonNull
  public final RadioButton rbOp4;

  @NonNull
  public final AppCompatRadioButton rbOther;

  @NonNull
  public final AppCompatRadioButton rbResidential;

  @NonNull
  public final RadioGroup rgCommercial;

  @NonNull
  public final RadioGroup rgOwnerType;

  @NonNull
  public final EnToolbar tbSystemDetails;

  @NonNull
  public final TextInputLayout tilCity;

  @NonNull
  public final TextInputLayout tilCountry;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilFirstName;

  @NonNull
  public final TextInputLayout tilInstRefId;

  @NonNull
  public final TextInputLayout tilLastName;

  @NonNull
  public final TextInputLayout tilMobile;

  @NonNull
  public final TextInputLayout tilNMIId;

  @NonNull
  public final TextInputLayout tilPartyEmail;

  @NonNull
  public final TextInputLayout tilPartyFirstName;

  @NonNull
  public final TextInputLayout tilPartyLastName;

  @NonNull
  public final TextInputLayout tilState;

  @NonNull
  public final TextInputLayout tilStreetAdd1;

  @NonNull
  public final TextInputLayout tilStreetAdd2;

  @NonNull
  public final TextInputLayout tilSysName;

  @NonNull
  public final TextInputLayout tilZipCode;

  @NonNull
  public final AppCompatTextView tvAddressHead;

  @NonNull
  public final AppCompatTextView tvError;

  @NonNull
  public final AppCompatTextView tvHostDetailsHead;

  /**
   * Typed as a plain TextView, unlike the other headings, which are AppCompatTextView. Only the
   * TextView API is available through this field.
   */
  @NonNull
  public final TextView tvInstallationDetailsDisclaimer;

  @NonNull
  public final AppCompatTextView tvInstallationDetailsHead;

  @NonNull
  public final AppCompatTextView tvOwnerType;

  @NonNull
  public final AppCompatTextView tvPPASelectText;

  @NonNull
  public final AppCompatTextView tvPersonalDetailsHead;

  @NonNull
  public final AppCompatTextView tvPhaseAndVolt;

  @NonNull
  public final AppCompatTextView tvSelectSystemType;

  /**
   * Called only from bind, with every argument already checked for null. Many parameters share a
   * type, for example about twenty AppCompatEditText or TextInputLayout values in a row. Swapping
   * two of them in the call would still compile, but it would silently wire a field to the wrong
   * view, so the argument order in bind must match this list exactly.
   */
  private FragmentEditSystemDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView appCompatTextView, @NonNull Button btSave,
      @NonNull AppCompatCheckBox cbInstallNEPVInverter, @NonNull AppCompatCheckBox cbPpa,
      @NonNull AppCompatTextView cbPpaNote, @NonNull AppCompatCheckBox cbSolar,
      @NonNull AppCompatCheckBox cbSolarStorage, @NonNull AppCompatCheckBox cbStorage,
      @NonNull LayoutEditGridConnectionTypeBinding clGridDetails,
      @NonNull ConstraintLayout clInstallationDetails,
      @NonNull ConstraintLayout clInstallationTypeDetails,
      @NonNull LayoutEditSystemDetailsPvModuleBinding clPVModule,
      @NonNull LayoutThirdPartyStorageBinding clThirdPartyStorage,
      @NonNull CountryCodePicker countryCodePicker, @NonNull AppCompatEditText etCity,
      @NonNull CustomEditText etCountry, @NonNull AppCompatEditText etEmail,
      @NonNull AppCompatEditText etFirstName, @NonNull AppCompatEditText etInstRefId,
      @NonNull AppCompatEditText etLastName, @NonNull AppCompatEditText etMobile,
      @NonNull AppCompatEditText etNMIId, @NonNull AppCompatEditText etPartyEmail,
      @NonNull AppCompatEditText etPartyFirstName, @NonNull AppCompatEditText etPartyLastName,
      @NonNull CustomEditText etState, @NonNull AppCompatAutoCompleteTextView etStreetAdd1,
      @NonNull AppCompatEditText etStreetAdd2, @NonNull AppCompatEditText etSysName,
      @NonNull AppCompatEditText etZipCode, @NonNull Group grpPhaseAndVolt,
      @NonNull AppCompatImageView imgBtnInstRefTooltip,
      @NonNull AppCompatImageView imgBtnNMITooltip,
      @NonNull LayoutAddMoreDeviceBinding layoutZalleRioBanner,
      @NonNull LayoutEditInstallationDetailsBinding layoutSolarDetails,
      @NonNull LayoutEditInstallationDetailsBinding layoutStorageDetails,
      @NonNull LinearLayout llyMobile, @NonNull NestedScrollView nsvEditSystems,
      @NonNull AppCompatRadioButton rbCommercial, @NonNull RadioButton rbOp1,
      @NonNull RadioButton rbOp2, @NonNull RadioButton rbOp3, @NonNull RadioButton rbOp4,
      @NonNull AppCompatRadioButton rbOther, @NonNull AppCompatRadioButton rbResidential,
      @NonNull RadioGroup rgCommercial, @NonNull RadioGroup rgOwnerType,
      @NonNull EnToolbar tbSystemDetails, @NonNull TextInputLayout tilCity,
      @NonNull TextInputLayout tilCountry, @NonNull TextInputLayout tilEmail,
      @NonNull TextInputLayout tilFirstName, @NonNull TextInputLayout tilInstRefId,
      @NonNull TextInputLayout tilLastName, @NonNull TextInputLayout tilMobile,
      @NonNull TextInputLayout tilNMIId, @NonNull TextInputLayout tilPartyEmail,
      @NonNull TextInputLayout tilPartyFirstName, @NonNull TextInputLayout tilPartyLastName,
      @NonNull TextInputLayout tilState, @NonNull TextInputLayout tilStreetAdd1,
      @NonNull TextInputLayout tilStreetAdd2, @NonNull TextInputLayout tilSysName,
      @NonNull TextInputLayout tilZipCode, @NonNull AppCompatTextView tvAddressHead,
      @NonNull AppCompatTextView tvError, @NonNull AppCompatTextView tvHostDetailsHead,
      @NonNull TextView tvInstallationDetailsDisclaimer,
      @NonNull AppCompatTextView tvInstallationDetailsHead, @NonNull AppCompatTextView tvOwnerType,
      @NonNull AppCompatTextView tvPPASelectText,
      @NonNull AppCompatTextView tvPersonalDetailsHead,
      @NonNull AppCompatTextView tvPhaseAndVolt, @NonNull AppCompatTextView tvSelectSystemType) {
    // Plain reference stores with no checks or copies. The binding and the view tree share the
    // same view objects, so a change made through a field is visible on screen.
    this.rootView = rootView;
    this.appCompatTextView = appCompatTextView;
    this.btSave = btSave;
    this.cbInstallNEPVInverter = cbInstallNEPVInverter;
    this.cbPpa = cbPpa;
    this.cbPpaNote = cbPpaNote;
    this.cbSolar = cbSolar;
    this.cbSolarStorage = cbSolarStorage;
    this.cbStorage = cbStorage;
    this.clGridDetails = clGridDetails;
    this.clInstallationDetails = clInstallationDetails;
    this.clInstallationTypeDetails = clInstallationTypeDetails;
    this.clPVModule = clPVModule;
    this.clThirdPartyStorage = clThirdPartyStorage;
    this.countryCodePicker = countryCodePicker;
    this.etCity = etCity;
    this.etCountry = etCountry;
    this.etEmail = etEmail;
    this.etFirstName = etFirstName;
    this.etInstRefId = etInstRefId;
    this.etLastName = etLastName;
    this.etMobile = etMobile;
    this.etNMIId = etNMIId;
    this.etPartyEmail = etPartyEmail;
    this.etPartyFirstName = etPartyFirstName;
    this.etPartyLastName = etPartyLastName;
    this.etState = etState;
    this.etStreetAdd1 = etStreetAdd1;
    this.etStreetAdd2 = etStreetAdd2;
    this.etSysName = etSysName;
    this.etZipCode = etZipCode;
    this.grpPhaseAndVolt = grpPhaseAndVolt;
    this.imgBtnInstRefTooltip = imgBtnInstRefTooltip;
    this.imgBtnNMITooltip = imgBtnNMITooltip;
    this.layoutZalleRioBanner = layoutZalleRioBanner;
    this.layoutSolarDetails = layoutSolarDetails;
    this.layoutStorageDetails = layoutStorageDetails;
    this.llyMobile = llyMobile;
    this.nsvEditSystems = nsvEditSystems;
    this.rbCommercial = rbCommercial;
    this.rbOp1 = rbOp1;
    this.rbOp2 = rbOp2;
    this.rbOp3 = rbOp3;
    this.rbOp4 = rbOp4;
    this.rbOther = rbOther;
    this.rbResidential = rbResidential;
    this.rgCommercial = rgCommercial;
    this.rgOwnerType = rgOwnerType;
    this.tbSystemDetails = tbSystemDetails;
    this.tilCity = tilCity;
    this.tilCountry = tilCountry;
    this.tilEmail = tilEmail;
    this.tilFirstName = tilFirstName;
    this.tilInstRefId = tilInstRefId;
    this.tilLastName = tilLastName;
    this.tilMobile = tilMobile;
    this.tilNMIId = tilNMIId;
    this.tilPartyEmail = tilPartyEmail;
    this.tilPartyFirstName = tilPartyFirstName;
    this.tilPartyLastName = tilPartyLastName;
    this.tilState = tilState;
    this.tilStreetAdd1 = tilStreetAdd1;
    this.tilStreetAdd2 = tilStreetAdd2;
    this.tilSysName = tilSysName;
    this.tilZipCode = tilZipCode;
    this.tvAddressHead = tvAddressHead;
    this.tvError = tvError;
    this.tvHostDetailsHead = tvHostDetailsHead;
    this.tvInstallationDetailsDisclaimer = tvInstallationDetailsDisclaimer;
    this.tvInstallationDetailsHead = tvInstallationDetailsHead;
    this.tvOwnerType = tvOwnerType;
    this.tvPPASelectText = tvPPASelectText;
    this.tvPersonalDetailsHead = tvPersonalDetailsHead;
    this.tvPhaseAndVolt = tvPhaseAndVolt;
    this.tvSelectSystemType = tvSelectSystemType;
  }

  /**
   * Returns the same RelativeLayout that bind received and cast when the object was built.
   * Repeated calls return that one object, not a new or re-inflated view.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * If attachToParent is true, parent must be non-null, because parent.addView is called on it
   * directly and a null parent throws a NullPointerException. When attachToParent is false, parent
   * may be null. If it is given, LayoutInflater still uses it to create layout params for the root
   * without attaching it.
   */
  @NonNull
  public static FragmentEditSystemDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot set to false and then adds the root by hand, so the returned view
    // is always the layout's own root. With true, LayoutInflater.inflate would return parent
    // instead, and bind would then search under the wrong view and fail the RelativeLayout cast.
    View root = inflater.inflate(R.layout.fragment_edit_system_details, parent, false);
    if (attachToParent) {
      // The root is added before bind runs. If a required view is missing, the exception is thrown
      // after root has already become a child of parent.
      parent.addView(root);
    }
    // bind does the lookups here exactly as it does for callers who inflate the layout themselves.
    // Both entry points therefore enforce the same set of required ids.
    return bind(root);
  }

  /**
   * Works on any tree built from this layout, including one inflated elsewhere. rootView must be a
   * RelativeLayout, and each required id must be found by searching the views below it. The first
   * id that cannot be found ends the method with the exception thrown after the labeled block.
   */
  @NonNull
  public static FragmentEditSystemDetailsBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // id is declared outside this labeled block, so after a break it still holds the id that was
    // being looked up when the lookup failed. For example, if etEmail is absent, id was just set
    // to R.id.etEmail, the break skips the return, and the message names that id. The 17 lookups
    // before it in the order succeeded, and none after it are tried. The block ends in a return,
    // so the code after it runs only through a break.
    missingId: {
      id = R.id.app_compat_text_view;
      // findChildViewById is generic, so assigning its result to this typed local adds a cast. A
      // view with this id but an incompatible class throws a ClassCastException here, rather than
      // going down the missing-id path.
      AppCompatTextView appCompatTextView = ViewBindings.findChildViewById(rootView, id);
      if (appCompatTextView == null) {
        break missingId;
      }

      id = R.id.btSave;
      Button btSave = ViewBindings.findChildViewById(rootView, id);
      if (btSave == null) {
        break missingId;
      }

      id = R.id.cbInstallNEPVInverter;
      AppCompatCheckBox cbInstallNEPVInverter = ViewBindings.findChildViewById(rootView, id);
      if (cbInstallNEPVInverter == null) {
        break missingId;
      }

      id = R.id.cbPpa;
      AppCompatCheckBox cbPpa = ViewBindings.findChildViewById(rootView, id);
      if (cbPpa == null) {
        break missingId;
      }

      id = R.id.cbPpaNote;
      AppCompatTextView cbPpaNote = ViewBindings.findChildViewById(rootView, id);
      if (cbPpaNote == null) {
        break missingId;
      }

      id = R.id.cbSolar;
      AppCompatCheckBox cbSolar = ViewBindings.findChildViewById(rootView, id);
      if (cbSolar == null) {
        break missingId;
      }

      id = R.id.cbSolarStorage;
      AppCompatCheckBox cbSolarStorage = ViewBindings.findChildViewById(rootView, id);
      if (cbSolarStorage == null) {
        break missingId;
      }

      id = R.id.cbStorage;
      AppCompatCheckBox cbStorage = ViewBindings.findChildViewById(rootView, id);
      if (cbStorage == null) {
        break missingId;
      }

      id = R.id.clGridDetails;
      // The included section is fetched as a plain View, because only its own binding class knows
      // the types inside it. Its inner views are resolved by the bind call that follows, outside
      // the missingId path of this method.
      View clGridDetails = ViewBindings.findChildViewById(rootView, id);
      if (clGridDetails == null) {
        break missingId;
      }
      // The section is bound right after its root is found, before any later lookups run. Any
      // exception from the nested bind therefore stops this method while ids later in the order
      // are still unchecked.
      LayoutEditGridConnectionTypeBinding binding_clGridDetails = LayoutEditGridConnectionTypeBinding.bind(clGridDetails);

      id = R.id.clInstallationDetails;
      ConstraintLayout clInstallationDetails = ViewBindings.findChildViewById(rootView, id);
      if (clInstallationDetails == null) {
        break missingId;
      }

      id = R.id.clInstallationTypeDetails;
      ConstraintLayout clInstallationTypeDetails = ViewBindings.findChildViewById(rootView, id);
      if (clInstallationTypeDetails == null) {
        break missingId;
      }

      id = R.id.clPVModule;
      View clPVModule = ViewBindings.findChildViewById(rootView, id);
      if (clPVModule == null) {
        break missingId;
      }
      // The same pattern as clGridDetails: find the included root, stop if it is absent, then
      // build its own binding from it.
      LayoutEditSystemDetailsPvModuleBinding binding_clPVModule = LayoutEditSystemDetailsPvModuleBinding.bind(clPVModule);

      id = R.id.clThirdPartyStorage;
      View clThirdPartyStorage = ViewBindings.findChildViewById(rootView, id);
      if (clThirdPartyStorage == null) {
        break missingId;
      }
      // clThirdPartyStorage is bound the same way. This binding object, not the raw View, is what
      // reaches the constructor.
      LayoutThirdPartyStorageBinding binding_clThirdPartyStorage = LayoutThirdPartyStorageBinding.bind(clThirdPartyStorage);

      id = R.id.countryCodePicker;
      CountryCodePicker countryCodePicker = ViewBindings.findChildViewById(rootView, id);
      if (countryCodePicker == null) {
        break missingId;
      }

      id = R.id.etCity;
      AppCompatEditText etCity = ViewBindings.findChildViewById(rootView, id);
      if (etCity == null) {
        break missingId;
      }

      id = R.id.etCountry;
      CustomEditText etCountry = ViewBindings.findChildViewById(rootView, id);
      if (etCountry == null) {
        break missingId;
      }

      id = R.id.etEmail;
      AppCompatEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etFirstName;
      AppCompatEditText etFirstName = ViewBindings.findChildViewById(rootView, id);
      if (etFirstName == null) {
        break missingId;
      }

      id = R.id.etInstRefId;
      AppCompatEditText etInstRefId = ViewBindings.findChildViewById(rootView, id);
      if (etInstRefId == null) {
        break missingId;
      }

      id = R.id.etLastName;
      AppCompatEditText etLastName = ViewBindings.findChildViewById(rootView, id);
      if (etLastName == null) {
        break missingId;
      }

      id = R.id.etMobile;
      AppCompatEditText etMobile = ViewBindings.findChildViewById(rootView, id);
      if (etMobile == null) {
        break missingId;
      }

      id = R.id.etNMIId;
      AppCompatEditText etNMIId = ViewBindings.findChildViewById(rootView, id);
      if (etNMIId == null) {
        break missingId;
      }

      id = R.id.etPartyEmail;
      AppCompatEditText etPartyEmail = ViewBindings.findChildViewById(rootView, id);
      if (etPartyEmail == null) {
        break missingId;
      }

      id = R.id.etPartyFirstName;
      AppCompatEditText etPartyFirstName = ViewBindings.findChildViewById(rootView, id);
      if (etPartyFirstName == null) {
        break missingId;
      }

      id = R.id.etPartyLastName;
      AppCompatEditText etPartyLastName = ViewBindings.findChildViewById(rootView, id);
      if (etPartyLastName == null) {
        break missingId;
      }

      id = R.id.etState;
      CustomEditText etState = ViewBindings.findChildViewById(rootView, id);
      if (etState == null) {
        break missingId;
      }

      id = R.id.etStreetAdd1;
      AppCompatAutoCompleteTextView etStreetAdd1 = ViewBindings.findChildViewById(rootView, id);
      if (etStreetAdd1 == null) {
        break missingId;
      }

      id = R.id.etStreetAdd2;
      AppCompatEditText etStreetAdd2 = ViewBindings.findChildViewById(rootView, id);
      if (etStreetAdd2 == null) {
        break missingId;
      }

      id = R.id.etSysName;
      AppCompatEditText etSysName = ViewBindings.findChildViewById(rootView, id);
      if (etSysName == null) {
        break missingId;
      }

      id = R.id.etZipCode;
      AppCompatEditText etZipCode = ViewBindings.findChildViewById(rootView, id);
      if (etZipCode == null) {
        break missingId;
      }

      id = R.id.grpPhaseAndVolt;
      Group grpPhaseAndVolt = ViewBindings.findChildViewById(rootView, id);
      if (grpPhaseAndVolt == null) {
        break missingId;
      }

      id = R.id.imgBtnInstRefTooltip;
      AppCompatImageView imgBtnInstRefTooltip = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnInstRefTooltip == null) {
        break missingId;
      }

      id = R.id.imgBtnNMITooltip;
      AppCompatImageView imgBtnNMITooltip = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnNMITooltip == null) {
        break missingId;
      }

      id = R.id.layoutZalleRioBanner;
      View layoutZalleRioBanner = ViewBindings.findChildViewById(rootView, id);
      if (layoutZalleRioBanner == null) {
        break missingId;
      }
      // The included root found under the id layoutZalleRioBanner is bound with
      // LayoutAddMoreDeviceBinding. The id name and the binding class differ, and both must match
      // what the layout declares.
      LayoutAddMoreDeviceBinding binding_layoutZalleRioBanner = LayoutAddMoreDeviceBinding.bind(layoutZalleRioBanner);

      id = R.id.layoutSolarDetails;
      View layoutSolarDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutSolarDetails == null) {
        break missingId;
      }
      // The first of two bindings of LayoutEditInstallationDetailsBinding. Each call receives a
      // different root, so the two results do not share views.
      LayoutEditInstallationDetailsBinding binding_layoutSolarDetails = LayoutEditInstallationDetailsBinding.bind(layoutSolarDetails);

      id = R.id.layoutStorageDetails;
      View layoutStorageDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutStorageDetails == null) {
        break missingId;
      }
      // The second, independent binding of the same class, built from the layoutStorageDetails
      // root.
      LayoutEditInstallationDetailsBinding binding_layoutStorageDetails = LayoutEditInstallationDetailsBinding.bind(layoutStorageDetails);

      id = R.id.llyMobile;
      LinearLayout llyMobile = ViewBindings.findChildViewById(rootView, id);
      if (llyMobile == null) {
        break missingId;
      }

      id = R.id.nsvEditSystems;
      NestedScrollView nsvEditSystems = ViewBindings.findChildViewById(rootView, id);
      if (nsvEditSystems == null) {
        break missingId;
      }

      id = R.id.rbCommercial;
      AppCompatRadioButton rbCommercial = ViewBindings.findChildViewById(rootView, id);
      if (rbCommercial == null) {
        break missingId;
      }

      id = R.id.rbOp1;
      RadioButton rbOp1 = ViewBindings.findChildViewById(rootView, id);
      if (rbOp1 == null) {
        break missingId;
      }

      id = R.id.rbOp2;
      RadioButton rbOp2 = ViewBindings.findChildViewById(rootView, id);
      if (rbOp2 == null) {
        break missingId;
      }

      id = R.id.rbOp3;
      RadioButton rbOp3 = ViewBindings.findChildViewById(rootView, id);
      if (rbOp3 == null) {
        break missingId;
      }

      id = R.id.rbOp4;
      RadioButton rbOp4 = ViewBindings.findChildViewById(rootView, id);
      if (rbOp4 == null) {
        break missingId;
      }

      id = R.id.rbOther;
      AppCompatRadioButton rbOther = ViewBindings.findChildViewById(rootView, id);
      if (rbOther == null) {
        break missingId;
      }

      id = R.id.rbResidential;
      AppCompatRadioButton rbResidential = ViewBindings.findChildViewById(rootView, id);
      if (rbResidential == null) {
        break missingId;
      }

      id = R.id.rgCommercial;
      RadioGroup rgCommercial = ViewBindings.findChildViewById(rootView, id);
      if (rgCommercial == null) {
        break missingId;
      }

      id = R.id.rgOwnerType;
      RadioGroup rgOwnerType = ViewBindings.findChildViewById(rootView, id);
      if (rgOwnerType == null) {
        break missingId;
      }

      id = R.id.tbSystemDetails;
      // EnToolbar is looked up like any other child. It must be a descendant of rootView to be
      // found, not rootView itself.
      EnToolbar tbSystemDetails = ViewBindings.findChildViewById(rootView, id);
      if (tbSystemDetails == null) {
        break missingId;
      }

      id = R.id.tilCity;
      TextInputLayout tilCity = ViewBindings.findChildViewById(rootView, id);
      if (tilCity == null) {
        break missingId;
      }

      id = R.id.tilCountry;
      TextInputLayout tilCountry = ViewBindings.findChildViewById(rootView, id);
      if (tilCountry == null) {
        break missingId;
      }

      id = R.id.tilEmail;
      TextInputLayout tilEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilEmail == null) {
        break missingId;
      }

      id = R.id.tilFirstName;
      TextInputLayout tilFirstName = ViewBindings.findChildViewById(rootView, id);
      if (tilFirstName == null) {
        break missingId;
      }

      id = R.id.tilInstRefId;
      TextInputLayout tilInstRefId = ViewBindings.findChildViewById(rootView, id);
      if (tilInstRefId == null) {
        break missingId;
      }

      id = R.id.tilLastName;
      TextInputLayout tilLastName = ViewBindings.findChildViewById(rootView, id);
      if (tilLastName == null) {
        break missingId;
      }

      id = R.id.tilMobile;
      TextInputLayout tilMobile = ViewBindings.findChildViewById(rootView, id);
      if (tilMobile == null) {
        break missingId;
      }

      id = R.id.tilNMIId;
      TextInputLayout tilNMIId = ViewBindings.findChildViewById(rootView, id);
      if (tilNMIId == null) {
        break missingId;
      }

      id = R.id.tilPartyEmail;
      TextInputLayout tilPartyEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilPartyEmail == null) {
        break missingId;
      }

      id = R.id.tilPartyFirstName;
      TextInputLayout tilPartyFirstName = ViewBindings.findChildViewById(rootView, id);
      if (tilPartyFirstName == null) {
        break missingId;
      }

      id = R.id.tilPartyLastName;
      TextInputLayout tilPartyLastName = ViewBindings.findChildViewById(rootView, id);
      if (tilPartyLastName == null) {
        break missingId;
      }

      id = R.id.tilState;
      TextInputLayout tilState = ViewBindings.findChildViewById(rootView, id);
      if (tilState == null) {
        break missingId;
      }

      id = R.id.tilStreetAdd1;
      TextInputLayout tilStreetAdd1 = ViewBindings.findChildViewById(rootView, id);
      if (tilStreetAdd1 == null) {
        break missingId;
      }

      id = R.id.tilStreetAdd2;
      TextInputLayout tilStreetAdd2 = ViewBindings.findChildViewById(rootView, id);
      if (tilStreetAdd2 == null) {
        break missingId;
      }

      id = R.id.tilSysName;
      TextInputLayout tilSysName = ViewBindings.findChildViewById(rootView, id);
      if (tilSysName == null) {
        break missingId;
      }

      id = R.id.tilZipCode;
      TextInputLayout tilZipCode = ViewBindings.findChildViewById(rootView, id);
      if (tilZipCode == null) {
        break missingId;
      }

      id = R.id.tvAddressHead;
      AppCompatTextView tvAddressHead = ViewBindings.findChildViewById(rootView, id);
      if (tvAddressHead == null) {
        break missingId;
      }

      id = R.id.tvError;
      AppCompatTextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvHostDetailsHead;
      AppCompatTextView tvHostDetailsHead = ViewBindings.findChildViewById(rootView, id);
      if (tvHostDetailsHead == null) {
        break missingId;
      }

      id = R.id.tvInstallationDetailsDisclaimer;
      TextView tvInstallationDetailsDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (tvInstallationDetailsDisclaimer == null) {
        break missingId;
      }

      id = R.id.tvInstallationDetailsHead;
      AppCompatTextView tvInstallationDetailsHead = ViewBindings.findChildViewById(rootView, id);
      if (tvInstallationDetailsHead == null) {
        break missingId;
      }

      id = R.id.tvOwnerType;
      AppCompatTextView tvOwnerType = ViewBindings.findChildViewById(rootView, id);
      if (tvOwnerType == null) {
        break missingId;
      }

      id = R.id.tvPPASelectText;
      AppCompatTextView tvPPASelectText = ViewBindings.findChildViewById(rootView, id);
      if (tvPPASelectText == null) {
        break missingId;
      }

      id = R.id.tvPersonalDetailsHead;
      AppCompatTextView tvPersonalDetailsHead = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonalDetailsHead == null) {
        break missingId;
      }

      id = R.id.tvPhaseAndVolt;
      AppCompatTextView tvPhaseAndVolt = ViewBindings.findChildViewById(rootView, id);
      if (tvPhaseAndVolt == null) {
        break missingId;
      }

      id = R.id.tvSelectSystemType;
      // The last lookup in the order. If it succeeds, every required id has been found and control
      // falls through to the constructor call.
      AppCompatTextView tvSelectSystemType = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectSystemType == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only here, after all lookups have passed. A root of the
      // wrong type is therefore reported as a ClassCastException only when no id is missing. The
      // five included sections are passed as their binding objects in place of the Views found
      // above.
      return new FragmentEditSystemDetailsBinding((RelativeLayout) rootView, appCompatTextView,
          btSave, cbInstallNEPVInverter, cbPpa, cbPpaNote, cbSolar, cbSolarStorage, cbStorage,
          binding_clGridDetails, clInstallationDetails, clInstallationTypeDetails,
          binding_clPVModule, binding_clThirdPartyStorage, countryCodePicker, etCity, etCountry,
          etEmail, etFirstName, etInstRefId, etLastName, etMobile, etNMIId, etPartyEmail,
          etPartyFirstName, etPartyLastName, etState, etStreetAdd1, etStreetAdd2, etSysName,
          etZipCode, grpPhaseAndVolt, imgBtnInstRefTooltip, imgBtnNMITooltip,
          binding_layoutZalleRioBanner, binding_layoutSolarDetails, binding_layoutStorageDetails,
          llyMobile, nsvEditSystems, rbCommercial, rbOp1, rbOp2, rbOp3, rbOp4, rbOther,
          rbResidential, rgCommercial, rgOwnerType, tbSystemDetails, tilCity, tilCountry, tilEmail,
          tilFirstName, tilInstRefId, tilLastName, tilMobile, tilNMIId, tilPartyEmail,
          tilPartyFirstName, tilPartyLastName, tilState, tilStreetAdd1, tilStreetAdd2, tilSysName,
          tilZipCode, tvAddressHead, tvError, tvHostDetailsHead, tvInstallationDetailsDisclaimer,
          tvInstallationDetailsHead, tvOwnerType, tvPPASelectText, tvPersonalDetailsHead,
          tvPhaseAndVolt, tvSelectSystemType);
    }
    // getResourceName turns the numeric id into its full resource name, in the package:type/entry
    // form, so the message is readable. The local String missingId does not clash with the label
    // of the same name, because Java keeps labels and variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // Raised as a NullPointerException whose message ends with that resource name. It is the only
    // way bind reports a missing view, and it never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
