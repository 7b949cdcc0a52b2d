/*
 * Gives typed access to three text views of the dialog_integrator_gateway_information layout:
 * tvLearnMore, tvOkay and tvRep. Either inflate overload ends in bind, which checks the three ids
 * in that order and calls the private constructor only when all are present. A missing view stops
 * the checks and raises a NullPointerException whose message carries that view's resource name.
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

public final class DialogIntegratorGatewayInformationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvLearnMore;

  @NonNull
  public final AppCompatTextView tvOkay;

  @NonNull
  public final AppCompatTextView tvRep;

  private DialogIntegratorGatewayInformationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvLearnMore, @NonNull AppCompatTextView tvOkay,
      @NonNull AppCompatTextView tvRep) {
    this.rootView = rootView;
    this.tvLearnMore = tvLearnMore;
    this.tvOkay = tvOkay;
    this.tvRep = tvRep;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIntegratorGatewayInformationBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes no parent and false, so the layout is inflated detached and the addView branch is
    // skipped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIntegratorGatewayInformationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the result the layout's own root rather than the
    // parent. bind needs that, because it casts the view to ConstraintLayout.
    View root = inflater.inflate(R.layout.dialog_integrator_gateway_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIntegratorGatewayInformationBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.tvLearnMore;
      AppCompatTextView tvLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (tvLearnMore == null) {
        break missingId;
      }

      id = R.id.tvOkay;
      AppCompatTextView tvOkay = ViewBindings.findChildViewById(rootView, id);
      if (tvOkay == null) {
        break missingId;
      }

      id = R.id.tvRep;
      AppCompatTextView tvRep = ViewBindings.findChildViewById(rootView, id);
      if (tvRep == null) {
        break missingId;
      }

      // All three lookups succeeded, so every view passed here is non-null.
      return new DialogIntegratorGatewayInformationBinding((ConstraintLayout) rootView, tvLearnMore,
          tvOkay, tvRep);
    }
    // For example, with tvOkay absent the block breaks after the second check and the message ends
    // in id/tvOkay.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
