/*
 * Wraps the root ConstraintLayout of the dialog_der_configuration_info layout together with nine
 * required AppCompatTextView children, each found once by ID so callers reach them through fields.
 * Callers either go through inflate, which inflates the layout and hands the root to bind, or call
 * bind on a root they already have. bind is the only caller of the private constructor, so every
 * instance holds non-null references. The object keeps no other state and changes nothing after
 * construction.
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

public final class DialogDerConfigurationInfoBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, as ViewBinding requires; it is the same view that
   * bind received, narrowed to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvBreakerSize;

  @NonNull
  public final AppCompatTextView tvMessageOne;

  @NonNull
  public final AppCompatTextView tvMessageThree;

  @NonNull
  public final AppCompatTextView tvMessageTwo;

  @NonNull
  public final AppCompatTextView tvNumberOne;

  @NonNull
  public final AppCompatTextView tvNumberThree;

  @NonNull
  public final AppCompatTextView tvNumberTwo;

  @NonNull
  public final AppCompatTextView tvOk;

  @NonNull
  public final AppCompatTextView tvRecommendation;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so none of the arguments is
   * null when it runs.
   */
  private DialogDerConfigurationInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvBreakerSize, @NonNull AppCompatTextView tvMessageOne,
      @NonNull AppCompatTextView tvMessageThree, @NonNull AppCompatTextView tvMessageTwo,
      @NonNull AppCompatTextView tvNumberOne, @NonNull AppCompatTextView tvNumberThree,
      @NonNull AppCompatTextView tvNumberTwo, @NonNull AppCompatTextView tvOk,
      @NonNull AppCompatTextView tvRecommendation) {
    this.rootView = rootView;
    this.tvBreakerSize = tvBreakerSize;
    this.tvMessageOne = tvMessageOne;
    this.tvMessageThree = tvMessageThree;
    this.tvMessageTwo = tvMessageTwo;
    this.tvNumberOne = tvNumberOne;
    this.tvNumberThree = tvNumberThree;
    this.tvNumberTwo = tvNumberTwo;
    this.tvOk = tvOk;
    this.tvRecommendation = tvRecommendation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDerConfigurationInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to take layout parameters from, so the root
    // gets none from one and stays detached until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDerConfigurationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so that the inflater returns the layout's own root; with
    // true it would return parent, and bind would then search and cast parent instead. Attaching
    // happens next through addView, so a true flag with a null parent throws NullPointerException
    // there.
    View root = inflater.inflate(R.layout.dialog_der_configuration_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDerConfigurationInfoBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.tvBreakerSize;
      AppCompatTextView tvBreakerSize = ViewBindings.findChildViewById(rootView, id);
      if (tvBreakerSize == null) {
        break missingId;
      }

      id = R.id.tvMessageOne;
      AppCompatTextView tvMessageOne = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageOne == null) {
        break missingId;
      }

      id = R.id.tvMessageThree;
      AppCompatTextView tvMessageThree = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageThree == null) {
        break missingId;
      }

      id = R.id.tvMessageTwo;
      AppCompatTextView tvMessageTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageTwo == null) {
        break missingId;
      }

      id = R.id.tvNumberOne;
      AppCompatTextView tvNumberOne = ViewBindings.findChildViewById(rootView, id);
      if (tvNumberOne == null) {
        break missingId;
      }

      id = R.id.tvNumberThree;
      AppCompatTextView tvNumberThree = ViewBindings.findChildViewById(rootView, id);
      if (tvNumberThree == null) {
        break missingId;
      }

      id = R.id.tvNumberTwo;
      AppCompatTextView tvNumberTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvNumberTwo == null) {
        break missingId;
      }

      id = R.id.tvOk;
      AppCompatTextView tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      id = R.id.tvRecommendation;
      AppCompatTextView tvRecommendation = ViewBindings.findChildViewById(rootView, id);
      if (tvRecommendation == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ConstraintLayout; any other root type
      // fails here with ClassCastException, even though every child was found.
      return new DialogDerConfigurationInfoBinding((ConstraintLayout) rootView, tvBreakerSize,
          tvMessageOne, tvMessageThree, tvMessageTwo, tvNumberOne, tvNumberThree, tvNumberTwo,
          tvOk, tvRecommendation);
    }
    // This is reached only through a break, so id still holds the ID whose lookup returned null.
    // For example, if both tvMessageTwo and tvNumberOne were absent, the checks stop at
    // tvMessageTwo because it is tried first, and only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
