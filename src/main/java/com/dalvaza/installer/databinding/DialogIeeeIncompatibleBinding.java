/*
 * Gives typed access to the two text views, tvOk and tvRep, of the dialog_ieee_incompatible
 * layout. The one-argument inflate delegates to the full form with no parent; the full form
 * inflates the layout and hands the root to bind. bind checks tvOk, then tvRep, and either returns
 * the binding or throws a NullPointerException naming the missing id.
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

public final class DialogIeeeIncompatibleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvOk;

  @NonNull
  public final AppCompatTextView tvRep;

  private DialogIeeeIncompatibleBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvOk, @NonNull AppCompatTextView tvRep) {
    this.rootView = rootView;
    this.tvOk = tvOk;
    this.tvRep = tvRep;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIeeeIncompatibleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIeeeIncompatibleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout parameters; attaching happens below
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_ieee_incompatible, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIeeeIncompatibleBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.tvOk;
      AppCompatTextView tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      id = R.id.tvRep;
      AppCompatTextView tvRep = ViewBindings.findChildViewById(rootView, id);
      if (tvRep == null) {
        break missingId;
      }

      // Both views were found; the root must be a ConstraintLayout or this cast throws a
      // ClassCastException.
      return new DialogIeeeIncompatibleBinding((ConstraintLayout) rootView, tvOk, tvRep);
    }
    // If tvOk is missing, tvRep is never looked up and the message names tvOk.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
