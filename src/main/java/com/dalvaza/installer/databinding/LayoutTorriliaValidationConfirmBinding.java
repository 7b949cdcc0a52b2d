/*
 * Binds a confirmation layout whose RelativeLayout root holds two included bullet items and an
 * image. Each bullet's child view is found by ID and at once wrapped by
 * ItemBlackBulletBinding.bind, so the holder exposes nested bindings instead of raw views. The
 * image view is kept as found. inflate builds the tree and feeds its root to bind.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutTorriliaValidationConfirmBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Nested binding built from the bullet_one child rather than the child view itself; its inner
   * views are reached through it.
   */
  @NonNull
  public final ItemBlackBulletBinding bulletOne;

  @NonNull
  public final ItemBlackBulletBinding bulletTwo;

  @NonNull
  public final AppCompatImageView imgTorrilia;

  private LayoutTorriliaValidationConfirmBinding(@NonNull RelativeLayout rootView,
      @NonNull ItemBlackBulletBinding bulletOne, @NonNull ItemBlackBulletBinding bulletTwo,
      @NonNull AppCompatImageView imgTorrilia) {
    this.rootView = rootView;
    this.bulletOne = bulletOne;
    this.bulletTwo = bulletTwo;
    this.imgTorrilia = imgTorrilia;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTorriliaValidationConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_torrilia_validation_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTorriliaValidationConfirmBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.bullet_one;
      View bulletOne = ViewBindings.findChildViewById(rootView, id);
      if (bulletOne == null) {
        break missingId;
      }
      // The nested bind runs as soon as the bullet is found and before the later lookups, so
      // anything it raises surfaces ahead of the img_torrilia check.
      ItemBlackBulletBinding binding_bulletOne = ItemBlackBulletBinding.bind(bulletOne);

      id = R.id.bullet_two;
      View bulletTwo = ViewBindings.findChildViewById(rootView, id);
      if (bulletTwo == null) {
        break missingId;
      }
      ItemBlackBulletBinding binding_bulletTwo = ItemBlackBulletBinding.bind(bulletTwo);

      id = R.id.img_torrilia;
      AppCompatImageView imgTorrilia = ViewBindings.findChildViewById(rootView, id);
      if (imgTorrilia == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws ClassCastException.
      return new LayoutTorriliaValidationConfirmBinding((RelativeLayout) rootView, binding_bulletOne,
          binding_bulletTwo, imgTorrilia);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
