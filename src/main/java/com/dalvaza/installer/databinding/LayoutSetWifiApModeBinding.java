/*
 * Holds typed references to the seventeen child views of a Wi-Fi setup screen, including a connect
 * button, an SSID input, password inputs, a progress bar and a signal view. Callers get an
 * instance only from bind, which checks each child id in field order and throws
 * NullPointerException naming the first one absent. When all are present, the root is cast to
 * ConstraintLayout and every view goes to the private constructor, after which getRoot returns
 * that root.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.CustomEditText;
import com.dalvaza.installer.view.custom.WifiSignalView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LayoutSetWifiApModeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnConnect;

  @NonNull
  public final WifiSignalView currentNetworkWifiView;

  /**
   * etPassword and etPassword1 are separate children of different types, and bind requires both
   * ids to be present in the layout.
   */
  @NonNull
  public final AppCompatEditText etPassword;

  @NonNull
  public final TextInputEditText etPassword1;

  @NonNull
  public final CustomEditText etSSid;

  /**
   * A Guideline is a View that ConstraintLayout uses for positioning, so it is looked up and kept
   * like any other child.
   */
  @NonNull
  public final Guideline guilelineMiddle;

  @NonNull
  public final AppCompatTextView hint;

  /**
   * passwordLayout and tilPassword are two distinct TextInputLayout children, and both are
   * required.
   */
  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final ProgressBar pbNetwork;

  /**
   * This nested ConstraintLayout is separate from the root and is found by id, while only the root
   * is cast on return.
   */
  @NonNull
  public final ConstraintLayout ssidContainer;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final AppCompatTextView tvLoaderDesc;

  @NonNull
  public final AppCompatTextView tvNetworkRefresh;

  @NonNull
  public final AppCompatTextView tvNoNetworksAvailable;

  @NonNull
  public final AppCompatTextView tvSkipWifiConfig;

  @NonNull
  public final AppCompatTextView tvWPSInfo;

  @NonNull
  public final TextView tvWifiApmodeSetHeader;

  /**
   * The constructor is private, so instances come only from bind, which never passes a null view.
   */
  private LayoutSetWifiApModeBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnConnect,
      @NonNull WifiSignalView currentNetworkWifiView, @NonNull AppCompatEditText etPassword,
      @NonNull TextInputEditText etPassword1, @NonNull CustomEditText etSSid,
      @NonNull Guideline guilelineMiddle, @NonNull AppCompatTextView hint,
      @NonNull TextInputLayout passwordLayout, @NonNull ProgressBar pbNetwork,
      @NonNull ConstraintLayout ssidContainer, @NonNull TextInputLayout tilPassword,
      @NonNull AppCompatTextView tvLoaderDesc, @NonNull AppCompatTextView tvNetworkRefresh,
      @NonNull AppCompatTextView tvNoNetworksAvailable, @NonNull AppCompatTextView tvSkipWifiConfig,
      @NonNull AppCompatTextView tvWPSInfo, @NonNull TextView tvWifiApmodeSetHeader) {
    this.rootView = rootView;
    this.btnConnect = btnConnect;
    this.currentNetworkWifiView = currentNetworkWifiView;
    this.etPassword = etPassword;
    this.etPassword1 = etPassword1;
    this.etSSid = etSSid;
    this.guilelineMiddle = guilelineMiddle;
    this.hint = hint;
    this.passwordLayout = passwordLayout;
    this.pbNetwork = pbNetwork;
    this.ssidContainer = ssidContainer;
    this.tilPassword = tilPassword;
    this.tvLoaderDesc = tvLoaderDesc;
    this.tvNetworkRefresh = tvNetworkRefresh;
    this.tvNoNetworksAvailable = tvNoNetworksAvailable;
    this.tvSkipWifiConfig = tvSkipWifiConfig;
    this.tvWPSInfo = tvWPSInfo;
    this.tvWifiApmodeSetHeader = tvWifiApmodeSetHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Each of the seventeen children costs one findChildViewById search. Callers should therefore
   * bind once per inflated view and keep the result rather than rebinding.
   */
  @NonNull
  public static LayoutSetWifiApModeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      id = R.id.btnConnect;
      // findChildViewById takes its return type from the variable being assigned. A view whose id
      // matches but whose class does not fails with ClassCastException instead of the missing-view
      // error.
      Button btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.currentNetworkWifiView;
      // The custom WifiSignalView is found by id like the platform views, so the layout must use
      // that class under this id.
      WifiSignalView currentNetworkWifiView = ViewBindings.findChildViewById(rootView, id);
      if (currentNetworkWifiView == null) {
        break missingId;
      }

      id = R.id.etPassword;
      AppCompatEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etPassword1;
      TextInputEditText etPassword1 = ViewBindings.findChildViewById(rootView, id);
      if (etPassword1 == null) {
        break missingId;
      }

      id = R.id.etSSid;
      // etSSid must be a CustomEditText, and a plain EditText under this id fails at the cast.
      CustomEditText etSSid = ViewBindings.findChildViewById(rootView, id);
      if (etSSid == null) {
        break missingId;
      }

      id = R.id.guilelineMiddle;
      Guideline guilelineMiddle = ViewBindings.findChildViewById(rootView, id);
      if (guilelineMiddle == null) {
        break missingId;
      }

      id = R.id.hint;
      AppCompatTextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.pbNetwork;
      ProgressBar pbNetwork = ViewBindings.findChildViewById(rootView, id);
      if (pbNetwork == null) {
        break missingId;
      }

      id = R.id.ssidContainer;
      ConstraintLayout ssidContainer = ViewBindings.findChildViewById(rootView, id);
      if (ssidContainer == null) {
        break missingId;
      }

      id = R.id.tilPassword;
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      id = R.id.tvLoaderDesc;
      AppCompatTextView tvLoaderDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvLoaderDesc == null) {
        break missingId;
      }

      id = R.id.tvNetworkRefresh;
      AppCompatTextView tvNetworkRefresh = ViewBindings.findChildViewById(rootView, id);
      if (tvNetworkRefresh == null) {
        break missingId;
      }

      id = R.id.tvNoNetworksAvailable;
      AppCompatTextView tvNoNetworksAvailable = ViewBindings.findChildViewById(rootView, id);
      if (tvNoNetworksAvailable == null) {
        break missingId;
      }

      id = R.id.tvSkipWifiConfig;
      AppCompatTextView tvSkipWifiConfig = ViewBindings.findChildViewById(rootView, id);
      if (tvSkipWifiConfig == null) {
        break missingId;
      }

      id = R.id.tvWPSInfo;
      AppCompatTextView tvWPSInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvWPSInfo == null) {
        break missingId;
      }

      id = R.id.tvWifiApmodeSetHeader;
      TextView tvWifiApmodeSetHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiApmodeSetHeader == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which matches field order. A
      // reordering here would silently swap views of the same type, such as the AppCompatTextView
      // fields.
      return new LayoutSetWifiApModeBinding((ConstraintLayout) rootView, btnConnect,
          currentNetworkWifiView, etPassword, etPassword1, etSSid, guilelineMiddle, hint,
          passwordLayout, pbNetwork, ssidContainer, tilPassword, tvLoaderDesc, tvNetworkRefresh,
          tvNoNetworksAvailable, tvSkipWifiConfig, tvWPSInfo, tvWifiApmodeSetHeader);
    }
    // If btnConnect and etSSid were both absent, id would still hold R.id.btnConnect because the
    // first break ends the search, so only that name would appear in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
