/*
 * Exposes fourteen children of a ConstraintLayout-rooted tree as typed, non-null fields. They
 * include a button, a WifiSignalView and a CustomEditText from the app's own view package, a
 * Guideline, two TextInputLayouts, three edit-text views, a progress bar and several text views.
 * bind looks up every child by id in declaration order and returns a binding only when all are
 * present; the first absent id is reported in a NullPointerException. The private constructor just
 * stores what bind found, and getRoot returns the root passed to bind.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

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

public final class LayoutWifiChooseNetworkOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnConnect;

  @NonNull
  public final WifiSignalView currentNetworkWifiView;

  /**
   * etPassword and etPassword1 are separate required lookups with different types
   * (AppCompatEditText and TextInputEditText), so a layout that keeps only one of them fails to
   * bind.
   */
  @NonNull
  public final AppCompatEditText etPassword;

  @NonNull
  public final TextInputEditText etPassword1;

  @NonNull
  public final CustomEditText etSSid;

  /**
   * A Guideline is a ConstraintLayout helper, but it is still required here; removing it from the
   * layout makes bind throw.
   */
  @NonNull
  public final Guideline guilelineMiddle;

  @NonNull
  public final AppCompatTextView hint;

  /**
   * passwordLayout and tilPassword are both required TextInputLayouts, each looked up by its own
   * id.
   */
  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final ProgressBar pbNetwork;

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

  /**
   * Called only from bind with fourteen views already checked for null; it just stores them.
   */
  private LayoutWifiChooseNetworkOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnConnect, @NonNull WifiSignalView currentNetworkWifiView,
      @NonNull AppCompatEditText etPassword, @NonNull TextInputEditText etPassword1,
      @NonNull CustomEditText etSSid, @NonNull Guideline guilelineMiddle,
      @NonNull AppCompatTextView hint, @NonNull TextInputLayout passwordLayout,
      @NonNull ProgressBar pbNetwork, @NonNull ConstraintLayout ssidContainer,
      @NonNull TextInputLayout tilPassword, @NonNull AppCompatTextView tvLoaderDesc,
      @NonNull AppCompatTextView tvNetworkRefresh,
      @NonNull AppCompatTextView tvNoNetworksAvailable) {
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
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWifiChooseNetworkOptionBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    // id is set before each lookup, so a break leaves the id that returned null. For example, if
    // etSSid and pbNetwork are both missing, etSSid is reported because it is searched first, and
    // no later lookups run.
    missingId: {
      id = R.id.btnConnect;
      Button btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      // findChildViewById returns whatever view has this id. If the layout declares a different
      // class for it, the assignment to WifiSignalView throws ClassCastException here instead of
      // producing the missing-view message; the same holds for every typed lookup below.
      id = R.id.currentNetworkWifiView;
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

      // Runs only when all fourteen lookups succeeded; the root cast assumes a ConstraintLayout
      // and throws ClassCastException otherwise.
      return new LayoutWifiChooseNetworkOptionBinding((ConstraintLayout) rootView, btnConnect,
          currentNetworkWifiView, etPassword, etPassword1, etSSid, guilelineMiddle, hint,
          passwordLayout, pbNetwork, ssidContainer, tilPassword, tvLoaderDesc, tvNetworkRefresh,
          tvNoNetworksAvailable);
    }
    // Converts the failing id into its package-qualified resource name so the message identifies
    // which child the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
