/*
 * Binds the fragment_system_details layout into one object that holds typed, final references to
 * its required child views and to the nested bindings of its included layouts, so callers reach
 * views through fields instead of repeated ID lookups. Control runs from inflate, which inflates
 * the layout and optionally adds it to a parent, into bind. bind resolves each child by ID in a
 * fixed order, wraps included layouts through their own bind methods, and only then calls the
 * private constructor. A binding therefore exists only when every required view was found; the
 * first absent one stops binding with a NullPointerException naming its resource.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

/**
 * Instances carry no state beyond the view references set at construction, and nothing here reads
 * or changes view content, so filling the views is up to whoever holds the binding.
 */
public final class FragmentSystemDetailsBinding implements ViewBinding {
  /**
   * Top-level view of the layout, returned by getRoot. bind casts the view it receives to
   * ConstraintLayout, so the layout's root element must stay a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding rather than a View: reach the included layout's own views through its fields,
   * and its outer view through its getRoot. The field name matches the R.id.gridConnetionDetails
   * ID it is looked up by, spelling included.
   */
  @NonNull
  public final LayoutGridConnectionTypeDetailsBinding gridConnetionDetails;

  /**
   * Held as a plain View, like the other divider fields, so only View methods are available on it
   * without a cast.
   */
  @NonNull
  public final View zalleRioDivider;

  /**
   * Despite its name, this holds a CustomMenuOptionForVideoLibBinding built over the help_video_iv
   * view, not an image view; use its getRoot for the view itself.
   */
  @NonNull
  public final CustomMenuOptionForVideoLibBinding helpVideoIv;

  /**
   * bind casts the view found under ib_back to this type, so the layout must declare a compatible
   * class for that ID.
   */
  @NonNull
  public final AppCompatImageButton ibBack;

  @NonNull
  public final View personalDetailsDivider;

  @NonNull
  public final LayoutPvModuleDetailsBinding pvModuleDetails;

  /**
   * Toolbar container found under rl_toolbar by searching beneath the root; it is a separate
   * ConstraintLayout from rootView.
   */
  @NonNull
  public final ConstraintLayout rlToolbar;

  /**
   * Solar and storage details share LayoutInstallationDetailsBinding but are two separate
   * instances over two different included views, so setting text through one leaves the other
   * untouched.
   */
  @NonNull
  public final LayoutInstallationDetailsBinding solarInstallationDetails;

  @NonNull
  public final LayoutInstallationDetailsBinding storageInstallationDetails;

  @NonNull
  public final View systemDetailsDivider;

  @NonNull
  public final LayoutThirdPartyStoragePresentBinding thirdPartyStorage;

  @NonNull
  public final View tpaDivider;

  @NonNull
  public final AppCompatTextView tvAddress;

  @NonNull
  public final AppCompatTextView tvCity;

  @NonNull
  public final AppCompatTextView tvCityLabel;

  @NonNull
  public final AppCompatTextView tvCountry;

  @NonNull
  public final AppCompatTextView tvCountryLabel;

  /**
   * The one text field typed as plain TextView rather than AppCompatTextView, matching the type
   * its lookup in bind assigns to.
   */
  @NonNull
  public final TextView tvDeviceTitle;

  @NonNull
  public final AppCompatTextView tvEdit;

  @NonNull
  public final AppCompatTextView tvEmail;

  @NonNull
  public final AppCompatTextView tvEmailLabel;

  @NonNull
  public final AppCompatTextView tvFirstName;

  @NonNull
  public final AppCompatTextView tvFirstNameLabel;

  @NonNull
  public final AppCompatTextView tvHeader;

  @NonNull
  public final AppCompatTextView tvInstallerId;

  @NonNull
  public final AppCompatTextView tvInstallerIdLabel;

  @NonNull
  public final AppCompatTextView tvLastName;

  @NonNull
  public final AppCompatTextView tvLastNameLabel;

  @NonNull
  public final AppCompatTextView tvMobile;

  @NonNull
  public final AppCompatTextView tvMobileLabel;

  @NonNull
  public final AppCompatTextView tvNMIId;

  @NonNull
  public final AppCompatTextView tvNMIIdLabel;

  @NonNull
  public final AppCompatTextView tvOwnerDetails;

  @NonNull
  public final AppCompatTextView tvOwnerHeading;

  @NonNull
  public final AppCompatTextView tvPPAHead;

  @NonNull
  public final AppCompatTextView tvPersonalDetails;

