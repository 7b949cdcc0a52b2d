/*
 * Binds the camera_x_preview layout, a ConstraintLayout holding a close button, a capture button
 * and a CameraX PreviewView, to typed fields. The inflate overloads inflate the layout detached,
 * optionally add it to the given parent, and then call bind. bind resolves the three children in a
 * fixed order and fails on the first one that is absent. The returned object only holds references
 * and does nothing to start a camera.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class CameraXPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closePreviewButton;

  @NonNull
  public final ImageButton imageCaptureButton;

  @NonNull
  public final PreviewView viewFinder;

  private CameraXPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closePreviewButton, @NonNull ImageButton imageCaptureButton,
      @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.closePreviewButton = closePreviewButton;
    this.imageCaptureButton = imageCaptureButton;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraXPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraXPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is this layout's root, which bind then
    // casts.
    View root = inflater.inflate(R.layout.camera_x_preview, parent, false);
    // parent must be non-null whenever attachToParent is true, since it is dereferenced without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraXPreviewBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one not found is reported by its ID.
    int id;
    missingId: {
      id = R.id.close_preview_button;
      ImageView closePreviewButton = ViewBindings.findChildViewById(rootView, id);
      if (closePreviewButton == null) {
        break missingId;
      }

      // The capture button is looked up by this literal ID rather than an R.id field; if the
      // lookup fails, the message below reports whatever name the resources give this value.
      id = 2131297276;
      ImageButton imageCaptureButton = ViewBindings.findChildViewById(rootView, id);
      if (imageCaptureButton == null) {
        break missingId;
      }

      id = R.id.viewFinder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new CameraXPreviewBinding((ConstraintLayout) rootView, closePreviewButton,
          imageCaptureButton, viewFinder);
    }
    // The message uses the ID of the first lookup that returned null, because later assignments to
    // id are never reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
