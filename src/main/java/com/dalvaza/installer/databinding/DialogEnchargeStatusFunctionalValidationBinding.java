/*
 * Binds the dialog_encharge_status_functional_validation layout, holding its root ConstraintLayout
 * and eleven required children: two buttons, a RecyclerView, two ProgressBars, four text views and
 * two plain View dividers. inflate produces the view tree and passes its root to bind. bind
 * resolves each child by ID in a fixed order and builds the binding only if all are found, so no
 * field is ever null. The class itself sets no text, adapter or visibility on any of these views.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogEnchargeStatusFunctionalValidationBinding implements ViewBinding {
  /**
   * This is returned by getRoot as the same object bind received; the cast in bind fixes its type
   * as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btOk;

  @NonNull
  public final AppCompatButton btRetry;

  /**
   * The RecyclerView is stored exactly as found; nothing in this class sets its adapter or layout
   * manager.
   */
  @NonNull
  public final RecyclerView rvEnchargeStatus;

  @NonNull
  public final ProgressBar spinnerLoading;

  @NonNull
  public final ProgressBar spinnerRetry;

  @NonNull
  public final AppCompatTextView tvFaultyEncharge;

  @NonNull
  public final AppCompatTextView tvHeading;

  @NonNull
  public final AppCompatTextView tvLoadingHeading;

  @NonNull
  public final AppCompatTextView tvLoadingStep;

  /**
   * Typed as plain View, so a view of any class under this ID satisfies the lookup; only the ID's
   * absence makes bind fail.
   */
  @NonNull
  public final View viewDivider1;

  @NonNull
  public final View viewDivider3;

  /**
   * Only bind calls this, once all eleven lookups have returned non-null views.
   */
  private DialogEnchargeStatusFunctionalValidationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btOk, @NonNull AppCompatButton btRetry,
      @NonNull RecyclerView rvEnchargeStatus, @NonNull ProgressBar spinnerLoading,
      @NonNull ProgressBar spinnerRetry, @NonNull AppCompatTextView tvFaultyEncharge,
      @NonNull AppCompatTextView tvHeading, @NonNull AppCompatTextView tvLoadingHeading,
      @NonNull AppCompatTextView tvLoadingStep, @NonNull View viewDivider1,
      @NonNull View viewDivider3) {
    this.rootView = rootView;
    this.btOk = btOk;
    this.btRetry = btRetry;
    this.rvEnchargeStatus = rvEnchargeStatus;
    this.spinnerLoading = spinnerLoading;
    this.spinnerRetry = spinnerRetry;
    this.tvFaultyEncharge = tvFaultyEncharge;
    this.tvHeading = tvHeading;
    this.tvLoadingHeading = tvLoadingHeading;
    this.tvLoadingStep = tvLoadingStep;
    this.viewDivider1 = viewDivider1;
    this.viewDivider3 = viewDivider3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEnchargeStatusFunctionalValidationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's root rather than parent, which bind then
    // searches and casts. With attachToParent true the root is added afterwards, so parent must
    // not be null in that case.
    View root = inflater.inflate(R.layout.dialog_encharge_status_functional_validation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEnchargeStatusFunctionalValidationBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btOk;
      // Each assignment carries an implicit cast from findChildViewById's generic result, so a
      // view of the wrong class throws ClassCastException rather than being reported as missing.
      AppCompatButton btOk = ViewBindings.findChildViewById(rootView, id);
      if (btOk == null) {
        break missingId;
      }

      id = R.id.btRetry;
      AppCompatButton btRetry = ViewBindings.findChildViewById(rootView, id);
      if (btRetry == null) {
        break missingId;
      }

      id = R.id.rvEnchargeStatus;
      RecyclerView rvEnchargeStatus = ViewBindings.findChildViewById(rootView, id);
      if (rvEnchargeStatus == null) {
        break missingId;
      }

      id = R.id.spinnerLoading;
      ProgressBar spinnerLoading = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLoading == null) {
        break missingId;
      }

      id = R.id.spinnerRetry;
      ProgressBar spinnerRetry = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRetry == null) {
        break missingId;
      }

      id = R.id.tvFaultyEncharge;
      AppCompatTextView tvFaultyEncharge = ViewBindings.findChildViewById(rootView, id);
      if (tvFaultyEncharge == null) {
        break missingId;
      }

      id = R.id.tvHeading;
      AppCompatTextView tvHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvHeading == null) {
        break missingId;
      }

      id = R.id.tvLoadingHeading;
      AppCompatTextView tvLoadingHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingHeading == null) {
        break missingId;
      }

      id = R.id.tvLoadingStep;
      AppCompatTextView tvLoadingStep = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingStep == null) {
        break missingId;
      }

      id = R.id.viewDivider1;
      View viewDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider1 == null) {
        break missingId;
      }

      id = R.id.viewDivider3;
      View viewDivider3 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider3 == null) {
        break missingId;
      }

      // This is reached only after all eleven checks pass; the cast still requires the layout's
      // root to be a ConstraintLayout.
      return new DialogEnchargeStatusFunctionalValidationBinding((ConstraintLayout) rootView, btOk,
          btRetry, rvEnchargeStatus, spinnerLoading, spinnerRetry, tvFaultyEncharge, tvHeading,
          tvLoadingHeading, tvLoadingStep, viewDivider1, viewDivider3);
    }
    // If spinnerRetry is absent, the four earlier lookups succeed and the fifth breaks out with id
    // set to R.id.spinnerRetry. getResourceName turns that ID into its full package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
