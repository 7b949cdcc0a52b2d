/*
 * Binds the fragment_serial_number_scan layout, whose camera area is an included layout wrapped in
 * its own LayoutCameraAndTorchBinding. inflate creates the tree, optionally attaches it and passes
 * it to bind. bind looks up each child in order, builds the nested binding as soon as its view is
 * found, and throws on the first absent id. Two R classes are in play, the app's and the imported
 * androidx.media one, so each id's class decides which resource table it comes from.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentSerialNumberScanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bottomArrow;

  @NonNull
  public final FrameLayout cameraPreview;

  /**
   * A nested binding rather than a View; its root is the view found under layout_camera.
   */
  @NonNull
  public final LayoutCameraAndTorchBinding layoutCamera;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout toolTip;

  @NonNull
  public final TextView tvRecommendedForTargetedScanning;

  private FragmentSerialNumberScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bottomArrow, @NonNull FrameLayout cameraPreview,
      @NonNull LayoutCameraAndTorchBinding layoutCamera, @NonNull TextView title,
      @NonNull ConstraintLayout toolTip, @NonNull TextView tvRecommendedForTargetedScanning) {
    this.rootView = rootView;
    this.bottomArrow = bottomArrow;
    this.cameraPreview = cameraPreview;
    this.layoutCamera = layoutCamera;
    this.title = title;
    this.toolTip = toolTip;
    this.tvRecommendedForTargetedScanning = tvRecommendedForTargetedScanning;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSerialNumberScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The app's R is written out in full because the short name R refers to the imported
    // androidx.media class.
    View root = inflater.inflate(com.dalvaza.installer.R.layout.fragment_serial_number_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSerialNumberScanBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in `id`.
    int id;
    missingId: {
      id = com.dalvaza.installer.R.id.bottomArrow;
      ImageView bottomArrow = ViewBindings.findChildViewById(rootView, id);
      if (bottomArrow == null) {
        break missingId;
      }

      id = com.dalvaza.installer.R.id.camera_preview;
      FrameLayout cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = com.dalvaza.installer.R.id.layout_camera;
      // Fetched as a plain View because only the nested bind below needs its concrete type.
      View layoutCamera = ViewBindings.findChildViewById(rootView, id);
      if (layoutCamera == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so any exception from the nested bind propagates at
      // once and title, toolTip and the text view are never checked.
      LayoutCameraAndTorchBinding binding_layoutCamera = LayoutCameraAndTorchBinding.bind(layoutCamera);

      // Here R is the imported androidx.media class, so this lookup uses that library's title id
      // rather than the app's.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = com.dalvaza.installer.R.id.toolTip;
      ConstraintLayout toolTip = ViewBindings.findChildViewById(rootView, id);
      if (toolTip == null) {
        break missingId;
      }

      id = com.dalvaza.installer.R.id.tvRecommendedForTargetedScanning;
      TextView tvRecommendedForTargetedScanning = ViewBindings.findChildViewById(rootView, id);
      if (tvRecommendedForTargetedScanning == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup has succeeded, so a root that is not a
      // ConstraintLayout is detected last.
      return new FragmentSerialNumberScanBinding((ConstraintLayout) rootView, bottomArrow,
          cameraPreview, binding_layoutCamera, title, toolTip, tvRecommendedForTargetedScanning);
    }
    // Reports the id that was being looked up when the block broke out, turned into its full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
