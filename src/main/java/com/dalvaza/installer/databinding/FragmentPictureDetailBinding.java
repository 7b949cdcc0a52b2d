/*
 * Exposes an AppCompatImageView, an included progress layout and an EnToolbar under a
 * ConstraintLayout root. inflate builds the fragment_picture_detail layout and passes it to bind.
 * bind checks three ids in order and either returns the binding or throws, naming the first absent
 * id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentPictureDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivImageDetail;

  /**
   * A nested binding for the included layout, so its inner views are reached through this field.
   */
  @NonNull
  public final ViewProgressBinding progressView;

  @NonNull
  public final EnToolbar tbPictureDetail;

  private FragmentPictureDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivImageDetail, @NonNull ViewProgressBinding progressView,
      @NonNull EnToolbar tbPictureDetail) {
    this.rootView = rootView;
    this.ivImageDetail = ivImageDetail;
    this.progressView = progressView;
    this.tbPictureDetail = tbPictureDetail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPictureDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_picture_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPictureDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // These ids are written with underscores (iv_image_detail, progress_view,
      // tb_picture_detail), while the fields use camel case. Layout ids and field names therefore
      // differ in spelling.
      id = R.id.iv_image_detail;
      AppCompatImageView ivImageDetail = ViewBindings.findChildViewById(rootView, id);
      if (ivImageDetail == null) {
        break missingId;
      }

      id = R.id.progress_view;
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      // The nested bind runs before the toolbar lookup. Anything it throws comes first, even when
      // tb_picture_detail is also absent.
      ViewProgressBinding binding_progressView = ViewProgressBinding.bind(progressView);

      id = R.id.tb_picture_detail;
      EnToolbar tbPictureDetail = ViewBindings.findChildViewById(rootView, id);
      if (tbPictureDetail == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root. Any other type throws ClassCastException, not
      // the missing-view error.
      return new FragmentPictureDetailBinding((ConstraintLayout) rootView, ivImageDetail,
          binding_progressView, tbPictureDetail);
    }
    // id still holds the failed lookup, and getResourceName turns it into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
