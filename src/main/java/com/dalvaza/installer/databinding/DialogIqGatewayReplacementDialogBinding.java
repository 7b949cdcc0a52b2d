/*
 * Connects the views of the dialog_iq_gateway_replacement_dialog layout to typed fields: an OK
 * button and five text views under a ConstraintLayout root. Both inflate overloads end in bind,
 * which looks each view up by ID. It stops and throws at the first view that is absent, or else
 * returns a binding holding all six views plus the root.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogIqGatewayReplacementDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnOk;

  @NonNull
  public final AppCompatTextView tvEnvoyReplacement;

  @NonNull
  public final AppCompatTextView tvOne;

  @NonNull
  public final AppCompatTextView tvPointOne;

  @NonNull
  public final AppCompatTextView tvPointTwo;

  @NonNull
  public final AppCompatTextView tvTwo;

  private DialogIqGatewayReplacementDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnOk, @NonNull AppCompatTextView tvEnvoyReplacement,
      @NonNull AppCompatTextView tvOne, @NonNull AppCompatTextView tvPointOne,
      @NonNull AppCompatTextView tvPointTwo, @NonNull AppCompatTextView tvTwo) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.tvEnvoyReplacement = tvEnvoyReplacement;
    this.tvOne = tvOne;
    this.tvPointOne = tvPointOne;
    this.tvPointTwo = tvPointTwo;
    this.tvTwo = tvTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIqGatewayReplacementDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIqGatewayReplacementDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created detached even when attachToParent is true. It is added to parent in the
    // next step, which throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.dialog_iq_gateway_replacement_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIqGatewayReplacementDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order btn_ok, tv_envoy_replacement, tv_one, tv_point_one, tv_point_two,
    // tv_two. Each one first writes its ID to id so the throw below can name it.
    missingId: {
      id = R.id.btn_ok;
      AppCompatButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.tv_envoy_replacement;
      AppCompatTextView tvEnvoyReplacement = ViewBindings.findChildViewById(rootView, id);
      if (tvEnvoyReplacement == null) {
        break missingId;
      }

      id = R.id.tv_one;
      AppCompatTextView tvOne = ViewBindings.findChildViewById(rootView, id);
      if (tvOne == null) {
        break missingId;
      }

      id = R.id.tv_point_one;
      AppCompatTextView tvPointOne = ViewBindings.findChildViewById(rootView, id);
      if (tvPointOne == null) {
        break missingId;
      }

      id = R.id.tv_point_two;
      AppCompatTextView tvPointTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvPointTwo == null) {
        break missingId;
      }

      id = R.id.tv_two;
      AppCompatTextView tvTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvTwo == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout; any other root type throws
      // ClassCastException here even though all six children were found.
      return new DialogIqGatewayReplacementDialogBinding((ConstraintLayout) rootView, btnOk,
          tvEnvoyReplacement, tvOne, tvPointOne, tvPointTwo, tvTwo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
