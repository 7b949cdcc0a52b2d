/*
 * Binds the layout that shows a green tick mark, an image and a message text. bind finds the three
 * by ID under the root and returns them as one holder, throwing NullPointerException with the
 * resource name of the first absent ID.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutIqSystemControllerWithGeneratorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView greenTickMark;

  /**
   * Despite the tv prefix this field is an ImageView, looked up with the tvImage ID and cast to
   * that type.
   */
  @NonNull
  public final ImageView tvImage;

  @NonNull
  public final AppCompatTextView tvgreenMessage;

  private LayoutIqSystemControllerWithGeneratorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView greenTickMark, @NonNull ImageView tvImage,
      @NonNull AppCompatTextView tvgreenMessage) {
    this.rootView = rootView;
    this.greenTickMark = greenTickMark;
    this.tvImage = tvImage;
    this.tvgreenMessage = tvgreenMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutIqSystemControllerWithGeneratorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The layout ID is green_tick_mark in snake_case while the field is greenTickMark; a break
      // here leaves id set to R.id.green_tick_mark.
      id = R.id.green_tick_mark;
      ImageView greenTickMark = ViewBindings.findChildViewById(rootView, id);
      if (greenTickMark == null) {
        break missingId;
      }

      id = R.id.tvImage;
      ImageView tvImage = ViewBindings.findChildViewById(rootView, id);
      if (tvImage == null) {
        break missingId;
      }

      id = R.id.tvgreenMessage;
      AppCompatTextView tvgreenMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvgreenMessage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new LayoutIqSystemControllerWithGeneratorBinding((ConstraintLayout) rootView,
          greenTickMark, tvImage, tvgreenMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
