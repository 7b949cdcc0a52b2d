/*
 * Gives typed access to the views of the dialog_canscan layout, so callers do not need their own
 * findViewById calls. inflate builds the view tree from the layout and hands its root to bind.
 * bind looks up twelve child views by ID, in a fixed order, and passes them to the private
 * constructor together with the root cast to ConstraintLayout. Every reference is final and set
 * once, and getRoot returns the top-level view that callers show.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogCanscanBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a plain View because bind fetches it without narrowing to a subclass, so callers
   * get only View methods on it.
   */
  @NonNull
  public final View dividerCanScan;

  @NonNull
  public final ProgressBar ivLoader;

  @NonNull
  public final AppCompatImageView ivScanComplete;

  @NonNull
  public final ConstraintLayout layoutAdditionalMessage;

  @NonNull
  public final ConstraintLayout layoutIcon;

  @NonNull
  public final AppCompatTextView tvAdditionalMessage;

  @NonNull
  public final AppCompatTextView tvBatteries;

  @NonNull
  public final AppCompatTextView tvMinutesLeft;

  @NonNull
  public final AppCompatTextView tvRefresh;

  @NonNull
  public final AppCompatTextView tvScanningDevices;

  @NonNull
  public final AppCompatTextView tvStopScan;

  @NonNull
  public final AppCompatTextView tvSystemController;

  /**
   * Private, so every instance comes from bind, which has already checked that none of these
   * arguments is null; the constructor only stores them.
   */
  private DialogCanscanBinding(@NonNull ConstraintLayout rootView, @NonNull View dividerCanScan,
      @NonNull ProgressBar ivLoader, @NonNull AppCompatImageView ivScanComplete,
      @NonNull ConstraintLayout layoutAdditionalMessage, @NonNull ConstraintLayout layoutIcon,
      @NonNull AppCompatTextView tvAdditionalMessage, @NonNull AppCompatTextView tvBatteries,
      @NonNull AppCompatTextView tvMinutesLeft, @NonNull AppCompatTextView tvRefresh,
      @NonNull AppCompatTextView tvScanningDevices, @NonNull AppCompatTextView tvStopScan,
      @NonNull AppCompatTextView tvSystemController) {
    this.rootView = rootView;
    this.dividerCanScan = dividerCanScan;
    this.ivLoader = ivLoader;
    this.ivScanComplete = ivScanComplete;
    this.layoutAdditionalMessage = layoutAdditionalMessage;
    this.layoutIcon = layoutIcon;
    this.tvAdditionalMessage = tvAdditionalMessage;
    this.tvBatteries = tvBatteries;
    this.tvMinutesLeft = tvMinutesLeft;
    this.tvRefresh = tvRefresh;
    this.tvScanningDevices = tvScanningDevices;
    this.tvStopScan = tvStopScan;
    this.tvSystemController = tvSystemController;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * LayoutInflater always gets false, so it returns the inflated layout root rather than parent,
   * and bind receives that root either way. Passing a parent still lets the root's layout_*
   * attributes become LayoutParams for that parent. Attaching is then done by hand, and with
   * attachToParent true a null parent makes addView throw NullPointerException.
   */
  @NonNull
  public static DialogCanscanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_canscan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCanscanBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the ID in id before searching. When a lookup returns null and breaks out of
    // this block, id still holds the ID of the view that was not found. Lookups stop at the first
    // failure, so only that one ID is reported.
    missingId: {
      id = R.id.dividerCanScan;
      View dividerCanScan = ViewBindings.findChildViewById(rootView, id);
      if (dividerCanScan == null) {
        break missingId;
      }

      id = R.id.ivLoader;
      ProgressBar ivLoader = ViewBindings.findChildViewById(rootView, id);
      if (ivLoader == null) {
        break missingId;
      }

      id = R.id.ivScanComplete;
      AppCompatImageView ivScanComplete = ViewBindings.findChildViewById(rootView, id);
      if (ivScanComplete == null) {
        break missingId;
      }

      id = R.id.layoutAdditionalMessage;
      ConstraintLayout layoutAdditionalMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutAdditionalMessage == null) {
        break missingId;
      }

      id = R.id.layoutIcon;
      ConstraintLayout layoutIcon = ViewBindings.findChildViewById(rootView, id);
      if (layoutIcon == null) {
        break missingId;
      }

      id = R.id.tvAdditionalMessage;
      AppCompatTextView tvAdditionalMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvAdditionalMessage == null) {
        break missingId;
      }

      id = R.id.tvBatteries;
      AppCompatTextView tvBatteries = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteries == null) {
        break missingId;
      }

      id = R.id.tvMinutesLeft;
      AppCompatTextView tvMinutesLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvMinutesLeft == null) {
        break missingId;
      }

      id = R.id.tvRefresh;
      AppCompatTextView tvRefresh = ViewBindings.findChildViewById(rootView, id);
      if (tvRefresh == null) {
        break missingId;
      }

      id = R.id.tvScanningDevices;
      AppCompatTextView tvScanningDevices = ViewBindings.findChildViewById(rootView, id);
      if (tvScanningDevices == null) {
        break missingId;
      }

      id = R.id.tvStopScan;
      AppCompatTextView tvStopScan = ViewBindings.findChildViewById(rootView, id);
      if (tvStopScan == null) {
        break missingId;
      }

      id = R.id.tvSystemController;
      AppCompatTextView tvSystemController = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemController == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; the cast throws ClassCastException if the
      // layout's root is not a ConstraintLayout.
      return new DialogCanscanBinding((ConstraintLayout) rootView, dividerCanScan, ivLoader,
          ivScanComplete, layoutAdditionalMessage, layoutIcon, tvAdditionalMessage, tvBatteries,
          tvMinutesLeft, tvRefresh, tvScanningDevices, tvStopScan, tvSystemController);
    }
    // Turns the numeric ID left in id into its resource name, in the form package:type/entry, for
    // example ending in id/tvRefresh, so the message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means a caller never receives a binding with a null field, which is what the
    // @NonNull annotations on the fields rely on.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
