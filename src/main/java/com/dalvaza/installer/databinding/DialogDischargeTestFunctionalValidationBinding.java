/*
 * Binds the dialog_discharge_test_functional_validation layout, holding its root ConstraintLayout
 * and nineteen required children in public final fields: two buttons, an ImageView, a SpinKitView,
 * a TableLayout, three TableRows and eleven text views. inflate builds the view tree and passes
 * its root to bind. bind resolves every child by ID in a fixed order and only then calls the
 * private constructor, so a returned binding never has a null field. The class has only the
 * three-argument inflate, so callers always state a parent, which may be null, and the attach
 * flag.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.github.ybq.android.spinkit.SpinKitView;

public final class DialogDischargeTestFunctionalValidationBinding implements ViewBinding {
  /**
   * This is the same view that bind was given, cast to ConstraintLayout and returned by getRoot;
   * every other field refers to a view found beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btNext;

  @NonNull
  public final AppCompatButton btRetry;

  @NonNull
  public final ImageView icIcon;

  /**
   * The type comes from the SpinKit library. The layout must declare this exact class, or the
   * assignment in bind fails.
   */
  @NonNull
  public final SpinKitView spinnerEnchargeDischargeTest;

  @NonNull
  public final TableLayout tlTable;

  @NonNull
  public final TableRow tr1;

  @NonNull
  public final TableRow tr2;

  @NonNull
  public final TableRow tr3;

  @NonNull
  public final TextView tv0Sec;

  @NonNull
  public final TextView tv0SecValue;

  @NonNull
  public final TextView tv10Sec;

  @NonNull
  public final TextView tv10SecValue;

  @NonNull
  public final TextView tv3Sec;

  @NonNull
  public final TextView tv3SecValue;

  @NonNull
  public final AppCompatTextView tvDateTime;

  @NonNull
  public final AppCompatTextView tvDesc;

  @NonNull
  public final TextView tvExporting;

  @NonNull
  public final AppCompatTextView tvHeading;

  @NonNull
  public final TextView tvTime;

  /**
   * Only bind calls this, after all nineteen lookups have returned non-null views.
   */
  private DialogDischargeTestFunctionalValidationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btNext, @NonNull AppCompatButton btRetry, @NonNull ImageView icIcon,
      @NonNull SpinKitView spinnerEnchargeDischargeTest, @NonNull TableLayout tlTable,
      @NonNull TableRow tr1, @NonNull TableRow tr2, @NonNull TableRow tr3, @NonNull TextView tv0Sec,
      @NonNull TextView tv0SecValue, @NonNull TextView tv10Sec, @NonNull TextView tv10SecValue,
      @NonNull TextView tv3Sec, @NonNull TextView tv3SecValue,
      @NonNull AppCompatTextView tvDateTime, @NonNull AppCompatTextView tvDesc,
      @NonNull TextView tvExporting, @NonNull AppCompatTextView tvHeading,
      @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.btNext = btNext;
    this.btRetry = btRetry;
    this.icIcon = icIcon;
    this.spinnerEnchargeDischargeTest = spinnerEnchargeDischargeTest;
    this.tlTable = tlTable;
    this.tr1 = tr1;
    this.tr2 = tr2;
    this.tr3 = tr3;
    this.tv0Sec = tv0Sec;
    this.tv0SecValue = tv0SecValue;
    this.tv10Sec = tv10Sec;
    this.tv10SecValue = tv10SecValue;
    this.tv3Sec = tv3Sec;
    this.tv3SecValue = tv3SecValue;
    this.tvDateTime = tvDateTime;
    this.tvDesc = tvDesc;
    this.tvExporting = tvExporting;
    this.tvHeading = tvHeading;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDischargeTestFunctionalValidationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's root rather than parent, which bind needs
    // for its search and cast. When attachToParent is true the root is added on the next line,
    // which requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_discharge_test_functional_validation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDischargeTestFunctionalValidationBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btNext;
      // findChildViewById returns an unchecked generic, so the cast happens at each assignment. A
      // view whose class does not match the field type throws ClassCastException here instead of
      // the missing-view NullPointerException.
      AppCompatButton btNext = ViewBindings.findChildViewById(rootView, id);
      if (btNext == null) {
        break missingId;
      }

      id = R.id.btRetry;
      AppCompatButton btRetry = ViewBindings.findChildViewById(rootView, id);
      if (btRetry == null) {
        break missingId;
      }

      id = R.id.icIcon;
      ImageView icIcon = ViewBindings.findChildViewById(rootView, id);
      if (icIcon == null) {
        break missingId;
      }

      id = R.id.spinnerEnchargeDischargeTest;
      SpinKitView spinnerEnchargeDischargeTest = ViewBindings.findChildViewById(rootView, id);
      if (spinnerEnchargeDischargeTest == null) {
        break missingId;
      }

      id = R.id.tlTable;
      TableLayout tlTable = ViewBindings.findChildViewById(rootView, id);
      if (tlTable == null) {
        break missingId;
      }

      // tr1, tr2 and tr3 are looked up from rootView like every other child, not from tlTable, so
      // each only needs to sit somewhere beneath the root.
      id = R.id.tr1;
      TableRow tr1 = ViewBindings.findChildViewById(rootView, id);
      if (tr1 == null) {
        break missingId;
      }

      id = R.id.tr2;
      TableRow tr2 = ViewBindings.findChildViewById(rootView, id);
      if (tr2 == null) {
        break missingId;
      }

      id = R.id.tr3;
      TableRow tr3 = ViewBindings.findChildViewById(rootView, id);
      if (tr3 == null) {
        break missingId;
      }

      id = R.id.tv0Sec;
      TextView tv0Sec = ViewBindings.findChildViewById(rootView, id);
      if (tv0Sec == null) {
        break missingId;
      }

      id = R.id.tv0SecValue;
      TextView tv0SecValue = ViewBindings.findChildViewById(rootView, id);
      if (tv0SecValue == null) {
        break missingId;
      }

      id = R.id.tv10Sec;
      TextView tv10Sec = ViewBindings.findChildViewById(rootView, id);
      if (tv10Sec == null) {
        break missingId;
      }

      id = R.id.tv10SecValue;
      TextView tv10SecValue = ViewBindings.findChildViewById(rootView, id);
      if (tv10SecValue == null) {
        break missingId;
      }

      id = R.id.tv3Sec;
      TextView tv3Sec = ViewBindings.findChildViewById(rootView, id);
      if (tv3Sec == null) {
        break missingId;
      }

      id = R.id.tv3SecValue;
      TextView tv3SecValue = ViewBindings.findChildViewById(rootView, id);
      if (tv3SecValue == null) {
        break missingId;
      }

      id = R.id.tvDateTime;
      AppCompatTextView tvDateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDateTime == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      AppCompatTextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvExporting;
      TextView tvExporting = ViewBindings.findChildViewById(rootView, id);
      if (tvExporting == null) {
        break missingId;
      }

      id = R.id.tvHeading;
      AppCompatTextView tvHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvHeading == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // This runs only when all nineteen lookups succeed. The arguments follow the constructor's
      // parameter order, which is alphabetical by field name rather than grouped by type, so a
      // change to the fields means editing both lists alike.
      return new DialogDischargeTestFunctionalValidationBinding((ConstraintLayout) rootView, btNext,
          btRetry, icIcon, spinnerEnchargeDischargeTest, tlTable, tr1, tr2, tr3, tv0Sec, tv0SecValue,
          tv10Sec, tv10SecValue, tv3Sec, tv3SecValue, tvDateTime, tvDesc, tvExporting, tvHeading,
          tvTime);
    }
    // id is the ID of the first lookup that failed. For example, a layout lacking tv10Sec passes
    // the first ten checks and stops at the eleventh, so the message names tv10Sec even if later
    // views such as tvTime are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
