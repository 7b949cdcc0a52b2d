/*
 * Gives typed access to the caution image, one AppCompatButton and five text views of the
 * dialog_geo_check_error layout. Both inflate overloads funnel into bind; the one-argument form
 * passes no parent and no attaching. bind looks up the seven children in field order and builds
 * the binding only when every one is present. The first missing id ends the search with a
 * NullPointerException naming it.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogGeoCheckErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCaution;

  @NonNull
  public final AppCompatButton tvContinue;

  @NonNull
  public final AppCompatTextView tvLink;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvOkay;

  @NonNull
  public final AppCompatTextView tvSKU;

  @NonNull
  public final AppCompatTextView tvSerialNumber;

  private DialogGeoCheckErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivCaution, @NonNull AppCompatButton tvContinue,
      @NonNull AppCompatTextView tvLink, @NonNull AppCompatTextView tvMessage,
      @NonNull AppCompatTextView tvOkay, @NonNull AppCompatTextView tvSKU,
      @NonNull AppCompatTextView tvSerialNumber) {
    this.rootView = rootView;
    this.ivCaution = ivCaution;
    this.tvContinue = tvContinue;
    this.tvLink = tvLink;
    this.tvMessage = tvMessage;
    this.tvOkay = tvOkay;
    this.tvSKU = tvSKU;
    this.tvSerialNumber = tvSerialNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGeoCheckErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so addView is never reached from this overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGeoCheckErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_geo_check_error, parent, false);
    // A true attachToParent needs a non-null parent; with null, addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGeoCheckErrorBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.iv_caution;
      ImageView ivCaution = ViewBindings.findChildViewById(rootView, id);
      if (ivCaution == null) {
        break missingId;
      }

      id = R.id.tv_continue;
      // tvContinue is typed as AppCompatButton, so the view under tv_continue must be an
      // AppCompatButton or this assignment throws a ClassCastException.
      AppCompatButton tvContinue = ViewBindings.findChildViewById(rootView, id);
      if (tvContinue == null) {
        break missingId;
      }

      id = R.id.tv_link;
      AppCompatTextView tvLink = ViewBindings.findChildViewById(rootView, id);
      if (tvLink == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvOkay;
      AppCompatTextView tvOkay = ViewBindings.findChildViewById(rootView, id);
      if (tvOkay == null) {
        break missingId;
      }

      id = R.id.tvSKU;
      AppCompatTextView tvSKU = ViewBindings.findChildViewById(rootView, id);
      if (tvSKU == null) {
        break missingId;
      }

      id = R.id.tv_serial_number;
      AppCompatTextView tvSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNumber == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the cast requires a ConstraintLayout root.
      return new DialogGeoCheckErrorBinding((ConstraintLayout) rootView, ivCaution, tvContinue,
          tvLink, tvMessage, tvOkay, tvSKU, tvSerialNumber);
    }
    // The id left over from the failing step becomes the message. For example, a missing
    // tv_serial_number, the last check, is reported only when the six views before it were all
    // present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
