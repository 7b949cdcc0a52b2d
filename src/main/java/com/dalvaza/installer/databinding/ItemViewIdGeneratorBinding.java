/*
 * Binds the views of an item layout whose root is a RelativeLayout. It holds a serial-number field
 * inside a TextInputLayout, clear and scan icons, two progress bars and a text view. Only bind is
 * provided, so a caller must inflate or obtain the root view itself and pass it in. bind looks up
 * each child by id in a fixed order and throws, naming the first one missing. The parent field is
 * not looked up; it is the root itself.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.CustomEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ItemViewIdGeneratorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CustomEditText etSerialNumber;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivScanAction;

  @NonNull
  public final ProgressBar ivScanActionLoader;

  /**
   * Same object as rootView, cast from the view handed to bind, so it has no id lookup of its own.
   */
  @NonNull
  public final RelativeLayout parent;

  @NonNull
  public final ProgressBar pbScanActionLoader;

  @NonNull
  public final RelativeLayout rlScanLoader;

  @NonNull
  public final RelativeLayout rlSerialNumber;

  @NonNull
  public final TextInputLayout tilSerialNumber;

  @NonNull
  public final TextView tvEnvoySerialNumber;

  private ItemViewIdGeneratorBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomEditText etSerialNumber, @NonNull ImageView ivClear,
      @NonNull ImageView ivScanAction, @NonNull ProgressBar ivScanActionLoader,
      @NonNull RelativeLayout parent, @NonNull ProgressBar pbScanActionLoader,
      @NonNull RelativeLayout rlScanLoader, @NonNull RelativeLayout rlSerialNumber,
      @NonNull TextInputLayout tilSerialNumber, @NonNull TextView tvEnvoySerialNumber) {
    this.rootView = rootView;
    this.etSerialNumber = etSerialNumber;
    this.ivClear = ivClear;
    this.ivScanAction = ivScanAction;
    this.ivScanActionLoader = ivScanActionLoader;
    this.parent = parent;
    this.pbScanActionLoader = pbScanActionLoader;
    this.rlScanLoader = rlScanLoader;
    this.rlSerialNumber = rlSerialNumber;
    this.tilSerialNumber = tilSerialNumber;
    this.tvEnvoySerialNumber = tvEnvoySerialNumber;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewIdGeneratorBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    // id is assigned before every search, so after a break it still holds the id whose lookup
    // returned null, and the later lookups are skipped.
    missingId: {
      id = R.id.et_serial_number;
      CustomEditText etSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (etSerialNumber == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      ImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.iv_scan_action;
      ImageView ivScanAction = ViewBindings.findChildViewById(rootView, id);
      if (ivScanAction == null) {
        break missingId;
      }

      id = R.id.iv_scan_action_loader;
      ProgressBar ivScanActionLoader = ViewBindings.findChildViewById(rootView, id);
      if (ivScanActionLoader == null) {
        break missingId;
      }

      // This cast sits between lookups. If the first four views are found but the root is not a
      // RelativeLayout, ClassCastException is thrown here before the remaining five ids are
      // checked, instead of a missing-view error.
      RelativeLayout parent = (RelativeLayout) rootView;

      id = R.id.pb_scan_action_loader;
      ProgressBar pbScanActionLoader = ViewBindings.findChildViewById(rootView, id);
      if (pbScanActionLoader == null) {
        break missingId;
      }

      id = R.id.rl_scan_loader;
      RelativeLayout rlScanLoader = ViewBindings.findChildViewById(rootView, id);
      if (rlScanLoader == null) {
        break missingId;
      }

      id = R.id.rl_serial_number;
      RelativeLayout rlSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (rlSerialNumber == null) {
        break missingId;
      }

      id = R.id.til_serial_number;
      TextInputLayout tilSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (tilSerialNumber == null) {
        break missingId;
      }

      id = R.id.tv_envoy_serial_number;
      TextView tvEnvoySerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvEnvoySerialNumber == null) {
        break missingId;
      }

      // rootView and parent both receive this same RelativeLayout instance.
      return new ItemViewIdGeneratorBinding((RelativeLayout) rootView, etSerialNumber, ivClear,
          ivScanAction, ivScanActionLoader, parent, pbScanActionLoader, rlScanLoader,
          rlSerialNumber, tilSerialNumber, tvEnvoySerialNumber);
    }
    // Example: if et_serial_number through iv_scan_action_loader exist but pb_scan_action_loader
    // does not, id is R.id.pb_scan_action_loader here and its resource name is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
