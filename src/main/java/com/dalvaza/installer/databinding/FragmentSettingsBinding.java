/*
 * Holds typed references to every view of the settings screen layout, so callers can reach them
 * without doing their own lookups. The static inflate method builds the view tree from
 * R.layout.fragment_settings and hands its root to bind. bind looks up each required child by
 * resource ID in a fixed order and, once all are found, passes them to the private constructor.
 * Three of the lookups are included sub-layouts, and each is wrapped in its own
 * LayoutUpdateButtonBinding. If any required view is absent, bind stops at the first one and
 * throws a NullPointerException naming that ID, so it never returns a partly filled instance.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * Instances can only be made through inflate or bind because the constructor is private. Every
 * public field is final and set once, so a binding stays tied to the one view tree it was built
 * from.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. bind fills it by casting the view it was given, so
   * the layout's top-level view must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Divider views are looked up as plain View, so only View methods, such as setVisibility, are
   * available on them without a cast.
   */
  @NonNull
  public final View acbIntegrationDivider;

  @NonNull
  public final View autoDownloadDivider;

  @NonNull
  public final TextView btZalleRioManageProfile;

  @NonNull
  public final View firmwareDivider;

  @NonNull
  public final View zalleRioDivider;

  @NonNull
  public final TextView labelFirmware;

  /**
   * Not a view but a nested binding, built by LayoutUpdateButtonBinding.bind from the view found
   * under the layoutFirmwareUpdate ID. Access to that included layout goes through this object.
   */
  @NonNull
  public final LayoutUpdateButtonBinding layoutFirmwareUpdate;

  @NonNull
  public final LayoutUpdateButtonBinding layoutProfileAccount;

  @NonNull
  public final LayoutUpdateButtonBinding layoutProfileUpdate;

  @NonNull
  public final LinearLayout llZalleRioButtonContainer;

  @NonNull
  public final ConstraintLayout llProfileButtonContainer;

  @NonNull
  public final View profileDivider;

  @NonNull
  public final ConstraintLayout profileLayout;

  @NonNull
  public final RelativeLayout rlAcbIntegration;

  @NonNull
  public final RelativeLayout rlFirmwareSwitch;

  @NonNull
  public final RelativeLayout rlVersion;

  /**
   * Only the RecyclerView itself is bound here. No rows appear until the caller sets its adapter
   * and layout manager.
   */
  @NonNull
  public final RecyclerView rvEnvoyFirmware;

  @NonNull
  public final ConstraintLayout settingsBottomLayout;

  /**
   * This class only exposes the two SwitchCompat widgets. Checked state and listeners are set by
   * whatever code owns the binding.
   */
  @NonNull
  public final SwitchCompat switchAcbIntegration;

  @NonNull
  public final SwitchCompat switchFirmware;

  @NonNull
  public final EnToolbar tbSetting;

  @NonNull
  public final TextView tvAboutToolkit;

  @NonNull
  public final TextView tvActionLogout;

  @NonNull
  public final TextView tvAutoDownload;

  @NonNull
  public final TextView tvCompany;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvEnableAutoDownload;

  @NonNull
  public final TextView tvFirmwareUpdateDisclaimer;

  @NonNull
  public final TextView tvZalleRioDownload;

  @NonNull
  public final TextView tvZalleRioLastUpdated;

  @NonNull
  public final TextView tvZalleRioName;

  @NonNull
  public final TextView tvZalleRioTitle;

  @NonNull
  public final TextView tvPrivacyPolicy;

  @NonNull
  public final TextView tvProfile;

  @NonNull
  public final TextView tvProfileName;

  @NonNull
  public final TextView tvRateUs;

  @NonNull
  public final AppCompatTextView tvRibbonView;

  @NonNull
  public final TextView tvToolkitVersion;

  @NonNull
  public final TextView tvVersionHistory;

  @NonNull
  public final View versionDivider;

  private FragmentSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull View acbIntegrationDivider, @NonNull View autoDownloadDivider,
      @NonNull TextView btZalleRioManageProfile, @NonNull View firmwareDivider,
      @NonNull View zalleRioDivider, @NonNull TextView labelFirmware,
      @NonNull LayoutUpdateButtonBinding layoutFirmwareUpdate,
      @NonNull LayoutUpdateButtonBinding layoutProfileAccount,
      @NonNull LayoutUpdateButtonBinding layoutProfileUpdate,
      @NonNull LinearLayout llZalleRioButtonContainer,
      @NonNull ConstraintLayout llProfileButtonContainer, @NonNull View profileDivider,
      @NonNull ConstraintLayout profileLayout, @NonNull RelativeLayout rlAcbIntegration,
      @NonNull RelativeLayout rlFirmwareSwitch, @NonNull RelativeLayout rlVersion,
      @NonNull RecyclerView rvEnvoyFirmware, @NonNull ConstraintLayout settingsBottomLayout,
      @NonNull SwitchCompat switchAcbIntegration, @NonNull SwitchCompat switchFirmware,
      @NonNull EnToolbar tbSetting, @NonNull TextView tvAboutToolkit,
      @NonNull TextView tvActionLogout, @NonNull TextView tvAutoDownload,
      @NonNull TextView tvCompany, @NonNull TextView tvEmail, @NonNull TextView tvEnableAutoDownload,
      @NonNull TextView tvFirmwareUpdateDisclaimer, @NonNull TextView tvZalleRioDownload,
      @NonNull TextView tvZalleRioLastUpdated, @NonNull TextView tvZalleRioName,
      @NonNull TextView tvZalleRioTitle, @NonNull TextView tvPrivacyPolicy,
      @NonNull TextView tvProfile, @NonNull TextView tvProfileName, @NonNull TextView tvRateUs,
      @NonNull AppCompatTextView tvRibbonView, @NonNull TextView tvToolkitVersion,
      @NonNull TextView tvVersionHistory, @NonNull View versionDivider) {
    this.rootView = rootView;
    this.acbIntegrationDivider = acbIntegrationDivider;
    this.autoDownloadDivider = autoDownloadDivider;
    this.btZalleRioManageProfile = btZalleRioManageProfile;
    this.firmwareDivider = firmwareDivider;
    this.zalleRioDivider = zalleRioDivider;
    this.labelFirmware = labelFirmware;
    this.layoutFirmwareUpdate = layoutFirmwareUpdate;
    this.layoutProfileAccount = layoutProfileAccount;
    this.layoutProfileUpdate = layoutProfileUpdate;
    this.llZalleRioButtonContainer = llZalleRioButtonContainer;
    this.llProfileButtonContainer = llProfileButtonContainer;
    this.profileDivider = profileDivider;
    this.profileLayout = profileLayout;
    this.rlAcbIntegration = rlAcbIntegration;
    this.rlFirmwareSwitch = rlFirmwareSwitch;
    this.rlVersion = rlVersion;
    this.rvEnvoyFirmware = rvEnvoyFirmware;
    this.settingsBottomLayout = settingsBottomLayout;
    this.switchAcbIntegration = switchAcbIntegration;
    this.switchFirmware = switchFirmware;
    this.tbSetting = tbSetting;
    this.tvAboutToolkit = tvAboutToolkit;
    this.tvActionLogout = tvActionLogout;
    this.tvAutoDownload = tvAutoDownload;
    this.tvCompany = tvCompany;
    this.tvEmail = tvEmail;
    this.tvEnableAutoDownload = tvEnableAutoDownload;
    this.tvFirmwareUpdateDisclaimer = tvFirmwareUpdateDisclaimer;
    this.tvZalleRioDownload = tvZalleRioDownload;
    this.tvZalleRioLastUpdated = tvZalleRioLastUpdated;
    this.tvZalleRioName = tvZalleRioName;
    this.tvZalleRioTitle = tvZalleRioTitle;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvProfile = tvProfile;
    this.tvProfileName = tvProfileName;
    this.tvRateUs = tvRateUs;
    this.tvRibbonView = tvRibbonView;
    this.tvToolkitVersion = tvToolkitVersion;
    this.tvVersionHistory = tvVersionHistory;
    this.versionDivider = versionDivider;
  }

  /**
   * Returns the view that bind received, so after inflate it is the top of the inflated settings
   * tree.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a fresh view tree and its binding in one call. When attachToParent is true, parent must
   * be non-null because addView is called on it; when it is false, parent may be null.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent fixed at false, so the inflater returns the layout's own root
    // rather than the parent. Passing parent still lets the inflater use it to create the root's
    // layout parameters.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // Attaching is done by hand after inflation, so the root becomes the parent's last child and
    // bind still receives the layout root, not the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a required view is missing the exception is thrown with
    // the root already added to parent.
    return bind(root);
  }

  /**
   * Also usable on a view tree inflated elsewhere, as long as its root is a ConstraintLayout that
   * holds all the required IDs. Lookups run in field order, and the first missing one ends the
   * search.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so it still holds the last ID tried when a break skips
    // the return. The error message after the block reads it from here.
    int id;
    // Labeled block used as a single exit for every failed lookup. Each null check breaks out of
    // it and success returns from inside, so the code after the block runs only on failure.
    missingId: {
      // Each step sets id first, then looks it up, then checks for null; setting id before the
      // lookup is what lets the error name the exact missing view. Example: if profileLayout is
      // absent, id equals R.id.profileLayout when the break happens, and every view checked before
      // it was found.
      id = R.id.acbIntegrationDivider;
      View acbIntegrationDivider = ViewBindings.findChildViewById(rootView, id);
      if (acbIntegrationDivider == null) {
        break missingId;
      }

      id = R.id.autoDownloadDivider;
      View autoDownloadDivider = ViewBindings.findChildViewById(rootView, id);
      if (autoDownloadDivider == null) {
        break missingId;
      }

      id = R.id.btZalleRioManageProfile;
      TextView btZalleRioManageProfile = ViewBindings.findChildViewById(rootView, id);
      if (btZalleRioManageProfile == null) {
        break missingId;
      }

      id = R.id.firmwareDivider;
      View firmwareDivider = ViewBindings.findChildViewById(rootView, id);
      if (firmwareDivider == null) {
        break missingId;
      }

      id = R.id.zalleRioDivider;
      View zalleRioDivider = ViewBindings.findChildViewById(rootView, id);
      if (zalleRioDivider == null) {
        break missingId;
      }

      id = R.id.labelFirmware;
      TextView labelFirmware = ViewBindings.findChildViewById(rootView, id);
      if (labelFirmware == null) {
        break missingId;
      }

      id = R.id.layoutFirmwareUpdate;
      View layoutFirmwareUpdate = ViewBindings.findChildViewById(rootView, id);
      if (layoutFirmwareUpdate == null) {
        break missingId;
      }
      // The included layout's root is found like any other child, then handed to
      // LayoutUpdateButtonBinding.bind, so the field holds a binding rather than a raw View.
      LayoutUpdateButtonBinding binding_layoutFirmwareUpdate = LayoutUpdateButtonBinding.bind(layoutFirmwareUpdate);

      id = R.id.layoutProfileAccount;
      View layoutProfileAccount = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfileAccount == null) {
        break missingId;
      }
      // Same wrapping for the profile account include; the raw view is not kept as a field.
      LayoutUpdateButtonBinding binding_layoutProfileAccount = LayoutUpdateButtonBinding.bind(layoutProfileAccount);

      id = R.id.layoutProfileUpdate;
      View layoutProfileUpdate = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfileUpdate == null) {
        break missingId;
      }
      // Third include of the same binding type, so all three nested bindings expose the same set
      // of fields.
      LayoutUpdateButtonBinding binding_layoutProfileUpdate = LayoutUpdateButtonBinding.bind(layoutProfileUpdate);

      id = R.id.llZalleRioButtonContainer;
      LinearLayout llZalleRioButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (llZalleRioButtonContainer == null) {
        break missingId;
      }

      id = R.id.llProfileButtonContainer;
      // findChildViewById is generic, so the variable it is assigned to sets the result's type. A
      // view with this ID but of another class fails here with ClassCastException, not with the
      // missing-view error.
      ConstraintLayout llProfileButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (llProfileButtonContainer == null) {
        break missingId;
      }

      id = R.id.profileDivider;
      View profileDivider = ViewBindings.findChildViewById(rootView, id);
      if (profileDivider == null) {
        break missingId;
      }

      id = R.id.profileLayout;
      ConstraintLayout profileLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileLayout == null) {
        break missingId;
      }

      id = R.id.rlAcbIntegration;
      RelativeLayout rlAcbIntegration = ViewBindings.findChildViewById(rootView, id);
      if (rlAcbIntegration == null) {
        break missingId;
      }

      id = R.id.rlFirmwareSwitch;
      RelativeLayout rlFirmwareSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rlFirmwareSwitch == null) {
        break missingId;
      }

      id = R.id.rlVersion;
      RelativeLayout rlVersion = ViewBindings.findChildViewById(rootView, id);
      if (rlVersion == null) {
        break missingId;
      }

      id = R.id.rvEnvoyFirmware;
      RecyclerView rvEnvoyFirmware = ViewBindings.findChildViewById(rootView, id);
      if (rvEnvoyFirmware == null) {
        break missingId;
      }

      id = R.id.settingsBottomLayout;
      ConstraintLayout settingsBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsBottomLayout == null) {
        break missingId;
      }

      id = R.id.switchAcbIntegration;
      SwitchCompat switchAcbIntegration = ViewBindings.findChildViewById(rootView, id);
      if (switchAcbIntegration == null) {
        break missingId;
      }

      id = R.id.switchFirmware;
      SwitchCompat switchFirmware = ViewBindings.findChildViewById(rootView, id);
      if (switchFirmware == null) {
        break missingId;
      }

      id = R.id.tbSetting;
      EnToolbar tbSetting = ViewBindings.findChildViewById(rootView, id);
      if (tbSetting == null) {
        break missingId;
      }

      id = R.id.tvAboutToolkit;
      TextView tvAboutToolkit = ViewBindings.findChildViewById(rootView, id);
      if (tvAboutToolkit == null) {
        break missingId;
      }

      id = R.id.tvActionLogout;
      TextView tvActionLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvActionLogout == null) {
        break missingId;
      }

      id = R.id.tvAutoDownload;
      TextView tvAutoDownload = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoDownload == null) {
        break missingId;
      }

      id = R.id.tvCompany;
      TextView tvCompany = ViewBindings.findChildViewById(rootView, id);
      if (tvCompany == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tvEnableAutoDownload;
      TextView tvEnableAutoDownload = ViewBindings.findChildViewById(rootView, id);
      if (tvEnableAutoDownload == null) {
        break missingId;
      }

      id = R.id.tvFirmwareUpdateDisclaimer;
      TextView tvFirmwareUpdateDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareUpdateDisclaimer == null) {
        break missingId;
      }

      id = R.id.tvZalleRioDownload;
      TextView tvZalleRioDownload = ViewBindings.findChildViewById(rootView, id);
      if (tvZalleRioDownload == null) {
        break missingId;
      }

      id = R.id.tvZalleRioLastUpdated;
      TextView tvZalleRioLastUpdated = ViewBindings.findChildViewById(rootView, id);
      if (tvZalleRioLastUpdated == null) {
        break missingId;
      }

      id = R.id.tvZalleRioName;
      TextView tvZalleRioName = ViewBindings.findChildViewById(rootView, id);
      if (tvZalleRioName == null) {
        break missingId;
      }

      id = R.id.tvZalleRioTitle;
      TextView tvZalleRioTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvZalleRioTitle == null) {
        break missingId;
      }

      id = R.id.tvPrivacyPolicy;
      TextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tvProfile;
      TextView tvProfile = ViewBindings.findChildViewById(rootView, id);
      if (tvProfile == null) {
        break missingId;
      }

      id = R.id.tvProfileName;
      TextView tvProfileName = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileName == null) {
        break missingId;
      }

      id = R.id.tvRateUs;
      TextView tvRateUs = ViewBindings.findChildViewById(rootView, id);
      if (tvRateUs == null) {
        break missingId;
      }

      id = R.id.tvRibbonView;
      AppCompatTextView tvRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (tvRibbonView == null) {
        break missingId;
      }

      id = R.id.tvToolkitVersion;
      TextView tvToolkitVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvToolkitVersion == null) {
        break missingId;
      }

      id = R.id.tvVersionHistory;
      TextView tvVersionHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionHistory == null) {
        break missingId;
      }

      id = R.id.versionDivider;
      View versionDivider = ViewBindings.findChildViewById(rootView, id);
      if (versionDivider == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view. rootView is cast here, so a root that
      // is not a ConstraintLayout fails with ClassCastException only after all its children were
      // found.
      return new FragmentSettingsBinding((ConstraintLayout) rootView, acbIntegrationDivider,
          autoDownloadDivider, btZalleRioManageProfile, firmwareDivider, zalleRioDivider,
          labelFirmware, binding_layoutFirmwareUpdate, binding_layoutProfileAccount,
          binding_layoutProfileUpdate, llZalleRioButtonContainer, llProfileButtonContainer,
          profileDivider, profileLayout, rlAcbIntegration, rlFirmwareSwitch, rlVersion,
          rvEnvoyFirmware, settingsBottomLayout, switchAcbIntegration, switchFirmware, tbSetting,
          tvAboutToolkit, tvActionLogout, tvAutoDownload, tvCompany, tvEmail, tvEnableAutoDownload,
          tvFirmwareUpdateDisclaimer, tvZalleRioDownload, tvZalleRioLastUpdated,
          tvZalleRioName, tvZalleRioTitle, tvPrivacyPolicy, tvProfile, tvProfileName,
          tvRateUs, tvRibbonView, tvToolkitVersion, tvVersionHistory, versionDivider);
    }
    // Turns the numeric ID into its full resource name (package, type and entry) so the message is
    // readable. Reusing the name missingId compiles because labels and local variables live in
    // different namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never get a binding
    // with a required view absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
