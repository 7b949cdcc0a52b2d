/*
 * Keeps typed references to three image buttons found under a ConstraintLayout root. bind looks
 * each one up by id, stops at the first that cannot be found, and otherwise returns a holder whose
 * getRoot gives back the passed root.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutCameraAndTorchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton imgBtnScanner;

  @NonNull
  public final AppCompatImageButton imgBtnSwitchCamera;

  @NonNull
  public final AppCompatImageButton imgBtnTorch;

  private LayoutCameraAndTorchBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton imgBtnScanner,
      @NonNull AppCompatImageButton imgBtnSwitchCamera,
      @NonNull AppCompatImageButton imgBtnTorch) {
    this.rootView = rootView;
    this.imgBtnScanner = imgBtnScanner;
    this.imgBtnSwitchCamera = imgBtnSwitchCamera;
    this.imgBtnTorch = imgBtnTorch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The caller must pass a view that is already inflated and whose subtree contains all three
   * buttons. Each lookup searches below the root, not the root itself.
   */
  @NonNull
  public static LayoutCameraAndTorchBinding bind(@NonNull View rootView) {
    // Updated before each search, so after an early exit it holds the id of the button that was
    // not found. If imgBtnTorch were missing, the message would name imgBtnTorch.
    int id;
    missingId: {
      id = R.id.imgBtnScanner;
      AppCompatImageButton imgBtnScanner = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnScanner == null) {
        break missingId;
      }

      id = R.id.imgBtnSwitchCamera;
      AppCompatImageButton imgBtnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnSwitchCamera == null) {
        break missingId;
      }

      id = R.id.imgBtnTorch;
      AppCompatImageButton imgBtnTorch = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnTorch == null) {
        break missingId;
      }

      // Requires the root to be a ConstraintLayout, otherwise the cast throws a ClassCastException
      // after all three lookups have succeeded.
      return new LayoutCameraAndTorchBinding((ConstraintLayout) rootView, imgBtnScanner,
          imgBtnSwitchCamera, imgBtnTorch);
    }
    // Looked up only on the failure path, so a successful bind never touches the resource table.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
