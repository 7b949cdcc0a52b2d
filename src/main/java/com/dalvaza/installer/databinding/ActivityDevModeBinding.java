/*
 * Holds typed references to each view this class exposes from the activity_dev_mode layout, so an
 * activity can reach them without calling findViewById itself. Callers either use inflate, which
 * inflates the layout and passes its root to bind, or call bind directly on a view tree they
 * already have. bind looks up each id under the root in a fixed order and builds nested bindings
 * for the two included sub-layouts, then hands every result to the private constructor. If any
 * lookup comes back null, construction stops and a NullPointerException names the first missing
 * id. An instance only stores references and keeps no other state; the views stay owned by their
 * hierarchy.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityDevModeBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind casts the given root to LinearLayout, so a tree whose top view is
   * another type fails with a ClassCastException rather than with the missing-view error.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like the other public view fields, this refers to the live view inside the root's tree, so
   * changes made through it show on screen. It stays meaningful only while the caller keeps using
   * that same tree.
   */
  @NonNull
  public final AppCompatButton btnChooseTime;

  @NonNull
  public final AppCompatButton btnFirmwareFiles;

  @NonNull
  public final AppCompatButton btnGeneratePassword;

  @NonNull
  public final AppCompatButton btnProfileFiles;

  @NonNull
  public final AppCompatButton btnShowAllAbGatedFlags;

  @NonNull
  public final AppCompatButton btnSwitchNetwork;

  @NonNull
  public final AppCompatButton btnUploadAppLogs;

  @NonNull
  public final AppCompatButton btnViewLogs;

  @NonNull
  public final SwitchCompat devFlag1;

  @NonNull
  public final Spinner envoyIpSpinner;

  @NonNull
  public final AppCompatEditText etEnvoyIp;

  @NonNull
  public final AppCompatEditText etEnvoySerialNumber;

  @NonNull
  public final AppCompatEditText etMasterUrl;

  @NonNull
  public final AppCompatEditText etMinSoftware;

  @NonNull
  public final AppCompatEditText etNetworkPassword;

  @NonNull
  public final AppCompatEditText etNetworkSSID;

  /**
   * Not a view but a nested binding, built by SecondaryLoginLayoutBinding.bind on the view found
   * under installer_login_layout; reach that sub-layout's widgets through it.
   */
  @NonNull
  public final SecondaryLoginLayoutBinding installerLoginLayout;

  /**
   * Nested binding for the view under layout_serial, created by
   * ItemViewSerialNumberScanBinding.bind the same way as installerLoginLayout.
   */
  @NonNull
  public final ItemViewSerialNumberScanBinding layoutSerial;

  @NonNull
  public final ProgressBar progressNetSwitch;

  @NonNull
  public final SwitchCompat switchEnableAutoFill;

  @NonNull
  public final SwitchCompat switchEnableCellularCheck;

  @NonNull
  public final SwitchCompat switchEnableConnectToEnvoy;

  @NonNull
  public final SwitchCompat switchEnableEnsembleFirmware;

  @NonNull
  public final SwitchCompat switchEnableEnvoyApi;

  @NonNull
  public final SwitchCompat switchEnableEnvoyFirmwareUpdate;

  @NonNull
  public final SwitchCompat switchEnableOverlay;

  @NonNull
  public final SwitchCompat switchEnableServerLocalization;

  @NonNull
  public final SwitchCompat switchEnableStetho;

  @NonNull
  public final SwitchCompat switchEnlightenApi;

  /**
   * Typed as TextView rather than SwitchCompat like the neighbouring switch fields, so it offers
   * no checked state through this reference; code must treat it as a text view.
   */
  @NonNull
  public final TextView switchEnvironment;

  @NonNull
  public final SwitchCompat switchForceCommFailure;

  @NonNull
  public final SwitchCompat switchForceEnsemble2DownloadFailure;

  @NonNull
  public final SwitchCompat switchForceRangeTestFailure;

  @NonNull
  public final SwitchCompat switchLogComposableRecompositions;

  @NonNull
  public final SwitchCompat switchMinSoftware;

  @NonNull
  public final SwitchCompat switchOverrideIp;

  @NonNull
  public final SwitchCompat switchOverrideMasterUrl;

  @NonNull
  public final SwitchCompat switchOverrideNetwork;

  @NonNull
  public final SwitchCompat switchOverrideUpdateTime;

  @NonNull
  public final SwitchCompat switchPcs;

  @NonNull
  public final SwitchCompat switchReduceTimeout;

  @NonNull
  public final SwitchCompat switchScreenShot;

  @NonNull
  public final SwitchCompat switchViewAdminSystems;

  @NonNull
  public final EnToolbar tbDevMode;

  @NonNull
  public final AppCompatTextView textCurrentNetwork;

  @NonNull
  public final TextInputLayout tilMinSoftware;

  @NonNull
  public final TextView tvCurrentDuration;

  @NonNull
  public final TextView tvIAm;

  @NonNull
  public final TextView tvPassword;

  @NonNull
  public final TextView tvRating;

  @NonNull
  public final TextView tvStartCount;

  @NonNull
  public final TextView tvTotalDuration;

  /**
   * Private, so bind is the only way to get an instance. It assigns arguments without checking
   * them and relies on bind having already rejected nulls. The parameter order must match the
   * argument list at the end of bind, where two views of the same type could be swapped without
   * any compile error.
   */
  private ActivityDevModeBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnChooseTime, @NonNull AppCompatButton btnFirmwareFiles,
      @NonNull AppCompatButton btnGeneratePassword, @NonNull AppCompatButton btnProfileFiles,
      @NonNull AppCompatButton btnShowAllAbGatedFlags, @NonNull AppCompatButton btnSwitchNetwork,
      @NonNull AppCompatButton btnUploadAppLogs, @NonNull AppCompatButton btnViewLogs,
      @NonNull SwitchCompat devFlag1, @NonNull Spinner envoyIpSpinner,
      @NonNull AppCompatEditText etEnvoyIp, @NonNull AppCompatEditText etEnvoySerialNumber,
      @NonNull AppCompatEditText etMasterUrl, @NonNull AppCompatEditText etMinSoftware,
      @NonNull AppCompatEditText etNetworkPassword, @NonNull AppCompatEditText etNetworkSSID,
      @NonNull SecondaryLoginLayoutBinding installerLoginLayout,
      @NonNull ItemViewSerialNumberScanBinding layoutSerial, @NonNull ProgressBar progressNetSwitch,
      @NonNull SwitchCompat switchEnableAutoFill, @NonNull SwitchCompat switchEnableCellularCheck,
      @NonNull SwitchCompat switchEnableConnectToEnvoy,
      @NonNull SwitchCompat switchEnableEnsembleFirmware,
      @NonNull SwitchCompat switchEnableEnvoyApi,
      @NonNull SwitchCompat switchEnableEnvoyFirmwareUpdate,
      @NonNull SwitchCompat switchEnableOverlay,
      @NonNull SwitchCompat switchEnableServerLocalization,
      @NonNull SwitchCompat switchEnableStetho, @NonNull SwitchCompat switchEnlightenApi,
      @NonNull TextView switchEnvironment, @NonNull SwitchCompat switchForceCommFailure,
      @NonNull SwitchCompat switchForceEnsemble2DownloadFailure,
      @NonNull SwitchCompat switchForceRangeTestFailure,
      @NonNull SwitchCompat switchLogComposableRecompositions,
      @NonNull SwitchCompat switchMinSoftware, @NonNull SwitchCompat switchOverrideIp,
      @NonNull SwitchCompat switchOverrideMasterUrl, @NonNull SwitchCompat switchOverrideNetwork,
      @NonNull SwitchCompat switchOverrideUpdateTime, @NonNull SwitchCompat switchPcs,
      @NonNull SwitchCompat switchReduceTimeout, @NonNull SwitchCompat switchScreenShot,
      @NonNull SwitchCompat switchViewAdminSystems, @NonNull EnToolbar tbDevMode,
      @NonNull AppCompatTextView textCurrentNetwork, @NonNull TextInputLayout tilMinSoftware,
      @NonNull TextView tvCurrentDuration, @NonNull TextView tvIAm, @NonNull TextView tvPassword,
      @NonNull TextView tvRating, @NonNull TextView tvStartCount,
      @NonNull TextView tvTotalDuration) {
    // Plain assignments only: no view is touched or configured here, so listeners and initial
    // state are left for the caller to set up after bind returns.
    this.rootView = rootView;
    this.btnChooseTime = btnChooseTime;
    this.btnFirmwareFiles = btnFirmwareFiles;
    this.btnGeneratePassword = btnGeneratePassword;
    this.btnProfileFiles = btnProfileFiles;
    this.btnShowAllAbGatedFlags = btnShowAllAbGatedFlags;
    this.btnSwitchNetwork = btnSwitchNetwork;
    this.btnUploadAppLogs = btnUploadAppLogs;
    this.btnViewLogs = btnViewLogs;
    this.devFlag1 = devFlag1;
    this.envoyIpSpinner = envoyIpSpinner;
    this.etEnvoyIp = etEnvoyIp;
    this.etEnvoySerialNumber = etEnvoySerialNumber;
    this.etMasterUrl = etMasterUrl;
    this.etMinSoftware = etMinSoftware;
    this.etNetworkPassword = etNetworkPassword;
    this.etNetworkSSID = etNetworkSSID;
    this.installerLoginLayout = installerLoginLayout;
    this.layoutSerial = layoutSerial;
    this.progressNetSwitch = progressNetSwitch;
    this.switchEnableAutoFill = switchEnableAutoFill;
    this.switchEnableCellularCheck = switchEnableCellularCheck;
    this.switchEnableConnectToEnvoy = switchEnableConnectToEnvoy;
    this.switchEnableEnsembleFirmware = switchEnableEnsembleFirmware;
    this.switchEnableEnvoyApi = switchEnableEnvoyApi;
    this.switchEnableEnvoyFirmwareUpdate = switchEnableEnvoyFirmwareUpdate;
    this.switchEnableOverlay = switchEnableOverlay;
    this.switchEnableServerLocalization = switchEnableServerLocalization;
    this.switchEnableStetho = switchEnableStetho;
    this.switchEnlightenApi = switchEnlightenApi;
    this.switchEnvironment = switchEnvironment;
    this.switchForceCommFailure = switchForceCommFailure;
    this.switchForceEnsemble2DownloadFailure = switchForceEnsemble2DownloadFailure;
    this.switchForceRangeTestFailure = switchForceRangeTestFailure;
    this.switchLogComposableRecompositions = switchLogComposableRecompositions;
    this.switchMinSoftware = switchMinSoftware;
    this.switchOverrideIp = switchOverrideIp;
    this.switchOverrideMasterUrl = switchOverrideMasterUrl;
    this.switchOverrideNetwork = switchOverrideNetwork;
    this.switchOverrideUpdateTime = switchOverrideUpdateTime;
    this.switchPcs = switchPcs;
    this.switchReduceTimeout = switchReduceTimeout;
    this.switchScreenShot = switchScreenShot;
    this.switchViewAdminSystems = switchViewAdminSystems;
    this.tbDevMode = tbDevMode;
    this.textCurrentNetwork = textCurrentNetwork;
    this.tilMinSoftware = tilMinSoftware;
    this.tvCurrentDuration = tvCurrentDuration;
    this.tvIAm = tvIAm;
    this.tvPassword = tvPassword;
    this.tvRating = tvRating;
    this.tvStartCount = tvStartCount;
    this.tvTotalDuration = tvTotalDuration;
  }

  /**
   * Returns the same LinearLayout that was given to bind. The narrower return type than
   * ViewBinding's View lets callers use LinearLayout methods without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument inflate with no parent and no attach. With a null parent the
   * inflater cannot create layout params from the root element's layout_* attributes, so whatever
   * adds the root later decides its params.
   */
  @NonNull
  public static ActivityDevModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates activity_dev_mode and binds it. parent may be null only when attachToParent is false,
   * because otherwise parent.addView is called on it.
   */
  @NonNull
  public static ActivityDevModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed so the inflater can build layout params for the root from it.
    // Attaching is always false here because, with true, inflate would return the parent instead
    // of the new root, and bind needs the layout's own root.
    View root = inflater.inflate(R.layout.activity_dev_mode, parent, false);
    // Attaching is done by hand before bind runs, so if bind then throws, the inflated view is
    // already a child of parent and stays there.
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing view surfaces from here as the NullPointerException thrown by bind.
    return bind(root);
  }

  /**
   * Builds a binding for an already inflated tree, such as one set with setContentView. rootView
   * must be a LinearLayout, and every required id must be present below it.
   */
  @NonNull
  public static ActivityDevModeBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below as soon as a required view is missing.
    int id;
    // id is declared outside the labelled block and reassigned before each lookup, so after a
    // break it still holds the id that failed, which the code after the block turns into a name.
    // The checks run in the order written, so when several views are absent only the first one is
    // reported.
    missingId: {
      id = R.id.btn_choose_time;
      // findChildViewById is generic, so the declared local type picks the cast. If a view exists
      // under btn_choose_time but is not an AppCompatButton, this line throws ClassCastException
      // before the null check is reached. The search covers the views below rootView and does not
      // match rootView itself.
      AppCompatButton btnChooseTime = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseTime == null) {
        break missingId;
      }

      // Example: if btn_choose_time is found but btn_firmware_files is not, id holds
      // R.id.btn_firmware_files at the break and the error names btn_firmware_files. None of the
      // later ids are looked up.
      id = R.id.btn_firmware_files;
      AppCompatButton btnFirmwareFiles = ViewBindings.findChildViewById(rootView, id);
      if (btnFirmwareFiles == null) {
        break missingId;
      }

      id = R.id.btn_generate_password;
      AppCompatButton btnGeneratePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnGeneratePassword == null) {
        break missingId;
      }

      id = R.id.btn_profile_files;
      AppCompatButton btnProfileFiles = ViewBindings.findChildViewById(rootView, id);
      if (btnProfileFiles == null) {
        break missingId;
      }

      id = R.id.btn_show_all_ab_gated_flags;
      AppCompatButton btnShowAllAbGatedFlags = ViewBindings.findChildViewById(rootView, id);
      if (btnShowAllAbGatedFlags == null) {
        break missingId;
      }

      id = R.id.btn_switch_network;
      AppCompatButton btnSwitchNetwork = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchNetwork == null) {
        break missingId;
      }

      id = R.id.btn_upload_app_logs;
      AppCompatButton btnUploadAppLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnUploadAppLogs == null) {
        break missingId;
      }

      id = R.id.btn_view_logs;
      AppCompatButton btnViewLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnViewLogs == null) {
        break missingId;
      }

      id = R.id.dev_flag_1;
      SwitchCompat devFlag1 = ViewBindings.findChildViewById(rootView, id);
      if (devFlag1 == null) {
        break missingId;
      }

      id = R.id.envoy_ip_spinner;
      Spinner envoyIpSpinner = ViewBindings.findChildViewById(rootView, id);
      if (envoyIpSpinner == null) {
        break missingId;
      }

      id = R.id.et_envoy_ip;
      AppCompatEditText etEnvoyIp = ViewBindings.findChildViewById(rootView, id);
      if (etEnvoyIp == null) {
        break missingId;
      }

      id = R.id.et_envoy_serial_number;
      AppCompatEditText etEnvoySerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (etEnvoySerialNumber == null) {
        break missingId;
      }

      id = R.id.et_master_url;
      AppCompatEditText etMasterUrl = ViewBindings.findChildViewById(rootView, id);
      if (etMasterUrl == null) {
        break missingId;
      }

      id = R.id.et_min_software;
      AppCompatEditText etMinSoftware = ViewBindings.findChildViewById(rootView, id);
      if (etMinSoftware == null) {
        break missingId;
      }

      id = R.id.et_network_password;
      AppCompatEditText etNetworkPassword = ViewBindings.findChildViewById(rootView, id);
      if (etNetworkPassword == null) {
        break missingId;
      }

      // The id et_network_s_s_i_d maps to the field etNetworkSSID: each part between underscores
      // is capitalised and joined, so the single letters s, s, i, d become SSID.
      id = R.id.et_network_s_s_i_d;
      AppCompatEditText etNetworkSSID = ViewBindings.findChildViewById(rootView, id);
      if (etNetworkSSID == null) {
        break missingId;
      }

      id = R.id.installer_login_layout;
      // Looked up as a plain View because the nested binding's own bind decides what type its root
      // must be.
      View installerLoginLayout = ViewBindings.findChildViewById(rootView, id);
      if (installerLoginLayout == null) {
        break missingId;
      }
      // This nested bind runs before the remaining lookups, so any exception it throws for the
      // included layout's contents leaves this method before the later ids are checked.
      SecondaryLoginLayoutBinding binding_installerLoginLayout = SecondaryLoginLayoutBinding.bind(installerLoginLayout);

      id = R.id.layout_serial;
      View layoutSerial = ViewBindings.findChildViewById(rootView, id);
      if (layoutSerial == null) {
        break missingId;
      }
      // Same pattern as installer_login_layout: what gets stored is the nested binding, not the
      // view found under layout_serial.
      ItemViewSerialNumberScanBinding binding_layoutSerial = ItemViewSerialNumberScanBinding.bind(layoutSerial);

      id = R.id.progress_net_switch;
      ProgressBar progressNetSwitch = ViewBindings.findChildViewById(rootView, id);
      if (progressNetSwitch == null) {
        break missingId;
      }

      id = R.id.switch_enable_auto_fill;
      SwitchCompat switchEnableAutoFill = ViewBindings.findChildViewById(rootView, id);
      if (switchEnableAutoFill == null) {
        break missingId;
      }

      id = R.id.switch_enable_cellular_check;
      SwitchCompat switchEnableCellularCheck = ViewBindings.findChildViewById(rootView, id);
      if (switchEnableCellularCheck == null) {
        break missingId;
      }

      id = R.id.switch_enable_connect_to_envoy;
      SwitchCompat switchEnableConnectToEnvoy = ViewBindings.findChildViewById(rootView, id);
      if (switchEnableConnectToEnvoy == null) {
        break missingId;
      }

      id = R.id.switch_enable_ensemble_firmware;
      SwitchCompat switchEnableEnsembleFirmware = ViewBindings.findChildViewById(rootView, id);
      if (switchEnableEnsembleFirmware == null) {
        break missingId;
      }

      id = R.id.switch_enable_envoy_api;
      SwitchCompat switchEnableEnvoyApi = ViewBindings.findChildViewById(rootView, id);
      if (switchEnableEnvoyApi == null) {
        break missingId;
      }

      id = R.id.switch_enable_envoy_firmware_update;
      SwitchCompat switchEnableEnvoyFirmwareUpdate = ViewBindings.findChildViewById(rootView, id);
      if (switchEnableEnvoyFirmwareUpdate == null) {
        break missingId;
      }

      id = R.id.switch_enable_overlay;
      SwitchCompat switchEnableOverlay = ViewBindings.findChildViewById(rootView, id);
      if (switchEnableOverlay == null) {
        break missingId;
      }

      id = R.id.switch_enable_server_localization;
      SwitchCompat switchEnableServerLocalization = ViewBindings.findChildViewById(rootView, id);
      if (switchEnableServerLocalization == null) {
        break missingId;
      }

      id = R.id.switch_enable_stetho;
      SwitchCompat switchEnableStetho = ViewBindings.findChildViewById(rootView, id);
      if (switchEnableStetho == null) {
        break missingId;
      }

      id = R.id.switch_enlighten_api;
      SwitchCompat switchEnlightenApi = ViewBindings.findChildViewById(rootView, id);
      if (switchEnlightenApi == null) {
        break missingId;
      }

      id = R.id.switch_environment;
      // Declared as TextView, so any view under switch_environment that extends TextView passes
      // the implied cast here.
      TextView switchEnvironment = ViewBindings.findChildViewById(rootView, id);
      if (switchEnvironment == null) {
        break missingId;
      }

      id = R.id.switch_force_comm_failure;
      SwitchCompat switchForceCommFailure = ViewBindings.findChildViewById(rootView, id);
      if (switchForceCommFailure == null) {
        break missingId;
      }

      id = R.id.switch_force_ensemble2_download_failure;
      SwitchCompat switchForceEnsemble2DownloadFailure = ViewBindings.findChildViewById(rootView, id);
      if (switchForceEnsemble2DownloadFailure == null) {
        break missingId;
      }

      id = R.id.switch_force_range_test_failure;
      SwitchCompat switchForceRangeTestFailure = ViewBindings.findChildViewById(rootView, id);
      if (switchForceRangeTestFailure == null) {
        break missingId;
      }

      id = R.id.switch_log_composable_recompositions;
      SwitchCompat switchLogComposableRecompositions = ViewBindings.findChildViewById(rootView, id);
      if (switchLogComposableRecompositions == null) {
        break missingId;
      }

      id = R.id.switch_min_software;
      SwitchCompat switchMinSoftware = ViewBindings.findChildViewById(rootView, id);
      if (switchMinSoftware == null) {
        break missingId;
      }

      id = R.id.switch_override_ip;
      SwitchCompat switchOverrideIp = ViewBindings.findChildViewById(rootView, id);
      if (switchOverrideIp == null) {
        break missingId;
      }

      id = R.id.switch_override_master_url;
      SwitchCompat switchOverrideMasterUrl = ViewBindings.findChildViewById(rootView, id);
      if (switchOverrideMasterUrl == null) {
        break missingId;
      }

      id = R.id.switch_override_network;
      SwitchCompat switchOverrideNetwork = ViewBindings.findChildViewById(rootView, id);
      if (switchOverrideNetwork == null) {
        break missingId;
      }

      id = R.id.switch_override_update_time;
      SwitchCompat switchOverrideUpdateTime = ViewBindings.findChildViewById(rootView, id);
      if (switchOverrideUpdateTime == null) {
        break missingId;
      }

      id = R.id.switch_pcs;
      SwitchCompat switchPcs = ViewBindings.findChildViewById(rootView, id);
      if (switchPcs == null) {
        break missingId;
      }

      id = R.id.switch_reduce_timeout;
      SwitchCompat switchReduceTimeout = ViewBindings.findChildViewById(rootView, id);
      if (switchReduceTimeout == null) {
        break missingId;
      }

      id = R.id.switch_screen_shot;
      SwitchCompat switchScreenShot = ViewBindings.findChildViewById(rootView, id);
      if (switchScreenShot == null) {
        break missingId;
      }

      id = R.id.switch_view_admin_systems;
      SwitchCompat switchViewAdminSystems = ViewBindings.findChildViewById(rootView, id);
      if (switchViewAdminSystems == null) {
        break missingId;
      }

      id = R.id.tb_dev_mode;
      // The cast targets EnToolbar exactly, so a view under tb_dev_mode that is not an EnToolbar,
      // even another toolbar class, throws ClassCastException here.
      EnToolbar tbDevMode = ViewBindings.findChildViewById(rootView, id);
      if (tbDevMode == null) {
        break missingId;
      }

      id = R.id.text_current_network;
      AppCompatTextView textCurrentNetwork = ViewBindings.findChildViewById(rootView, id);
      if (textCurrentNetwork == null) {
        break missingId;
      }

      id = R.id.til_min_software;
      TextInputLayout tilMinSoftware = ViewBindings.findChildViewById(rootView, id);
      if (tilMinSoftware == null) {
        break missingId;
      }

      id = R.id.tv_current_duration;
      TextView tvCurrentDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentDuration == null) {
        break missingId;
      }

      id = R.id.tv_i_am;
      TextView tvIAm = ViewBindings.findChildViewById(rootView, id);
      if (tvIAm == null) {
        break missingId;
      }

      id = R.id.tv_password;
      TextView tvPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvPassword == null) {
        break missingId;
      }

      id = R.id.tv_rating;
      TextView tvRating = ViewBindings.findChildViewById(rootView, id);
      if (tvRating == null) {
        break missingId;
      }

      id = R.id.tv_start_count;
      TextView tvStartCount = ViewBindings.findChildViewById(rootView, id);
      if (tvStartCount == null) {
        break missingId;
      }

      // Last lookup; once it passes, every required view is known to be non-null.
      id = R.id.tv_total_duration;
      TextView tvTotalDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalDuration == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast to LinearLayout happens here, after all
      // children were found, so a tree with the right ids but a different root type fails at this
      // point. The arguments follow the constructor's parameter order, with the two nested
      // bindings passed in place of their raw views.
      return new ActivityDevModeBinding((LinearLayout) rootView, btnChooseTime, btnFirmwareFiles,
          btnGeneratePassword, btnProfileFiles, btnShowAllAbGatedFlags, btnSwitchNetwork,
          btnUploadAppLogs, btnViewLogs, devFlag1, envoyIpSpinner, etEnvoyIp, etEnvoySerialNumber,
          etMasterUrl, etMinSoftware, etNetworkPassword, etNetworkSSID, binding_installerLoginLayout,
          binding_layoutSerial, progressNetSwitch, switchEnableAutoFill, switchEnableCellularCheck,
          switchEnableConnectToEnvoy, switchEnableEnsembleFirmware, switchEnableEnvoyApi,
          switchEnableEnvoyFirmwareUpdate, switchEnableOverlay, switchEnableServerLocalization,
          switchEnableStetho, switchEnlightenApi, switchEnvironment, switchForceCommFailure,
          switchForceEnsemble2DownloadFailure, switchForceRangeTestFailure,
          switchLogComposableRecompositions, switchMinSoftware, switchOverrideIp,
          switchOverrideMasterUrl, switchOverrideNetwork, switchOverrideUpdateTime, switchPcs,
          switchReduceTimeout, switchScreenShot, switchViewAdminSystems, tbDevMode,
          textCurrentNetwork, tilMinSoftware, tvCurrentDuration, tvIAm, tvPassword, tvRating,
          tvStartCount, tvTotalDuration);
    }
    // Runs only after a break out of missingId. getResourceName turns the numeric id into its full
    // resource name in the form package:type/entry, for example ending in id/btn_view_logs when
    // btn_view_logs was the first id not found.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly filled binding; the
    // message carries only the first missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
