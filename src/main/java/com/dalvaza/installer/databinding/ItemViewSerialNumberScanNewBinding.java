/*
 * Gives typed access to the views of a serial-number scan layout. Compared with
 * ItemViewSerialNumberScanBinding, it adds et_phase_select, til_select_phase,
 * pb_scan_action_loader and rl_scan_container, and drops tv_envoy_serial_number. Only bind is
 * offered, and the range-test add-device binding calls it on its ll_scan_device child. bind looks
 * up eleven children by id, reuses the root as the parent field, and builds a holder with final
 * fields. A missing child makes bind throw with the first absent id's name.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.CustomEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * An item view serial number scan new binding.
 */
public final class ItemViewSerialNumberScanNewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound from et_phase_select, the first lookup in bind, so a layout lacking it is reported
   * before any other missing view.
   */
  @NonNull
  public final CustomEditText etPhaseSelect;

  @NonNull
  public final CustomEditText etSerialNumber;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivScanAction;

  /**
   * Two ProgressBars are bound, this one from iv_scan_action_loader and pbScanActionLoader from
   * pb_scan_action_loader; both are required.
   */
  @NonNull
  public final ProgressBar ivScanActionLoader;

  /**
   * Same object as rootView; bind assigns the root rather than searching for it.
   */
  @NonNull
  public final RelativeLayout parent;

  @NonNull
  public final ProgressBar pbScanActionLoader;

  @NonNull
  public final RelativeLayout rlScanContainer;

  @NonNull
  public final RelativeLayout rlScanLoader;

  @NonNull
  public final RelativeLayout rlSerialNumber;

  @NonNull
  public final TextInputLayout tilSelectPhase;

  @NonNull
  public final TextInputLayout tilSerialNumber;

  /**
   * Private, so instances are created only by bind once all eleven views are found.
   */
  private ItemViewSerialNumberScanNewBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomEditText etPhaseSelect, @NonNull CustomEditText etSerialNumber,
      @NonNull ImageView ivClear, @NonNull ImageView ivScanAction,
      @NonNull ProgressBar ivScanActionLoader, @NonNull RelativeLayout parent,
      @NonNull ProgressBar pbScanActionLoader, @NonNull RelativeLayout rlScanContainer,
      @NonNull RelativeLayout rlScanLoader, @NonNull RelativeLayout rlSerialNumber,
      @NonNull TextInputLayout tilSelectPhase, @NonNull TextInputLayout tilSerialNumber) {
    this.rootView = rootView;
    this.etPhaseSelect = etPhaseSelect;
    this.etSerialNumber = etSerialNumber;
    this.ivClear = ivClear;
    this.ivScanAction = ivScanAction;
    this.ivScanActionLoader = ivScanActionLoader;
    this.parent = parent;
    this.pbScanActionLoader = pbScanActionLoader;
    this.rlScanContainer = rlScanContainer;
    this.rlScanLoader = rlScanLoader;
    this.rlSerialNumber = rlSerialNumber;
    this.tilSelectPhase = tilSelectPhase;
    this.tilSerialNumber = tilSerialNumber;
  }

  /** {@inheritDoc} */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Bind item view serial number scan new binding.
   *
   * @param rootView the root view
   * @return the item view serial number scan new binding
   */
  @NonNull
  public static ItemViewSerialNumberScanNewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out with id holding that lookup's id, so only the first missing view
    // in the order below is named.
    missingId: {
      id = R.id.et_phase_select;
      CustomEditText etPhaseSelect = ViewBindings.findChildViewById(rootView, id);
      if (etPhaseSelect == null) {
        break missingId;
      }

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

      // Taken from the root directly; the cast throws ClassCastException if the root is not a
      // RelativeLayout.
      RelativeLayout parent = (RelativeLayout) rootView;

      id = R.id.pb_scan_action_loader;
      ProgressBar pbScanActionLoader = ViewBindings.findChildViewById(rootView, id);
      if (pbScanActionLoader == null) {
        break missingId;
      }

      id = R.id.rl_scan_container;
      RelativeLayout rlScanContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlScanContainer == null) {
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

      id = R.id.til_select_phase;
      TextInputLayout tilSelectPhase = ViewBindings.findChildViewById(rootView, id);
      if (tilSelectPhase == null) {
        break missingId;
      }

      id = R.id.til_serial_number;
      TextInputLayout tilSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (tilSerialNumber == null) {
        break missingId;
      }

      // Reached only when every lookup has succeeded; parent and the cast rootView are one object.
      return new ItemViewSerialNumberScanNewBinding((RelativeLayout) rootView, etPhaseSelect,
          etSerialNumber, ivClear, ivScanAction, ivScanActionLoader, parent, pbScanActionLoader,
          rlScanContainer, rlScanLoader, rlSerialNumber, tilSelectPhase, tilSerialNumber);
    }
    // Resolves the failing id to its package:type/entry name, such as one ending in
    // id/til_select_phase. A caller such as the add-device binding receives this exception
    // unchanged, since it does not catch it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
