/*
 * Holds direct references to eight children of a ConstraintLayout-rooted tree: two image views and
 * six AppCompatTextViews. bind finds each child by id in a fixed order and returns the binding
 * only when all eight exist; otherwise it throws a NullPointerException naming the first absent
 * id. getRoot hands back the same root that was bound, and the public fields never change after
 * construction.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutWarningDeviceInventoryInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivPlay;

  @NonNull
  public final AppCompatImageView ivPlay2;

  @NonNull
  public final AppCompatTextView tvPoint1;

  @NonNull
  public final AppCompatTextView tvPoint2;

  @NonNull
  public final AppCompatTextView tvVideoLink;

  @NonNull
  public final AppCompatTextView tvVideoLink2;

  @NonNull
  public final AppCompatTextView tvWarning;

  @NonNull
  public final AppCompatTextView tvWarningDesc;

  /**
   * Only stores the views it is given, so any null check has to happen before it is called, and
   * bind does that.
   */
  private LayoutWarningDeviceInventoryInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivPlay, @NonNull AppCompatImageView ivPlay2,
      @NonNull AppCompatTextView tvPoint1, @NonNull AppCompatTextView tvPoint2,
      @NonNull AppCompatTextView tvVideoLink, @NonNull AppCompatTextView tvVideoLink2,
      @NonNull AppCompatTextView tvWarning, @NonNull AppCompatTextView tvWarningDesc) {
    this.rootView = rootView;
    this.ivPlay = ivPlay;
    this.ivPlay2 = ivPlay2;
    this.tvPoint1 = tvPoint1;
    this.tvPoint2 = tvPoint2;
    this.tvVideoLink = tvVideoLink;
    this.tvVideoLink2 = tvVideoLink2;
    this.tvWarning = tvWarning;
    this.tvWarningDesc = tvWarningDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWarningDeviceInventoryInfoBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    // Each step sets id before searching, so a break leaves the failing id for the message. If
    // tvPoint2 and tvWarningDesc are both absent, the message names tvPoint2 because it is
    // searched earlier and the later lookups are skipped.
    missingId: {
      id = R.id.ivPlay;
      AppCompatImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      // Each numbered id is a separate, required lookup, so a layout that has ivPlay but not
      // ivPlay2 still fails to bind.
      id = R.id.ivPlay2;
      AppCompatImageView ivPlay2 = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay2 == null) {
        break missingId;
      }

      id = R.id.tvPoint1;
      AppCompatTextView tvPoint1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPoint1 == null) {
        break missingId;
      }

      id = R.id.tvPoint2;
      AppCompatTextView tvPoint2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPoint2 == null) {
        break missingId;
      }

      id = R.id.tvVideoLink;
      AppCompatTextView tvVideoLink = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoLink == null) {
        break missingId;
      }

      id = R.id.tvVideoLink2;
      AppCompatTextView tvVideoLink2 = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoLink2 == null) {
        break missingId;
      }

      id = R.id.tvWarning;
      AppCompatTextView tvWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvWarning == null) {
        break missingId;
      }

      id = R.id.tvWarningDesc;
      AppCompatTextView tvWarningDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvWarningDesc == null) {
        break missingId;
      }

      // Reached only after all eight children were found. The root cast comes last, so a
      // non-ConstraintLayout root with every child present throws ClassCastException rather than
      // the missing-view message.
      return new LayoutWarningDeviceInventoryInfoBinding((ConstraintLayout) rootView, ivPlay,
          ivPlay2, tvPoint1, tvPoint2, tvVideoLink, tvVideoLink2, tvWarning, tvWarningDesc);
    }
    // Resolves the id left by the break into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
