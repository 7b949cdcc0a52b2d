/*
 * Holds typed references to the views of a form whose root is a ConstraintLayout, so callers can
 * reach each date field, text field, help icon and TextInputLayout without repeated lookups. The
 * static bind method is the only way to get an instance. It searches beneath an already inflated
 * root for thirteen required child ids, one at a time, and stops at the first one that is absent.
 * getRoot returns the same root that was passed to bind. Every field is final and set once, so a
 * binding reflects the view tree as it was when bind ran.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.CustomEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LayoutEditInstallationDetailsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which the ViewBinding contract requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomEditText etContractSignedDate;

  @NonNull
  public final CustomEditText etHardwareInstallationDate;

  /**
   * Typed as AppCompatEditText rather than CustomEditText like the four date fields, so only
   * AppCompatEditText members are reachable through this field.
   */
  @NonNull
  public final AppCompatEditText etPermitAHJ;

  @NonNull
  public final CustomEditText etPermitCompleteDate;

  @NonNull
  public final CustomEditText etPermitSubmissionDate;

  @NonNull
  public final AppCompatImageView ivContractSignedDateHelp;

  @NonNull
  public final AppCompatImageView ivHardwareInstallationHelp;

  @NonNull
  public final AppCompatImageView ivPermitApprovalHelp;

  @NonNull
  public final TextInputLayout tilContractSignedDate;

  @NonNull
  public final TextInputLayout tilHardwareInstallationDate;

  @NonNull
  public final TextInputLayout tilPermitAHJ;

  @NonNull
  public final TextInputLayout tilPermitCompleteDate;

  @NonNull
  public final TextInputLayout tilPermitSubmissionDate;

  /**
   * Private so that instances come only from bind, which has already checked every view argument
   * for null.
   */
  private LayoutEditInstallationDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomEditText etContractSignedDate,
      @NonNull CustomEditText etHardwareInstallationDate, @NonNull AppCompatEditText etPermitAHJ,
      @NonNull CustomEditText etPermitCompleteDate, @NonNull CustomEditText etPermitSubmissionDate,
      @NonNull AppCompatImageView ivContractSignedDateHelp,
      @NonNull AppCompatImageView ivHardwareInstallationHelp,
      @NonNull AppCompatImageView ivPermitApprovalHelp,
      @NonNull TextInputLayout tilContractSignedDate,
      @NonNull TextInputLayout tilHardwareInstallationDate,
      @NonNull TextInputLayout tilPermitAHJ, @NonNull TextInputLayout tilPermitCompleteDate,
      @NonNull TextInputLayout tilPermitSubmissionDate) {
    this.rootView = rootView;
    this.etContractSignedDate = etContractSignedDate;
    this.etHardwareInstallationDate = etHardwareInstallationDate;
    this.etPermitAHJ = etPermitAHJ;
    this.etPermitCompleteDate = etPermitCompleteDate;
    this.etPermitSubmissionDate = etPermitSubmissionDate;
    this.ivContractSignedDateHelp = ivContractSignedDateHelp;
    this.ivHardwareInstallationHelp = ivHardwareInstallationHelp;
    this.ivPermitApprovalHelp = ivPermitApprovalHelp;
    this.tilContractSignedDate = tilContractSignedDate;
    this.tilHardwareInstallationDate = tilHardwareInstallationDate;
    this.tilPermitAHJ = tilPermitAHJ;
    this.tilPermitCompleteDate = tilPermitCompleteDate;
    this.tilPermitSubmissionDate = tilPermitSubmissionDate;
  }

  /**
   * Returns the object given to bind, already cast to ConstraintLayout, so callers need no cast of
   * their own.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEditInstallationDetailsBinding bind(@NonNull View rootView) {
    // Always holds the id of the latest lookup, so after a break the code below the block can name
    // the exact view that was missing.
    int id;
    // A labeled block serves as a forward jump: any break skips construction and goes straight to
    // the throw. The block can only exit normally through its return, so reaching the throw always
    // means a lookup failed.
    missingId: {
      id = R.id.etContractSignedDate;
      // findChildViewById returns null when no view with this id exists beneath rootView. A view
      // that exists but has another type instead fails with a ClassCastException at this
      // assignment.
      CustomEditText etContractSignedDate = ViewBindings.findChildViewById(rootView, id);
      if (etContractSignedDate == null) {
        break missingId;
      }

      id = R.id.etHardwareInstallationDate;
      CustomEditText etHardwareInstallationDate = ViewBindings.findChildViewById(rootView, id);
      if (etHardwareInstallationDate == null) {
        break missingId;
      }

      id = R.id.etPermitAHJ;
      AppCompatEditText etPermitAHJ = ViewBindings.findChildViewById(rootView, id);
      if (etPermitAHJ == null) {
        break missingId;
      }

      id = R.id.etPermitCompleteDate;
      CustomEditText etPermitCompleteDate = ViewBindings.findChildViewById(rootView, id);
      if (etPermitCompleteDate == null) {
        break missingId;
      }

      id = R.id.etPermitSubmissionDate;
      CustomEditText etPermitSubmissionDate = ViewBindings.findChildViewById(rootView, id);
      if (etPermitSubmissionDate == null) {
        break missingId;
      }

      // The help icons are required just like the inputs, so a layout without any one of them
      // fails binding in the same way.
      id = R.id.ivContractSignedDateHelp;
      AppCompatImageView ivContractSignedDateHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivContractSignedDateHelp == null) {
        break missingId;
      }

      id = R.id.ivHardwareInstallationHelp;
      AppCompatImageView ivHardwareInstallationHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivHardwareInstallationHelp == null) {
        break missingId;
      }

      id = R.id.ivPermitApprovalHelp;
      AppCompatImageView ivPermitApprovalHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivPermitApprovalHelp == null) {
        break missingId;
      }

      // Lookups run in field order, so when several views are absent the exception names only the
      // first one in this sequence.
      id = R.id.tilContractSignedDate;
      TextInputLayout tilContractSignedDate = ViewBindings.findChildViewById(rootView, id);
      if (tilContractSignedDate == null) {
        break missingId;
      }

      id = R.id.tilHardwareInstallationDate;
      TextInputLayout tilHardwareInstallationDate = ViewBindings.findChildViewById(rootView, id);
      if (tilHardwareInstallationDate == null) {
        break missingId;
      }

      id = R.id.tilPermitAHJ;
      TextInputLayout tilPermitAHJ = ViewBindings.findChildViewById(rootView, id);
      if (tilPermitAHJ == null) {
        break missingId;
      }

      id = R.id.tilPermitCompleteDate;
      TextInputLayout tilPermitCompleteDate = ViewBindings.findChildViewById(rootView, id);
      if (tilPermitCompleteDate == null) {
        break missingId;
      }

      id = R.id.tilPermitSubmissionDate;
      TextInputLayout tilPermitSubmissionDate = ViewBindings.findChildViewById(rootView, id);
      if (tilPermitSubmissionDate == null) {
        break missingId;
      }

      // This cast runs only after all thirteen lookups succeed. If rootView is not a
      // ConstraintLayout, it throws ClassCastException rather than the NullPointerException below.
      return new LayoutEditInstallationDetailsBinding((ConstraintLayout) rootView,
          etContractSignedDate, etHardwareInstallationDate, etPermitAHJ, etPermitCompleteDate,
          etPermitSubmissionDate, ivContractSignedDateHelp, ivHardwareInstallationHelp,
          ivPermitApprovalHelp, tilContractSignedDate, tilHardwareInstallationDate, tilPermitAHJ,
          tilPermitCompleteDate, tilPermitSubmissionDate);
    }
    // getResourceName turns the numeric id into its package:type/name form. For example, an absent
    // tilPermitAHJ gives a message ending in ":id/tilPermitAHJ".
    String missingId = rootView.getResources().getResourceName(id);
    // Every absent view produces this same exception type, and only the message tells which id
    // failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
