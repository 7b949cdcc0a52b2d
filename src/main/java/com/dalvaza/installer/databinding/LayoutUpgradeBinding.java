/*
 * Gives typed, non-null access to seven children of a ConstraintLayout-rooted tree: a
 * LinearLayout, a progress spinner, a RecyclerView and four text views. bind resolves each one by
 * id in declaration order. It either returns a complete binding or throws a NullPointerException
 * naming the first id it could not find. Fields are final and set only in the private constructor,
 * so one instance always refers to one tree.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.github.ybq.android.spinkit.SpinKitView;

public final class LayoutUpgradeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout btnUpgrade;

  @NonNull
  public final SpinKitView progressIndicator;

  @NonNull
  public final RecyclerView rvFirmwareUpdateStatus;

  @NonNull
  public final TextView textStartProvisionDevice;

  @NonNull
  public final TextView textUpdateViaITKinfo;

  @NonNull
  public final TextView tvFirmwareStatus;

  @NonNull
  public final TextView tvUpgradeText;

  private LayoutUpgradeBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout btnUpgrade,
      @NonNull SpinKitView progressIndicator, @NonNull RecyclerView rvFirmwareUpdateStatus,
      @NonNull TextView textStartProvisionDevice, @NonNull TextView textUpdateViaITKinfo,
      @NonNull TextView tvFirmwareStatus, @NonNull TextView tvUpgradeText) {
    this.rootView = rootView;
    this.btnUpgrade = btnUpgrade;
    this.progressIndicator = progressIndicator;
    this.rvFirmwareUpdateStatus = rvFirmwareUpdateStatus;
    this.textStartProvisionDevice = textStartProvisionDevice;
    this.textUpdateViaITKinfo = textUpdateViaITKinfo;
    this.tvFirmwareStatus = tvFirmwareStatus;
    this.tvUpgradeText = tvUpgradeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUpgradeBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    // Each step records its id before searching, so a break leaves the failing id behind for the
    // message below, and the lookups after it never run.
    missingId: {
      id = R.id.btnUpgrade;
      LinearLayout btnUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgrade == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      SpinKitView progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.rvFirmwareUpdateStatus;
      RecyclerView rvFirmwareUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (rvFirmwareUpdateStatus == null) {
        break missingId;
      }

      // This lookup and the next use underscore resource ids while their fields are camelCase. The
      // id constant has to match the layout; the field name is independent of it.
      id = R.id.text_start_provision_device;
      TextView textStartProvisionDevice = ViewBindings.findChildViewById(rootView, id);
      if (textStartProvisionDevice == null) {
        break missingId;
      }

      id = R.id.text_update_via_ITK_info;
      TextView textUpdateViaITKinfo = ViewBindings.findChildViewById(rootView, id);
      if (textUpdateViaITKinfo == null) {
        break missingId;
      }

      id = R.id.tvFirmwareStatus;
      TextView tvFirmwareStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareStatus == null) {
        break missingId;
      }

      id = R.id.tvUpgradeText;
      TextView tvUpgradeText = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgradeText == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root and runs only after all seven lookups succeed, so
      // a wrong root type with every child present ends in ClassCastException.
      return new LayoutUpgradeBinding((ConstraintLayout) rootView, btnUpgrade, progressIndicator,
          rvFirmwareUpdateStatus, textStartProvisionDevice, textUpdateViaITKinfo, tvFirmwareStatus,
          tvUpgradeText);
    }
    // Turns the numeric id into its package-qualified name; for example, a missing tvUpgradeText
    // gives a message ending in id/tvUpgradeText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
