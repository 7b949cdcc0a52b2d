/*
 * Holds typed references to the views of a serial-number entry layout whose root is a
 * ConstraintLayout: two SerialNumberEditText fields, a Guideline and a separator view. The static
 * bind method looks up each child by ID. Only when all four are present does it pass them to the
 * private constructor; otherwise it throws a NullPointerException naming the first ID it could not
 * find.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.view.custom.SerialNumberEditText;
import com.google.android.material.R;

public final class IncludeHemsSerialNumberEdittextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SerialNumberEditText etSerialNumber1;

  @NonNull
  public final SerialNumberEditText etSerialNumber2;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final View hyphenView;

  private IncludeHemsSerialNumberEdittextBinding(@NonNull ConstraintLayout rootView,
      @NonNull SerialNumberEditText etSerialNumber1, @NonNull SerialNumberEditText etSerialNumber2,
      @NonNull Guideline guideline, @NonNull View hyphenView) {
    this.rootView = rootView;
    this.etSerialNumber1 = etSerialNumber1;
    this.etSerialNumber2 = etSerialNumber2;
    this.guideline = guideline;
    this.hyphenView = hyphenView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeHemsSerialNumberEdittextBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // The app's IDs are written with the full package because the R imported here is the
      // Material library's, and that class supplies the guideline ID below.
      id = com.dalvaza.installer.R.id.et_serial_number_1;
      SerialNumberEditText etSerialNumber1 = ViewBindings.findChildViewById(rootView, id);
      if (etSerialNumber1 == null) {
        break missingId;
      }

      id = com.dalvaza.installer.R.id.et_serial_number_2;
      SerialNumberEditText etSerialNumber2 = ViewBindings.findChildViewById(rootView, id);
      if (etSerialNumber2 == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // The hyphenView field is filled from the view whose ID is view10, so searching the layout
      // for a hyphen-named ID will not find it.
      id = com.dalvaza.installer.R.id.view10;
      View hyphenView = ViewBindings.findChildViewById(rootView, id);
      if (hyphenView == null) {
        break missingId;
      }

      // The root is cast without a check, so binding a view that is not a ConstraintLayout throws
      // ClassCastException even when every child was found.
      return new IncludeHemsSerialNumberEdittextBinding((ConstraintLayout) rootView,
          etSerialNumber1, etSerialNumber2, guideline, hyphenView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
