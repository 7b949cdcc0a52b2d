/*
 * Gives typed access to the error image and five text views of the
 * dialog_gateway_connectivity_error layout. Callers can use the one-argument inflate, which
 * delegates with no parent and no attaching, or the three-argument form; both end in bind. bind
 * resolves each child by id in field order and either builds the binding or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogGatewayConnectivityErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivError;

  @NonNull
  public final AppCompatTextView tvEnsure;

  @NonNull
  public final AppCompatTextView tvMsg;

  @NonNull
  public final AppCompatTextView tvOkay;

  @NonNull
  public final AppCompatTextView tvPointOne;

  @NonNull
  public final AppCompatTextView tvPointTwo;

  private DialogGatewayConnectivityErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivError, @NonNull AppCompatTextView tvEnsure,
      @NonNull AppCompatTextView tvMsg, @NonNull AppCompatTextView tvOkay,
      @NonNull AppCompatTextView tvPointOne, @NonNull AppCompatTextView tvPointTwo) {
    this.rootView = rootView;
    this.ivError = ivError;
    this.tvEnsure = tvEnsure;
    this.tvMsg = tvMsg;
    this.tvOkay = tvOkay;
    this.tvPointOne = tvPointOne;
    this.tvPointTwo = tvPointTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGatewayConnectivityErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout parameters from a parent and no
    // attaching is attempted, so this overload never reaches addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGatewayConnectivityErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that attaching, when requested, happens only through the
    // explicit addView below.
    View root = inflater.inflate(R.layout.dialog_gateway_connectivity_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGatewayConnectivityErrorBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // Ids here mix camelCase names such as ivError and tvMsg with snake_case ones such as
      // tv_ensure, and each must be the id the layout actually uses for that view.
      id = R.id.ivError;
      ImageView ivError = ViewBindings.findChildViewById(rootView, id);
      if (ivError == null) {
        break missingId;
      }

      id = R.id.tv_ensure;
      AppCompatTextView tvEnsure = ViewBindings.findChildViewById(rootView, id);
      if (tvEnsure == null) {
        break missingId;
      }

      id = R.id.tvMsg;
      AppCompatTextView tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      id = R.id.tvOkay;
      AppCompatTextView tvOkay = ViewBindings.findChildViewById(rootView, id);
      if (tvOkay == null) {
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

      // All six children were found; the root must be a ConstraintLayout for the cast to succeed.
      return new DialogGatewayConnectivityErrorBinding((ConstraintLayout) rootView, ivError,
          tvEnsure, tvMsg, tvOkay, tvPointOne, tvPointTwo);
    }
    // Example: if tvOkay is absent, id was last set to R.id.tvOkay, so the exception names that id
    // and the two point views are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
