package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

/**
 * Binding for a title, subtitle and action button row. llZalleRio refers to the same object as
 * rootView.
 */
public final class LayoutTitleSubtitleButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnAction1;

  @NonNull
  public final AppCompatImageView ivError;

  @NonNull
  public final ConstraintLayout llZalleRio;

  @NonNull
  public final AppCompatTextView tvSubtitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  private LayoutTitleSubtitleButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnAction1, @NonNull AppCompatImageView ivError,
      @NonNull ConstraintLayout llZalleRio, @NonNull AppCompatTextView tvSubtitle,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.btnAction1 = btnAction1;
    this.ivError = ivError;
    this.llZalleRio = llZalleRio;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTitleSubtitleButtonBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_action_1;
      AppCompatButton btnAction1 = ViewBindings.findChildViewById(rootView, id);
      if (btnAction1 == null) {
        break missingId;
      }

      // An id missing from the resource table makes getResourceName throw
      // Resources.NotFoundException. That exception would replace the usual NullPointerException.
      id = 2131297479;
      AppCompatImageView ivError = ViewBindings.findChildViewById(rootView, id);
      if (ivError == null) {
        break missingId;
      }

      // The root view itself is the grid profile container.
      ConstraintLayout llZalleRio = (ConstraintLayout) rootView;

      id = 2131299892;
      AppCompatTextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = 2131299893;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView is passed twice, as root and as llZalleRio, so both getters return the same
      // ConstraintLayout.
      return new LayoutTitleSubtitleButtonBinding((ConstraintLayout) rootView, btnAction1, ivError,
          llZalleRio, tvSubtitle, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
