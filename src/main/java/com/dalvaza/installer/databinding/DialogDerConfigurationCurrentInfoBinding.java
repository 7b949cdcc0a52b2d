/*
 * Gives typed access to the views of the dialog_der_configuration_current_info layout: five text
 * views under a ConstraintLayout root. inflate creates the views from the layout and passes the
 * root to bind. bind looks up each text view by ID, reports the first one it cannot find through a
 * NullPointerException, and otherwise builds a binding whose final fields always point at that one
 * view tree.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogDerConfigurationCurrentInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvContinuousCurrent;

  @NonNull
  public final AppCompatTextView tvContinuousCurrentInfo;

  /**
   * A text view like the others, referenced here so callers can act on it, for example by
   * attaching a click listener; the class itself sets no behaviour on it.
   */
  @NonNull
  public final AppCompatTextView tvOK;

  @NonNull
  public final AppCompatTextView tvOverloadCurrent;

  @NonNull
  public final AppCompatTextView tvOverloadCurrentInfo;

  /**
   * Private; bind is the only caller, and it passes only views it has already checked for null.
   */
  private DialogDerConfigurationCurrentInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvContinuousCurrent,
      @NonNull AppCompatTextView tvContinuousCurrentInfo, @NonNull AppCompatTextView tvOK,
      @NonNull AppCompatTextView tvOverloadCurrent,
      @NonNull AppCompatTextView tvOverloadCurrentInfo) {
    this.rootView = rootView;
    this.tvContinuousCurrent = tvContinuousCurrent;
    this.tvContinuousCurrentInfo = tvContinuousCurrentInfo;
    this.tvOK = tvOK;
    this.tvOverloadCurrent = tvOverloadCurrent;
    this.tvOverloadCurrentInfo = tvOverloadCurrentInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching; LayoutInflater then drops the root's layout_*
   * attributes until the view is added to a container.
   */
  @NonNull
  public static DialogDerConfigurationCurrentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * LayoutInflater always receives false, so it returns the new root rather than parent. If
   * attachToParent is true, the root is added by hand, and a null parent then causes
   * NullPointerException in addView.
   */
  @NonNull
  public static DialogDerConfigurationCurrentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_der_configuration_current_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDerConfigurationCurrentInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Assigning id before each search means a null result breaks out with the missing view's ID
    // still in id. For example, if tvOK is absent, the later lookups are skipped and tvOK's ID is
    // reported.
    missingId: {
      id = R.id.tvContinuousCurrent;
      AppCompatTextView tvContinuousCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvContinuousCurrent == null) {
        break missingId;
      }

      id = R.id.tvContinuousCurrentInfo;
      AppCompatTextView tvContinuousCurrentInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvContinuousCurrentInfo == null) {
        break missingId;
      }

      id = R.id.tvOK;
      AppCompatTextView tvOK = ViewBindings.findChildViewById(rootView, id);
      if (tvOK == null) {
        break missingId;
      }

      id = R.id.tvOverloadCurrent;
      AppCompatTextView tvOverloadCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvOverloadCurrent == null) {
        break missingId;
      }

      id = R.id.tvOverloadCurrentInfo;
      AppCompatTextView tvOverloadCurrentInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvOverloadCurrentInfo == null) {
        break missingId;
      }

      // Reached only when all five text views were found; the root must be a ConstraintLayout, or
      // the cast throws ClassCastException.
      return new DialogDerConfigurationCurrentInfoBinding((ConstraintLayout) rootView,
          tvContinuousCurrent, tvContinuousCurrentInfo, tvOK, tvOverloadCurrent,
          tvOverloadCurrentInfo);
    }
    // Looks up the resource name for the ID left in id, in the form package:type/entry, so the
    // message identifies the absent view by name.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means no binding is ever returned with a null field, which matches the @NonNull
    // annotations on the fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
