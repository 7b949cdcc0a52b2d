/*
 * Collects the installation details card into one holder: a heading, a divider and five
 * label/value pairs of text views for contract signing, hardware installation, and permit AHJ,
 * application and approval. bind is the only factory shown. It resolves all twelve children by ID
 * in the order the fields are declared and builds the holder only if every lookup succeeds;
 * otherwise it throws, naming the first missing ID. The fields are final and public, so callers
 * read and update the views directly but cannot swap them.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutInstallationDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  /**
   * Value view paired with tvContractSignedDateLabel. Every date or AHJ field here has a matching
   * Label field, and each is looked up separately, so either one missing fails bind.
   */
  @NonNull
  public final AppCompatTextView tvContractSignedDate;

  @NonNull
  public final AppCompatTextView tvContractSignedDateLabel;

  @NonNull
  public final AppCompatTextView tvHardwareInstallationDate;

  @NonNull
  public final AppCompatTextView tvHardwareInstallationDateLabel;

  /**
   * Heading text for the card, looked up sixth, between the hardware installation pair and the
   * permit pairs. Field order and lookup order both follow the names alphabetically.
   */
  @NonNull
  public final AppCompatTextView tvInstallationDetailsHeading;

  @NonNull
  public final AppCompatTextView tvPermitAHJ;

  @NonNull
  public final AppCompatTextView tvPermitAHJLabel;

  @NonNull
  public final AppCompatTextView tvPermitApplicationDate;

  @NonNull
  public final AppCompatTextView tvPermitApplicationDateLabel;

  @NonNull
  public final AppCompatTextView tvPermitApprovalDate;

  @NonNull
  public final AppCompatTextView tvPermitApprovalDateLabel;

  /**
   * Takes thirteen arguments in a fixed order. Neighbouring parameters share the AppCompatTextView
   * type, so swapping two compiles but wires the wrong text view to a field.
   */
  private LayoutInstallationDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider, @NonNull AppCompatTextView tvContractSignedDate,
      @NonNull AppCompatTextView tvContractSignedDateLabel,
      @NonNull AppCompatTextView tvHardwareInstallationDate,
      @NonNull AppCompatTextView tvHardwareInstallationDateLabel,
      @NonNull AppCompatTextView tvInstallationDetailsHeading,
      @NonNull AppCompatTextView tvPermitAHJ, @NonNull AppCompatTextView tvPermitAHJLabel,
      @NonNull AppCompatTextView tvPermitApplicationDate,
      @NonNull AppCompatTextView tvPermitApplicationDateLabel,
      @NonNull AppCompatTextView tvPermitApprovalDate,
      @NonNull AppCompatTextView tvPermitApprovalDateLabel) {
    this.rootView = rootView;
    this.divider = divider;
    this.tvContractSignedDate = tvContractSignedDate;
    this.tvContractSignedDateLabel = tvContractSignedDateLabel;
    this.tvHardwareInstallationDate = tvHardwareInstallationDate;
    this.tvHardwareInstallationDateLabel = tvHardwareInstallationDateLabel;
    this.tvInstallationDetailsHeading = tvInstallationDetailsHeading;
    this.tvPermitAHJ = tvPermitAHJ;
    this.tvPermitAHJLabel = tvPermitAHJLabel;
    this.tvPermitApplicationDate = tvPermitApplicationDate;
    this.tvPermitApplicationDateLabel = tvPermitApplicationDateLabel;
    this.tvPermitApprovalDate = tvPermitApprovalDate;
    this.tvPermitApprovalDateLabel = tvPermitApprovalDateLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutInstallationDetailsBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup, so when a break jumps out it names the missing view.
    // With tvPermitAHJ absent, the six lookups before it succeed and id holds R.id.tvPermitAHJ.
    missingId: {
      id = R.id.divider;
      // findChildViewById returns null if no descendant of rootView, excluding rootView itself,
      // has the ID, and that null triggers the break.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.tvContractSignedDate;
      AppCompatTextView tvContractSignedDate = ViewBindings.findChildViewById(rootView, id);
      if (tvContractSignedDate == null) {
        break missingId;
      }

      id = R.id.tvContractSignedDateLabel;
      AppCompatTextView tvContractSignedDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvContractSignedDateLabel == null) {
        break missingId;
      }

      id = R.id.tvHardwareInstallationDate;
      AppCompatTextView tvHardwareInstallationDate = ViewBindings.findChildViewById(rootView, id);
      if (tvHardwareInstallationDate == null) {
        break missingId;
      }

      id = R.id.tvHardwareInstallationDateLabel;
      AppCompatTextView tvHardwareInstallationDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvHardwareInstallationDateLabel == null) {
        break missingId;
      }

      id = R.id.tvInstallationDetailsHeading;
      AppCompatTextView tvInstallationDetailsHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvInstallationDetailsHeading == null) {
        break missingId;
      }

      id = R.id.tvPermitAHJ;
      AppCompatTextView tvPermitAHJ = ViewBindings.findChildViewById(rootView, id);
      if (tvPermitAHJ == null) {
        break missingId;
      }

      id = R.id.tvPermitAHJLabel;
      AppCompatTextView tvPermitAHJLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPermitAHJLabel == null) {
        break missingId;
      }

      id = R.id.tvPermitApplicationDate;
      AppCompatTextView tvPermitApplicationDate = ViewBindings.findChildViewById(rootView, id);
      if (tvPermitApplicationDate == null) {
        break missingId;
      }

      id = R.id.tvPermitApplicationDateLabel;
      AppCompatTextView tvPermitApplicationDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPermitApplicationDateLabel == null) {
        break missingId;
      }

      id = R.id.tvPermitApprovalDate;
      AppCompatTextView tvPermitApprovalDate = ViewBindings.findChildViewById(rootView, id);
      if (tvPermitApprovalDate == null) {
        break missingId;
      }

      id = R.id.tvPermitApprovalDateLabel;
      AppCompatTextView tvPermitApprovalDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPermitApprovalDateLabel == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new LayoutInstallationDetailsBinding((ConstraintLayout) rootView, divider,
          tvContractSignedDate, tvContractSignedDateLabel, tvHardwareInstallationDate,
          tvHardwareInstallationDateLabel, tvInstallationDetailsHeading, tvPermitAHJ,
          tvPermitAHJLabel, tvPermitApplicationDate, tvPermitApplicationDateLabel,
          tvPermitApprovalDate, tvPermitApprovalDateLabel);
    }
    // getResourceName maps the numeric ID back to its package:id/entry name, so the message ends
    // like ":id/tvPermitAHJ".
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