  @NonNull
  public final AppCompatTextView tvPhaseDetails;

  @NonNull
  public final AppCompatTextView tvPhaseHeading;

  @NonNull
  public final AppCompatTextView tvState;

  @NonNull
  public final AppCompatTextView tvStateLabel;

  @NonNull
  public final AppCompatTextView tvStreet1;

  @NonNull
  public final AppCompatTextView tvStreet2;

  @NonNull
  public final AppCompatTextView tvStreetLabel1;

  @NonNull
  public final AppCompatTextView tvStreetLabel2;

  @NonNull
  public final AppCompatTextView tvSystemName;

  @NonNull
  public final AppCompatTextView tvSystemNameLabel;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvTpaEmail;

  @NonNull
  public final AppCompatTextView tvTpaEmailHint;

  @NonNull
  public final AppCompatTextView tvTpaFname;

  @NonNull
  public final AppCompatTextView tvTpaFnameHint;

  @NonNull
  public final AppCompatTextView tvTpaLname;

  @NonNull
  public final AppCompatTextView tvTpaLnameHint;

  @NonNull
  public final AppCompatTextView tvZipCode;

  @NonNull
  public final AppCompatTextView tvZipCodeLabel;

  /**
   * Last field and last lookup in bind: a LinearLayout found under view_info.
   */
  @NonNull
  public final LinearLayout viewInfo;

