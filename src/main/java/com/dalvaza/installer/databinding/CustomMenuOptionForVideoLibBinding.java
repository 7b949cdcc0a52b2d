/*
 * Wraps an already inflated menu option view, a ConstraintLayout with a title text and an icon
 * image, in typed fields. Only bind is provided, so inflation happens elsewhere. bind looks up
 * both children once and throws on the first one that is missing.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class CustomMenuOptionForVideoLibBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView helpTitle;

  @NonNull
  public final ImageView videoIconIv;

  private CustomMenuOptionForVideoLibBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView helpTitle, @NonNull ImageView videoIconIv) {
    this.rootView = rootView;
    this.helpTitle = helpTitle;
    this.videoIconIv = videoIconIv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomMenuOptionForVideoLibBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one not found is reported by its ID.
    int id;
    missingId: {
      id = R.id.helpTitle;
      TextView helpTitle = ViewBindings.findChildViewById(rootView, id);
      if (helpTitle == null) {
        break missingId;
      }

      id = R.id.video_icon_iv;
      ImageView videoIconIv = ViewBindings.findChildViewById(rootView, id);
      if (videoIconIv == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout; any other type fails this cast with
      // ClassCastException.
      return new CustomMenuOptionForVideoLibBinding((ConstraintLayout) rootView, helpTitle,
          videoIconIv);
    }
    // Converts the failing numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
