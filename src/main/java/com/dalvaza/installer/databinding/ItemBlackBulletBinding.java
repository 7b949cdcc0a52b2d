/*
 * Binds a bullet row: a ConstraintLayout root with an AppCompatImageView for the bullet and an
 * AppCompatTextView for its text. bind finds both children and builds the binding with them;
 * otherwise it throws, naming the first one missing.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ItemBlackBulletBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivBullet;

  @NonNull
  public final AppCompatTextView tvBulletText;

  private ItemBlackBulletBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivBullet, @NonNull AppCompatTextView tvBulletText) {
    this.rootView = rootView;
    this.ivBullet = ivBullet;
    this.tvBulletText = tvBulletText;
  }

  /**
   * Returns the root given to bind, which holds both bound views as its descendants.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBlackBulletBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // The image is checked first, so when both views are absent the error names iv_bullet and not
    // tv_bullet_text.
    missingId: {
      id = R.id.iv_bullet;
      AppCompatImageView ivBullet = ViewBindings.findChildViewById(rootView, id);
      if (ivBullet == null) {
        break missingId;
      }

      id = R.id.tv_bullet_text;
      AppCompatTextView tvBulletText = ViewBindings.findChildViewById(rootView, id);
      if (tvBulletText == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; any other view type fails this cast with
      // ClassCastException.
      return new ItemBlackBulletBinding((ConstraintLayout) rootView, ivBullet, tvBulletText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