  private FragmentSystemDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutGridConnectionTypeDetailsBinding gridConnetionDetails,
      @NonNull View zalleRioDivider, @NonNull CustomMenuOptionForVideoLibBinding helpVideoIv,
      @NonNull AppCompatImageButton ibBack, @NonNull View personalDetailsDivider,
      @NonNull LayoutPvModuleDetailsBinding pvModuleDetails, @NonNull ConstraintLayout rlToolbar,
      @NonNull LayoutInstallationDetailsBinding solarInstallationDetails,
      @NonNull LayoutInstallationDetailsBinding storageInstallationDetails,
      @NonNull View systemDetailsDivider,
      @NonNull LayoutThirdPartyStoragePresentBinding thirdPartyStorage,
      @NonNull View tpaDivider, @NonNull AppCompatTextView tvAddress,
      @NonNull AppCompatTextView tvCity, @NonNull AppCompatTextView tvCityLabel,
      @NonNull AppCompatTextView tvCountry, @NonNull AppCompatTextView tvCountryLabel,
      @NonNull TextView tvDeviceTitle, @NonNull AppCompatTextView tvEdit,
      @NonNull AppCompatTextView tvEmail, @NonNull AppCompatTextView tvEmailLabel,
      @NonNull AppCompatTextView tvFirstName, @NonNull AppCompatTextView tvFirstNameLabel,
      @NonNull AppCompatTextView tvHeader, @NonNull AppCompatTextView tvInstallerId,
      @NonNull AppCompatTextView tvInstallerIdLabel, @NonNull AppCompatTextView tvLastName,
      @NonNull AppCompatTextView tvLastNameLabel, @NonNull AppCompatTextView tvMobile,
      @NonNull AppCompatTextView tvMobileLabel, @NonNull AppCompatTextView tvNMIId,
      @NonNull AppCompatTextView tvNMIIdLabel, @NonNull AppCompatTextView tvOwnerDetails,
      @NonNull AppCompatTextView tvOwnerHeading, @NonNull AppCompatTextView tvPPAHead,
      @NonNull AppCompatTextView tvPersonalDetails, @NonNull AppCompatTextView tvPhaseDetails,
      @NonNull AppCompatTextView tvPhaseHeading, @NonNull AppCompatTextView tvState,
      @NonNull AppCompatTextView tvStateLabel, @NonNull AppCompatTextView tvStreet1,
      @NonNull AppCompatTextView tvStreet2, @NonNull AppCompatTextView tvStreetLabel1,
      @NonNull AppCompatTextView tvStreetLabel2, @NonNull AppCompatTextView tvSystemName,
      @NonNull AppCompatTextView tvSystemNameLabel, @NonNull AppCompatTextView tvTitle,
      @NonNull AppCompatTextView tvTpaEmail, @NonNull AppCompatTextView tvTpaEmailHint,
      @NonNull AppCompatTextView tvTpaFname, @NonNull AppCompatTextView tvTpaFnameHint,
      @NonNull AppCompatTextView tvTpaLname, @NonNull AppCompatTextView tvTpaLnameHint,
      @NonNull AppCompatTextView tvZipCode, @NonNull AppCompatTextView tvZipCodeLabel,
      @NonNull LinearLayout viewInfo) {
    // Plain field stores. Most parameters share the AppCompatTextView type, so the argument order
    // in bind's constructor call must match this parameter list exactly; swapping two neighbours
    // such as tvCity and tvCityLabel still compiles but binds each field to the other's view.
    this.rootView = rootView;
    this.gridConnetionDetails = gridConnetionDetails;
    this.zalleRioDivider = zalleRioDivider;
    this.helpVideoIv = helpVideoIv;
    this.ibBack = ibBack;
    this.personalDetailsDivider = personalDetailsDivider;
    this.pvModuleDetails = pvModuleDetails;
    this.rlToolbar = rlToolbar;
    this.solarInstallationDetails = solarInstallationDetails;
    this.storageInstallationDetails = storageInstallationDetails;
    this.systemDetailsDivider = systemDetailsDivider;
    this.thirdPartyStorage = thirdPartyStorage;
    this.tpaDivider = tpaDivider;
    this.tvAddress = tvAddress;
    this.tvCity = tvCity;
    this.tvCityLabel = tvCityLabel;
    this.tvCountry = tvCountry;
    this.tvCountryLabel = tvCountryLabel;
    this.tvDeviceTitle = tvDeviceTitle;
    this.tvEdit = tvEdit;
    this.tvEmail = tvEmail;
    this.tvEmailLabel = tvEmailLabel;
    this.tvFirstName = tvFirstName;
    this.tvFirstNameLabel = tvFirstNameLabel;
    this.tvHeader = tvHeader;
    this.tvInstallerId = tvInstallerId;
    this.tvInstallerIdLabel = tvInstallerIdLabel;
    this.tvLastName = tvLastName;
    this.tvLastNameLabel = tvLastNameLabel;
    this.tvMobile = tvMobile;
    this.tvMobileLabel = tvMobileLabel;
    this.tvNMIId = tvNMIId;
    this.tvNMIIdLabel = tvNMIIdLabel;
    this.tvOwnerDetails = tvOwnerDetails;
    this.tvOwnerHeading = tvOwnerHeading;
    this.tvPPAHead = tvPPAHead;
    this.tvPersonalDetails = tvPersonalDetails;
    this.tvPhaseDetails = tvPhaseDetails;
    this.tvPhaseHeading = tvPhaseHeading;
    this.tvState = tvState;
    this.tvStateLabel = tvStateLabel;
    this.tvStreet1 = tvStreet1;
    this.tvStreet2 = tvStreet2;
    this.tvStreetLabel1 = tvStreetLabel1;
    this.tvStreetLabel2 = tvStreetLabel2;
    this.tvSystemName = tvSystemName;
    this.tvSystemNameLabel = tvSystemNameLabel;
    this.tvTitle = tvTitle;
    this.tvTpaEmail = tvTpaEmail;
    this.tvTpaEmailHint = tvTpaEmailHint;
    this.tvTpaFname = tvTpaFname;
    this.tvTpaFnameHint = tvTpaFnameHint;
    this.tvTpaLname = tvTpaLname;
    this.tvTpaLnameHint = tvTpaLnameHint;
    this.tvZipCode = tvZipCode;
    this.tvZipCodeLabel = tvZipCodeLabel;
    this.viewInfo = viewInfo;
  }

  /**
   * Returns the same ConstraintLayout on every call, the root of the bound hierarchy, as the
   * ViewBinding interface expects.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates and binds in one step. The parent may be null only while attachToParent is false;
   * with true and a null parent, the addView call below throws a NullPointerException.
   */
  @NonNull
  public static FragmentSystemDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false but a non-null parent lets LayoutInflater build layout
    // params suited to that parent while still returning the layout's own root.
    View root = inflater.inflate(R.layout.fragment_system_details, parent, false);
    // Attaching by hand after inflation keeps root pointing at the layout's ConstraintLayout. If
    // inflate attached it instead, inflate would return the parent, which bind would then search
    // and cast.
    if (attachToParent) {
      parent.addView(root);
    }
    // If a required view is missing, bind throws here, after the root may already have been added
    // to the parent.
    return bind(root);
  }

  /**
   * Binds an already inflated hierarchy. rootView must be the layout's ConstraintLayout root,
   * because every lookup searches beneath it and the final constructor call casts it.
   */
  @NonNull
  public static FragmentSystemDetailsBinding bind(@NonNull View rootView) {
    // Required views are looked up in order; the first one missing is reported by its ID.
    int id;
    // Labeled block used as a jump target: each break skips the remaining lookups and the return,
    // landing at the error code after the block with id still holding the ID that failed.
    missingId: {
      // id is set before every lookup, so a break always reports the view being searched for. If
      // tv_email is absent, lookups through tv_edit succeed, id becomes R.id.tv_email, and the
      // null result breaks out. Views after it, such as tv_zip_code, are never checked, so one
      // attempt reports at most one missing view.
      id = R.id.gridConnetionDetails;
      View gridConnetionDetails = ViewBindings.findChildViewById(rootView, id);
      if (gridConnetionDetails == null) {
        break missingId;
      }
      // Included layouts are wrapped straight after their lookup, before the next ID is tried, so
      // the nested binding is ready to pass to the constructor.
      LayoutGridConnectionTypeDetailsBinding binding_gridConnetionDetails = LayoutGridConnectionTypeDetailsBinding.bind(gridConnetionDetails);

      // Plain View results, like this divider, need only a null check, with no wrapping or cast.
      id = R.id.zalleRioDivider;
      View zalleRioDivider = ViewBindings.findChildViewById(rootView, id);
      if (zalleRioDivider == null) {
        break missingId;
      }

      id = R.id.help_video_iv;
      View helpVideoIv = ViewBindings.findChildViewById(rootView, id);
      if (helpVideoIv == null) {
        break missingId;
      }
      // The help_video_iv view becomes the root of a CustomMenuOptionForVideoLibBinding; the outer
      // binding keeps only that wrapper, not the raw view.
      CustomMenuOptionForVideoLibBinding binding_helpVideoIv = CustomMenuOptionForVideoLibBinding.bind(helpVideoIv);

      id = R.id.ib_back;
      // findChildViewById returns a generic type, so this assignment casts the found view to
      // AppCompatImageButton. A view of another class under ib_back throws ClassCastException here
      // instead of taking the missing-view path.
      AppCompatImageButton ibBack = ViewBindings.findChildViewById(rootView, id);
      if (ibBack == null) {
        break missingId;
      }

      id = R.id.personalDetailsDivider;
      View personalDetailsDivider = ViewBindings.findChildViewById(rootView, id);
      if (personalDetailsDivider == null) {
        break missingId;
      }

      id = R.id.pvModuleDetails;
      View pvModuleDetails = ViewBindings.findChildViewById(rootView, id);
      if (pvModuleDetails == null) {
        break missingId;
      }
      LayoutPvModuleDetailsBinding binding_pvModuleDetails = LayoutPvModuleDetailsBinding.bind(pvModuleDetails);

      id = R.id.rl_toolbar;
      ConstraintLayout rlToolbar = ViewBindings.findChildViewById(rootView, id);
      if (rlToolbar == null) {
        break missingId;
      }

      // Distinct IDs for the solar and storage blocks are what let one binding class serve both;
      // if both lookups used the same ID, the two fields would wrap the same view.
      id = R.id.solarInstallationDetails;
      View solarInstallationDetails = ViewBindings.findChildViewById(rootView, id);
      if (solarInstallationDetails == null) {
        break missingId;
      }
      LayoutInstallationDetailsBinding binding_solarInstallationDetails = LayoutInstallationDetailsBinding.bind(solarInstallationDetails);

      id = R.id.storageInstallationDetails;
      View storageInstallationDetails = ViewBindings.findChildViewById(rootView, id);
      if (storageInstallationDetails == null) {
        break missingId;
      }
      LayoutInstallationDetailsBinding binding_storageInstallationDetails = LayoutInstallationDetailsBinding.bind(storageInstallationDetails);

      id = R.id.systemDetailsDivider;
      View systemDetailsDivider = ViewBindings.findChildViewById(rootView, id);
      if (systemDetailsDivider == null) {
        break missingId;
      }

      id = R.id.thirdPartyStorage;
      View thirdPartyStorage = ViewBindings.findChildViewById(rootView, id);
      if (thirdPartyStorage == null) {
        break missingId;
      }
      // thirdPartyStorage is the last included layout; every lookup after this yields a view used
      // directly.
      LayoutThirdPartyStoragePresentBinding binding_thirdPartyStorage = LayoutThirdPartyStoragePresentBinding.bind(thirdPartyStorage);

      id = R.id.tpaDivider;
      View tpaDivider = ViewBindings.findChildViewById(rootView, id);
      if (tpaDivider == null) {
        break missingId;
      }

      // From here on each lookup follows the same pattern. The field name is the ID with
      // underscores removed and the following letter raised to upper case, so tv_address gives
      // tvAddress and tv_street_label1 gives tvStreetLabel1.
      id = R.id.tv_address;
      AppCompatTextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_city;
      AppCompatTextView tvCity = ViewBindings.findChildViewById(rootView, id);
      if (tvCity == null) {
        break missingId;
      }

      id = R.id.tv_city_label;
      AppCompatTextView tvCityLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCityLabel == null) {
        break missingId;
      }

      id = R.id.tv_country;
      AppCompatTextView tvCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvCountry == null) {
        break missingId;
      }

      id = R.id.tv_country_label;
      AppCompatTextView tvCountryLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryLabel == null) {
        break missingId;
      }

      // The only lookup typed as TextView. The field and the constructor parameter use the same
      // type, so all three must change together.
      id = R.id.tv_device_title;
      TextView tvDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceTitle == null) {
        break missingId;
      }

      id = R.id.tv_edit;
      AppCompatTextView tvEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvEdit == null) {
        break missingId;
      }

      id = R.id.tv_email;
      AppCompatTextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_email_label;
      AppCompatTextView tvEmailLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailLabel == null) {
        break missingId;
      }

      id = R.id.tv_first_name;
      AppCompatTextView tvFirstName = ViewBindings.findChildViewById(rootView, id);
      if (tvFirstName == null) {
        break missingId;
      }

      id = R.id.tv_first_name_label;
      AppCompatTextView tvFirstNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFirstNameLabel == null) {
        break missingId;
      }

      id = R.id.tv_header;
      AppCompatTextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tv_installer_id;
      AppCompatTextView tvInstallerId = ViewBindings.findChildViewById(rootView, id);
      if (tvInstallerId == null) {
        break missingId;
      }

      id = R.id.tv_installer_id_label;
      AppCompatTextView tvInstallerIdLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvInstallerIdLabel == null) {
        break missingId;
      }

      id = R.id.tv_last_name;
      AppCompatTextView tvLastName = ViewBindings.findChildViewById(rootView, id);
      if (tvLastName == null) {
        break missingId;
      }

      id = R.id.tv_last_name_label;
      AppCompatTextView tvLastNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLastNameLabel == null) {
        break missingId;
      }

      id = R.id.tv_mobile;
      AppCompatTextView tvMobile = ViewBindings.findChildViewById(rootView, id);
      if (tvMobile == null) {
        break missingId;
      }

      id = R.id.tv_mobile_label;
      AppCompatTextView tvMobileLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMobileLabel == null) {
        break missingId;
      }

      // Mixed-case IDs keep their case in the field name: tv_NMIId becomes tvNMIId, and
      // tv_NMIId_label becomes tvNMIIdLabel.
      id = R.id.tv_NMIId;
      AppCompatTextView tvNMIId = ViewBindings.findChildViewById(rootView, id);
      if (tvNMIId == null) {
        break missingId;
      }

      id = R.id.tv_NMIId_label;
      AppCompatTextView tvNMIIdLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvNMIIdLabel == null) {
        break missingId;
      }

      id = R.id.tv_owner_details;
      AppCompatTextView tvOwnerDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvOwnerDetails == null) {
        break missingId;
      }

      id = R.id.tv_owner_heading;
      AppCompatTextView tvOwnerHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvOwnerHeading == null) {
        break missingId;
      }

      id = R.id.tv_PPAHead;
      AppCompatTextView tvPPAHead = ViewBindings.findChildViewById(rootView, id);
      if (tvPPAHead == null) {
        break missingId;
      }

      // This ID is already camelCase with no underscore, so the field name tvPersonalDetails is
      // identical to it, unlike its neighbours.
      id = R.id.tvPersonalDetails;
      AppCompatTextView tvPersonalDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonalDetails == null) {
        break missingId;
      }

      id = R.id.tv_phase_details;
      AppCompatTextView tvPhaseDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvPhaseDetails == null) {
        break missingId;
      }

      id = R.id.tv_phase_heading;
      AppCompatTextView tvPhaseHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvPhaseHeading == null) {
        break missingId;
      }

      id = R.id.tv_state;
      AppCompatTextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.tv_state_label;
      AppCompatTextView tvStateLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvStateLabel == null) {
        break missingId;
      }

      id = R.id.tv_street1;
      AppCompatTextView tvStreet1 = ViewBindings.findChildViewById(rootView, id);
      if (tvStreet1 == null) {
        break missingId;
      }

      id = R.id.tv_street2;
      AppCompatTextView tvStreet2 = ViewBindings.findChildViewById(rootView, id);
      if (tvStreet2 == null) {
        break missingId;
      }

      id = R.id.tv_street_label1;
      AppCompatTextView tvStreetLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (tvStreetLabel1 == null) {
        break missingId;
      }

      id = R.id.tv_street_label2;
      AppCompatTextView tvStreetLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (tvStreetLabel2 == null) {
        break missingId;
      }

      id = R.id.tv_system_name;
      AppCompatTextView tvSystemName = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemName == null) {
        break missingId;
      }

      id = R.id.tv_system_name_label;
      AppCompatTextView tvSystemNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemNameLabel == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_tpa_email;
      AppCompatTextView tvTpaEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvTpaEmail == null) {
        break missingId;
      }

      id = R.id.tv_tpa_email_hint;
      AppCompatTextView tvTpaEmailHint = ViewBindings.findChildViewById(rootView, id);
      if (tvTpaEmailHint == null) {
        break missingId;
      }

      id = R.id.tv_tpa_fname;
      AppCompatTextView tvTpaFname = ViewBindings.findChildViewById(rootView, id);
      if (tvTpaFname == null) {
        break missingId;
      }

      id = R.id.tv_tpa_fname_hint;
      AppCompatTextView tvTpaFnameHint = ViewBindings.findChildViewById(rootView, id);
      if (tvTpaFnameHint == null) {
        break missingId;
      }

      id = R.id.tv_tpa_lname;
      AppCompatTextView tvTpaLname = ViewBindings.findChildViewById(rootView, id);
      if (tvTpaLname == null) {
        break missingId;
      }

      id = R.id.tv_tpa_lname_hint;
      AppCompatTextView tvTpaLnameHint = ViewBindings.findChildViewById(rootView, id);
      if (tvTpaLnameHint == null) {
        break missingId;
      }

      id = R.id.tv_zip_code;
      AppCompatTextView tvZipCode = ViewBindings.findChildViewById(rootView, id);
      if (tvZipCode == null) {
        break missingId;
      }

      id = R.id.tv_zip_code_label;
      AppCompatTextView tvZipCodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvZipCodeLabel == null) {
        break missingId;
      }

      // Last required view; reaching the return below means every lookup in the block found its
      // view.
      id = R.id.view_info;
      LinearLayout viewInfo = ViewBindings.findChildViewById(rootView, id);
      if (viewInfo == null) {
        break missingId;
      }

      // The cast to ConstraintLayout is the only type check on rootView itself, and it runs after
      // all lookups. A wrong root type therefore surfaces as a ClassCastException rather than as a
      // missing view.
      return new FragmentSystemDetailsBinding((ConstraintLayout) rootView,
          binding_gridConnetionDetails, zalleRioDivider, binding_helpVideoIv, ibBack,
          personalDetailsDivider, binding_pvModuleDetails, rlToolbar,
          binding_solarInstallationDetails, binding_storageInstallationDetails,
          systemDetailsDivider, binding_thirdPartyStorage, tpaDivider, tvAddress, tvCity, tvCityLabel,
          tvCountry, tvCountryLabel, tvDeviceTitle, tvEdit, tvEmail, tvEmailLabel, tvFirstName,
          tvFirstNameLabel, tvHeader, tvInstallerId, tvInstallerIdLabel, tvLastName, tvLastNameLabel,
          tvMobile, tvMobileLabel, tvNMIId, tvNMIIdLabel, tvOwnerDetails, tvOwnerHeading, tvPPAHead,
          tvPersonalDetails, tvPhaseDetails, tvPhaseHeading, tvState, tvStateLabel, tvStreet1,
          tvStreet2, tvStreetLabel1, tvStreetLabel2, tvSystemName, tvSystemNameLabel, tvTitle,
          tvTpaEmail, tvTpaEmailHint, tvTpaFname, tvTpaFnameHint, tvTpaLname, tvTpaLnameHint,
          tvZipCode, tvZipCodeLabel, viewInfo);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its full name, with
    // package, type and entry, ending for example in id/tv_email, so the message names the layout
    // ID rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException from bind, and through it from inflate, so
    // callers fail at binding time rather than meeting a null field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
