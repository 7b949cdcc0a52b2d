/*
 * Holds the loader ProgressBar and info text of the dialog_wiring_test_in_progress layout, rooted
 * at a LinearLayoutCompat. inflate builds the view tree and passes it to bind, which requires both
 * children and throws naming whichever is absent, ivLoader being checked first.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogWiringTestInProgressBinding implements ViewBinding {
  /**
   * Typed as the layout's root class so getRoot returns it without a cast at the call site.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ProgressBar ivLoader;

  @NonNull
  public final AppCompatTextView tvInfo;

  private DialogWiringTestInProgressBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ProgressBar ivLoader, @NonNull AppCompatTextView tvInfo) {
    this.rootView = rootView;
    this.ivLoader = ivLoader;
    this.tvInfo = tvInfo;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWiringTestInProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWiringTestInProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps the inflated root as the return value even with a parent, so the
    // LinearLayoutCompat cast in bind holds.
    View root = inflater.inflate(R.layout.dialog_wiring_test_in_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWiringTestInProgressBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Control leaves this block either by returning the holder or by a break to the throw; there
    // is no other exit.
    missingId: {
      id = R.id.ivLoader;
      ProgressBar ivLoader = ViewBindings.findChildViewById(rootView, id);
      if (ivLoader == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      AppCompatTextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      // Both lookups succeeded here, so every field of the new holder is non-null as its
      // annotations promise.
      return new DialogWiringTestInProgressBinding((LinearLayoutCompat) rootView, ivLoader, tvInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
