/*
 * Gives typed access to the views of the R.layout.dialog_marker_information layout, whose root is
 * a ConstraintLayout. The inflate method creates the view tree and passes it to bind; bind can
 * also be called directly on a tree inflated elsewhere. bind finds all ten child views by ID and
 * hands them, with the root, to the private constructor, so each public field is set once and is
 * never null after that. If the layout lacks any of the IDs, bind throws a NullPointerException
 * and no partly filled binding is produced.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogMarkerInformationBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which returns it already typed as
   * ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnDirection;

  @NonNull
  public final AppCompatButton btnSync;

  @NonNull
  public final ConstraintLayout clSiteInfo;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView ivSyncStatus;

  @NonNull
  public final AppCompatTextView tvAddress;

  @NonNull
  public final AppCompatTextView tvSystemId;

  @NonNull
  public final AppCompatTextView tvSystemName;

  @NonNull
  public final AppCompatTextView tvSystemStatus;

  @NonNull
  public final View view;

  /**
   * Only bind calls this, and only after every argument has passed its null check. The parameters
   * follow the same alphabetical ID order as the lookups in bind.
   */
  private DialogMarkerInformationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnDirection, @NonNull AppCompatButton btnSync,
      @NonNull ConstraintLayout clSiteInfo, @NonNull View divider,
      @NonNull AppCompatImageView ivSyncStatus, @NonNull AppCompatTextView tvAddress,
      @NonNull AppCompatTextView tvSystemId, @NonNull AppCompatTextView tvSystemName,
      @NonNull AppCompatTextView tvSystemStatus, @NonNull View view) {
    this.rootView = rootView;
    this.btnDirection = btnDirection;
    this.btnSync = btnSync;
    this.clSiteInfo = clSiteInfo;
    this.divider = divider;
    this.ivSyncStatus = ivSyncStatus;
    this.tvAddress = tvAddress;
    this.tvSystemId = tvSystemId;
    this.tvSystemName = tvSystemName;
    this.tvSystemStatus = tvSystemStatus;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * This file has only this three-argument form, so every caller states the parent and whether to
   * attach.
   */
  @NonNull
  public static DialogMarkerInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view by hand lets the inflater use a non-null parent to build
    // the root's layout params without attaching it yet. attachToParent true therefore needs a
    // non-null parent, because parent.addView is called on it.
    View root = inflater.inflate(R.layout.dialog_marker_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMarkerInformationBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Each break leaves this labeled block with id still set to the lookup that failed, which
    // skips the return below. The label and the String declared after the block share a name, but
    // Java keeps labels and variables in separate namespaces.
    missingId: {
      id = R.id.btn_direction;
      AppCompatButton btnDirection = ViewBindings.findChildViewById(rootView, id);
      if (btnDirection == null) {
        break missingId;
      }

      id = R.id.btn_sync;
      AppCompatButton btnSync = ViewBindings.findChildViewById(rootView, id);
      if (btnSync == null) {
        break missingId;
      }

      id = R.id.cl_site_info;
      ConstraintLayout clSiteInfo = ViewBindings.findChildViewById(rootView, id);
      if (clSiteInfo == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_sync_status;
      AppCompatImageView ivSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivSyncStatus == null) {
        break missingId;
      }

      id = R.id.tv_address;
      AppCompatTextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_system_id;
      AppCompatTextView tvSystemId = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemId == null) {
        break missingId;
      }

      id = R.id.tv_system_name;
      AppCompatTextView tvSystemName = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemName == null) {
        break missingId;
      }

      id = R.id.tv_system_status;
      AppCompatTextView tvSystemStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemStatus == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The cast requires the layout's top-level element to be a ConstraintLayout; any other root
      // type throws ClassCastException here, after all lookups have succeeded.
      return new DialogMarkerInformationBinding((ConstraintLayout) rootView, btnDirection, btnSync,
          clSiteInfo, divider, ivSyncStatus, tvAddress, tvSystemId, tvSystemName, tvSystemStatus,
          view);
    }
    // getResourceName returns the package:type/entry form, so a missing btn_sync shows up in the
    // message with a name ending in :id/btn_sync rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
