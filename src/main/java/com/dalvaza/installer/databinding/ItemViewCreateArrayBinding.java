/*
 * Binds the create-array prompt row, exposing the proceed RelativeLayout and two text views from
 * an already inflated ConstraintLayout root. Only bind is offered, so the caller inflates the
 * layout and passes its root. The constructor is private and every field is set once.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ItemViewCreateArrayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout bProceedToCreateArray;

  @NonNull
  public final TextView tvArrayAction;

  @NonNull
  public final TextView tvDoLater;

  private ItemViewCreateArrayBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout bProceedToCreateArray, @NonNull TextView tvArrayAction,
      @NonNull TextView tvDoLater) {
    this.rootView = rootView;
    this.bProceedToCreateArray = bProceedToCreateArray;
    this.tvArrayAction = tvArrayAction;
    this.tvDoLater = tvDoLater;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewCreateArrayBinding bind(@NonNull View rootView) {
    int id;
    // The three lookups run in field order, and id is updated before each one, so the thrown
    // message names the first missing child. For example, if both tvArrayAction and tvDoLater are
    // absent, it names tvArrayAction.
    missingId: {
      id = R.id.bProceedToCreateArray;
      RelativeLayout bProceedToCreateArray = ViewBindings.findChildViewById(rootView, id);
      if (bProceedToCreateArray == null) {
        break missingId;
      }

      id = R.id.tvArrayAction;
      TextView tvArrayAction = ViewBindings.findChildViewById(rootView, id);
      if (tvArrayAction == null) {
        break missingId;
      }

      id = R.id.tvDoLater;
      TextView tvDoLater = ViewBindings.findChildViewById(rootView, id);
      if (tvDoLater == null) {
        break missingId;
      }

      // The root cast runs only after all children are found. A root that is some other ViewGroup
      // type therefore surfaces as a ClassCastException here, not as a missing-ID error.
      return new ItemViewCreateArrayBinding((ConstraintLayout) rootView, bProceedToCreateArray,
          tvArrayAction, tvDoLater);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
