/*
 * Binds the small dialog_envoy_association layout: a root ConstraintLayout with one
 * AppCompatImageView and two AppCompatTextView children. Either inflate overload leads to bind,
 * which finds the three children by ID and builds the binding only when all of them exist.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogEnvoyAssociationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivTickImage;

  @NonNull
  public final AppCompatTextView tvDesc;

  @NonNull
  public final AppCompatTextView tvOkay;

  private DialogEnvoyAssociationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivTickImage, @NonNull AppCompatTextView tvDesc,
      @NonNull AppCompatTextView tvOkay) {
    this.rootView = rootView;
    this.ivTickImage = ivTickImage;
    this.tvDesc = tvDesc;
    this.tvOkay = tvOkay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEnvoyAssociationBinding inflate(@NonNull LayoutInflater inflater) {
    // This serves callers with no container: it passes a null parent and no attaching, so the
    // three-argument overload never reaches addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEnvoyAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's root rather than parent, which bind
    // needs. Attaching, when asked for, happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_envoy_association, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEnvoyAssociationBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    // The checks run in the order ivTickImage, tvDesc, tvOkay. If tvDesc and tvOkay are both
    // absent, only tvDesc is reported, because the break leaves id at the first failure.
    missingId: {
      id = R.id.ivTickImage;
      AppCompatImageView ivTickImage = ViewBindings.findChildViewById(rootView, id);
      if (ivTickImage == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      AppCompatTextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvOkay;
      AppCompatTextView tvOkay = ViewBindings.findChildViewById(rootView, id);
      if (tvOkay == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; otherwise this cast throws ClassCastException even
      // though every child was found.
      return new DialogEnvoyAssociationBinding((ConstraintLayout) rootView, ivTickImage, tvDesc,
          tvOkay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
