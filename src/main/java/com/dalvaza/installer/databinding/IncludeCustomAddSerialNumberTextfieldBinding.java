/*
 * Binding for an included serial-number text field that can only be attached to an existing view.
 * There is no inflate method here; HemsValidationLayoutBinding.bind calls bind with the view found
 * under enter_serial_number_layout. bind looks up four children in order and throws on the first
 * that is missing.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.CustomEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class IncludeCustomAddSerialNumberTextfieldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView enterManualSerialNumberIv;

  @NonNull
  public final CustomEditText etSerialNumber;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final TextInputLayout tilSerialNumber;

  private IncludeCustomAddSerialNumberTextfieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView enterManualSerialNumberIv, @NonNull CustomEditText etSerialNumber,
      @NonNull ImageView ivClear, @NonNull TextInputLayout tilSerialNumber) {
    this.rootView = rootView;
    this.enterManualSerialNumberIv = enterManualSerialNumberIv;
    this.etSerialNumber = etSerialNumber;
    this.ivClear = ivClear;
    this.tilSerialNumber = tilSerialNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeCustomAddSerialNumberTextfieldBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the id being looked for, so after a break it names the missing child for the
    // message below.
    missingId: {
      id = R.id.enter_manual_serial_number_iv;
      ImageView enterManualSerialNumberIv = ViewBindings.findChildViewById(rootView, id);
      if (enterManualSerialNumberIv == null) {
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

      id = R.id.til_serial_number;
      TextInputLayout tilSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (tilSerialNumber == null) {
        break missingId;
      }

      // Reached only when all four children were found; rootView must be a ConstraintLayout or the
      // cast throws.
      return new IncludeCustomAddSerialNumberTextfieldBinding((ConstraintLayout) rootView,
          enterManualSerialNumberIv, etSerialNumber, ivClear, tilSerialNumber);
    }
    // If iv_clear is missing, for example, the exception names iv_clear and til_serial_number is
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
