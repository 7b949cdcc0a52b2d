/*
 * Binds the views of the full-screen image alert layout. Its root is a RotateLayout holding a
 * close button, a zoom button, a title, a portrait container and two SubsamplingScaleImageView
 * instances, one for portrait and one for landscape. inflate creates the view tree and hands it to
 * bind. bind resolves each child by id in declaration order and either returns a binding or throws
 * a NullPointerException carrying the resource name of the first id not found. The root is stored
 * twice, as rootView and as layout.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dalvaza.installer.R;
import com.github.rongi.rotate_layout.layout.RotateLayout;

public final class LayoutFullScreenImageAlertBinding implements ViewBinding {
  @NonNull
  private final RotateLayout rootView;

  @NonNull
  public final AppCompatButton btnClose;

  @NonNull
  public final AppCompatImageView btnZoomIn;

  @NonNull
  public final SubsamplingScaleImageView imageDiagramLandscape;

  @NonNull
  public final SubsamplingScaleImageView imageDiagramPortrait;

  /**
   * Same object as rootView and getRoot; bind never searches for it by id.
   */
  @NonNull
  public final RotateLayout layout;

  @NonNull
  public final ConstraintLayout layoutPortrait;

  @NonNull
  public final AppCompatTextView titleView;

  private LayoutFullScreenImageAlertBinding(@NonNull RotateLayout rootView,
      @NonNull AppCompatButton btnClose, @NonNull AppCompatImageView btnZoomIn,
      @NonNull SubsamplingScaleImageView imageDiagramLandscape,
      @NonNull SubsamplingScaleImageView imageDiagramPortrait, @NonNull RotateLayout layout,
      @NonNull ConstraintLayout layoutPortrait, @NonNull AppCompatTextView titleView) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnZoomIn = btnZoomIn;
    this.imageDiagramLandscape = imageDiagramLandscape;
    this.imageDiagramPortrait = imageDiagramPortrait;
    this.layout = layout;
    this.layoutPortrait = layoutPortrait;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public RotateLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching so the returned view is the layout's own root rather than the
   * parent, then attaches it manually when asked. Passing attachToParent true with a null parent
   * fails at addView with a NullPointerException.
   */
  @NonNull
  public static LayoutFullScreenImageAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_full_screen_image_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFullScreenImageAlertBinding bind(@NonNull View rootView) {
    // Tracks the id of the lookup in progress; when a lookup returns null, the break leaves it
    // pointing at that id for the error message.
    int id;
    missingId: {
      id = R.id.btnClose;
      AppCompatButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnZoomIn;
      AppCompatImageView btnZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (btnZoomIn == null) {
        break missingId;
      }

      id = R.id.imageDiagramLandscape;
      SubsamplingScaleImageView imageDiagramLandscape = ViewBindings.findChildViewById(rootView, id);
      if (imageDiagramLandscape == null) {
        break missingId;
      }

      id = R.id.imageDiagramPortrait;
      SubsamplingScaleImageView imageDiagramPortrait = ViewBindings.findChildViewById(rootView, id);
      if (imageDiagramPortrait == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a RotateLayout raises
      // ClassCastException here instead of the missing-view exception below.
      RotateLayout layout = (RotateLayout) rootView;

      id = R.id.layoutPortrait;
      ConstraintLayout layoutPortrait = ViewBindings.findChildViewById(rootView, id);
      if (layoutPortrait == null) {
        break missingId;
      }

      id = R.id.titleView;
      AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new LayoutFullScreenImageAlertBinding((RotateLayout) rootView, btnClose, btnZoomIn,
          imageDiagramLandscape, imageDiagramPortrait, layout, layoutPortrait, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
