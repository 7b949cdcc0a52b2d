/*
 * Connects the views of the dialog_iq_battery_validation_error layout to typed fields. Either
 * inflate overload builds the view tree and passes its root to bind. bind finds the caution image,
 * two text views and the retry button by ID, then stores them with the root. The private
 * constructor is reached only through bind, so every instance holds all five views or no instance
 * is created.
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

public final class DialogIqBatteryValidationErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCaution;

  @NonNull
  public final AppCompatTextView tvClose;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final AppCompatButton tvRetry;

  private DialogIqBatteryValidationErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivCaution, @NonNull AppCompatTextView tvClose,
      @NonNull AppCompatTextView tvMessage, @NonNull AppCompatButton tvRetry) {
    this.rootView = rootView;
    this.ivCaution = ivCaution;
    this.tvClose = tvClose;
    this.tvMessage = tvMessage;
    this.tvRetry = tvRetry;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIqBatteryValidationErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIqBatteryValidationErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, and parent only shapes the root's layout parameters.
    // Attaching is done by hand below, so attachToParent true with a null parent fails with
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_iq_battery_validation_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIqBatteryValidationErrorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each search, so a break leaves it on the first absent view in lookup order.
    // For example, if iv_caution and tv_close are found but tv_message is not, the error names
    // tv_message and tv_retry is never searched.
    missingId: {
      id = R.id.iv_caution;
      ImageView ivCaution = ViewBindings.findChildViewById(rootView, id);
      if (ivCaution == null) {
        break missingId;
      }

      id = R.id.tv_close;
      AppCompatTextView tvClose = ViewBindings.findChildViewById(rootView, id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.id.tv_message;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_retry;
      AppCompatButton tvRetry = ViewBindings.findChildViewById(rootView, id);
      if (tvRetry == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException.
      return new DialogIqBatteryValidationErrorBinding((ConstraintLayout) rootView, ivCaution,
          tvClose, tvMessage, tvRetry);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
