/*
 * Holds the views behind an editable field: a CustomEditText and a TextInputLayout plus an
 * AppCompatTextView, all under a ConstraintLayout root. bind resolves the three children by id in
 * order and builds the holder, throwing NullPointerException with the resource name of the first
 * one not found. The public root field and getRoot both refer to the view passed to bind.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.CustomEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LayoutEditGridConnectionTypeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomEditText etGridConnectionType;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextInputLayout tilGridConnectionType;

  @NonNull
  public final AppCompatTextView tvGridDetails;

  private LayoutEditGridConnectionTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomEditText etGridConnectionType, @NonNull ConstraintLayout root,
      @NonNull TextInputLayout tilGridConnectionType, @NonNull AppCompatTextView tvGridDetails) {
    this.rootView = rootView;
    this.etGridConnectionType = etGridConnectionType;
    this.root = root;
    this.tilGridConnectionType = tilGridConnectionType;
    this.tvGridDetails = tvGridDetails;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEditGridConnectionTypeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      CustomEditText etGridConnectionType = ViewBindings.findChildViewById(rootView, R.id.etGridConnectionType);
      if (etGridConnectionType == null) {
        id = R.id.etGridConnectionType;
        break missingId;
      }

      // root is not looked up by id but is rootView itself cast, so this step can never take the
      // missing-id path; a root that is not a ConstraintLayout fails here with ClassCastException
      // before tilGridConnectionType is checked.
      ConstraintLayout root = (ConstraintLayout) rootView;

      TextInputLayout tilGridConnectionType = ViewBindings.findChildViewById(rootView, R.id.tilGridConnectionType);
      if (tilGridConnectionType == null) {
        id = R.id.tilGridConnectionType;
        break missingId;
      }

      AppCompatTextView tvGridDetails = ViewBindings.findChildViewById(rootView, R.id.tvGridDetails);
      if (tvGridDetails == null) {
        id = R.id.tvGridDetails;
        break missingId;
      }

      // The cast repeats the one above on the same object, so rootView and root end up as the same
      // reference.
      return new LayoutEditGridConnectionTypeBinding((ConstraintLayout) rootView,
          etGridConnectionType, root, tilGridConnectionType, tvGridDetails);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
