/*
 * Wraps an inflated view tree whose root is a RelativeLayout and exposes ten of its children as
 * typed final fields, one of them as a nested LayoutCameraAndTorchBinding. The static bind method
 * is the only way to build an instance: it looks each child up by resource id in a fixed order,
 * stops at the first one that is absent, and reports that id by name in a NullPointerException.
 * After bind returns, every field is set for good, and getRoot hands back the same root object
 * that was passed in.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ScanViewBinding implements ViewBinding {
  /**
   * Stored as the RelativeLayout cast from bind's argument; getRoot returns this exact object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView bottomArrow;

  @NonNull
  public final FrameLayout cameraPreview;

  /**
   * Holds the nested binding built over the included view with id layout_camera rather than that
   * view itself, so that layout's children are reached through this object's own fields.
   */
  @NonNull
  public final LayoutCameraAndTorchBinding layoutCamera;

  @NonNull
  public final RelativeLayout scanActonLayout;

  @NonNull
  public final Switch switchAutoScan;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout toolTip;

  @NonNull
  public final TextView tvCancelScan;

  @NonNull
  public final TextView tvRecommendedForTargetedScanning;

  @NonNull
  public final TextView tvScannedCount;

  /**
   * Private, so bind is the only caller, and it passes only views it has already checked are
   * non-null.
   */
  private ScanViewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView bottomArrow,
      @NonNull FrameLayout cameraPreview, @NonNull LayoutCameraAndTorchBinding layoutCamera,
      @NonNull RelativeLayout scanActonLayout, @NonNull Switch switchAutoScan,
      @NonNull TextView title, @NonNull ConstraintLayout toolTip, @NonNull TextView tvCancelScan,
      @NonNull TextView tvRecommendedForTargetedScanning, @NonNull TextView tvScannedCount) {
    this.rootView = rootView;
    this.bottomArrow = bottomArrow;
    this.cameraPreview = cameraPreview;
    this.layoutCamera = layoutCamera;
    this.scanActonLayout = scanActonLayout;
    this.switchAutoScan = switchAutoScan;
    this.title = title;
    this.toolTip = toolTip;
    this.tvCancelScan = tvCancelScan;
    this.tvRecommendedForTargetedScanning = tvRecommendedForTargetedScanning;
    this.tvScannedCount = tvScannedCount;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup sets id before searching, and a null result breaks out of the labeled block,
   * skipping the return and falling through to the error path with id still naming the view that
   * failed. With both tool_tip and tv_cancel_scan absent, for example, tool_tip is reported
   * because it is searched first.
   */
  @NonNull
  public static ScanViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.bottom_arrow;
      ImageView bottomArrow = ViewBindings.findChildViewById(rootView, id);
      if (bottomArrow == null) {
        break missingId;
      }

      id = R.id.camera_preview;
      FrameLayout cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.layout_camera;
      View layoutCamera = ViewBindings.findChildViewById(rootView, id);
      if (layoutCamera == null) {
        break missingId;
      }
      // Binding the nested layout here means a view missing inside it fails in its own bind before
      // any later top-level view, such as scan_acton_layout, is checked.
      LayoutCameraAndTorchBinding binding_layoutCamera = LayoutCameraAndTorchBinding.bind(layoutCamera);

      id = R.id.scan_acton_layout;
      RelativeLayout scanActonLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanActonLayout == null) {
        break missingId;
      }

      id = R.id.switch_auto_scan;
      Switch switchAutoScan = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoScan == null) {
        break missingId;
      }

      // Unlike the other lookups in this method, the title id is taken from androidx.media.R
      // rather than the app's own R class.
      id = androidx.media.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tool_tip;
      ConstraintLayout toolTip = ViewBindings.findChildViewById(rootView, id);
      if (toolTip == null) {
        break missingId;
      }

      id = R.id.tv_cancel_scan;
      TextView tvCancelScan = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelScan == null) {
        break missingId;
      }

      id = R.id.tv_recommended_for_targeted_scanning;
      TextView tvRecommendedForTargetedScanning = ViewBindings.findChildViewById(rootView, id);
      if (tvRecommendedForTargetedScanning == null) {
        break missingId;
      }

      id = R.id.tv_scanned_count;
      TextView tvScannedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvScannedCount == null) {
        break missingId;
      }

      // The root is cast, not checked, so a root that is not a RelativeLayout throws
      // ClassCastException here even after every lookup has succeeded.
      return new ScanViewBinding((RelativeLayout) rootView, bottomArrow, cameraPreview,
          binding_layoutCamera, scanActonLayout, switchAutoScan, title, toolTip, tvCancelScan,
          tvRecommendedForTargetedScanning, tvScannedCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message appends the resource name in package:type/entry form, ending in id/bottom_arrow
    // when the first lookup fails, so the failing view can be found in its layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
