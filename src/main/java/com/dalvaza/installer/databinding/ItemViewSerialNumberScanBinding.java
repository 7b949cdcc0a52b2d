/*
 * Gives typed access to the serial-number entry views of a layout whose root is a RelativeLayout.
 * Only bind is offered, so the views must already be inflated elsewhere. bind finds eight required
 * children by id, reuses the root as the parent field, and passes them all to the private
 * constructor. The fields are final and set once, and a missing child makes bind throw naming the
 * first absent id.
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

/**
 * An item view serial number scan binding.
 */
public final class ItemViewSerialNumberScanBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A project CustomEditText, so a view of another class under et_serial_number fails the typed
   * assignment in bind.
   */
  @NonNull
  public final CustomEditText etSerialNumber;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivScanAction;

  @NonNull
  public final ProgressBar ivScanActionLoader;

  /**
   * Same object as rootView: bind assigns the root here instead of looking it up, so this field
   * and getRoot return one view.
   */
  @NonNull
  public final RelativeLayout parent;

  @NonNull
  public final RelativeLayout rlScanLoader;

  @NonNull
  public final RelativeLayout rlSerialNumber;

  @NonNull
  public final TextInputLayout tilSerialNumber;

  @NonNull
  public final TextView tvEnvoySerialNumber;

  /**
   * Private, so instances come only from bind after all lookups succeed.
   */
  private ItemViewSerialNumberScanBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomEditText etSerialNumber, @NonNull ImageView ivClear,
      @NonNull ImageView ivScanAction, @NonNull ProgressBar ivScanActionLoader,
      @NonNull RelativeLayout parent, @NonNull RelativeLayout rlScanLoader,
      @NonNull RelativeLayout rlSerialNumber, @NonNull TextInputLayout tilSerialNumber,
      @NonNull TextView tvEnvoySerialNumber) {
    this.rootView = rootView;
    this.etSerialNumber = etSerialNumber;
    this.ivClear = ivClear;
    this.ivScanAction = ivScanAction;
    this.ivScanActionLoader = ivScanActionLoader;
    this.parent = parent;
    this.rlScanLoader = rlScanLoader;
    this.rlSerialNumber = rlSerialNumber;
    this.tilSerialNumber = tilSerialNumber;
    this.tvEnvoySerialNumber = tvEnvoySerialNumber;
  }

  /** {@inheritDoc} */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Bind item view serial number scan binding.
   *
   * @param rootView the root view
   * @return the item view serial number scan binding
   */
  @NonNull
  public static ItemViewSerialNumberScanBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Labeled block: a failed lookup breaks out with id still set to that lookup's id, so the
    // first missing view is the one reported.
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

      // The root is taken directly rather than looked up by id. The cast throws ClassCastException
      // if the root is not a RelativeLayout, and it does so before the remaining lookups.
      RelativeLayout parent = (RelativeLayout) rootView;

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

      // rootView is cast a second time here; both casts yield the same object that was stored as
      // parent.
      return new ItemViewSerialNumberScanBinding((RelativeLayout) rootView, etSerialNumber, ivClear,
          ivScanAction, ivScanActionLoader, parent, rlScanLoader, rlSerialNumber, tilSerialNumber,
          tvEnvoySerialNumber);
    }
    // Resolves the failing id to its package:type/entry name, for example one ending in
    // id/iv_clear, so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
