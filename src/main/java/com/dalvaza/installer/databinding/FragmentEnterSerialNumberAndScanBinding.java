/*
 * Gives a fragment typed, non-null references to the views of the serial-number entry and scan
 * layout, so it does not need repeated ID lookups. inflate builds the view tree from that layout
 * and hands its root to bind. bind locates every required child, wraps the included
 * camera-and-torch layout in its own binding, and then either returns a fully populated instance
 * or throws, naming the first view it could not find. Every reference is final and set once by the
 * private constructor, so an instance exists only when all required views were found.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.SerialNumberEditText;

public final class FragmentEnterSerialNumberAndScanBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts the view passed to it to ConstraintLayout, so the
   * layout's top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bottomArrow;

  @NonNull
  public final Button btConfirm;

  @NonNull
  public final FrameLayout cameraPreview;

  @NonNull
  public final SerialNumberEditText etSerialNumber;

  /**
   * This field holds the binding of the included camera-and-torch layout, not a View; its root is
   * the view carrying the layout_camera ID, and the views inside that include are reached through
   * its own fields.
   */
  @NonNull
  public final LayoutCameraAndTorchBinding layoutCamera;

  @NonNull
  public final ConstraintLayout serialnumberContainer;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout toolTip;

  @NonNull
  public final TextView tvRecommendedForTargetedScanning;

  /**
   * Private, so instances come only from bind, which passes non-null values found by the lookups.
   */
  private FragmentEnterSerialNumberAndScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bottomArrow, @NonNull Button btConfirm,
      @NonNull FrameLayout cameraPreview, @NonNull SerialNumberEditText etSerialNumber,
      @NonNull LayoutCameraAndTorchBinding layoutCamera,
      @NonNull ConstraintLayout serialnumberContainer, @NonNull TextView textView,
      @NonNull TextView title, @NonNull ConstraintLayout toolTip,
      @NonNull TextView tvRecommendedForTargetedScanning) {
    this.rootView = rootView;
    this.bottomArrow = bottomArrow;
    this.btConfirm = btConfirm;
    this.cameraPreview = cameraPreview;
    this.etSerialNumber = etSerialNumber;
    this.layoutCamera = layoutCamera;
    this.serialnumberContainer = serialnumberContainer;
    this.textView = textView;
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
  public static FragmentEnterSerialNumberAndScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root rather than the parent, which
    // is what bind needs; passing parent still lets the inflater build layout params suited to it.
    View root = inflater.inflate(R.layout.fragment_enter_serial_number_and_scan, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnterSerialNumberAndScanBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    // A break leaves this labeled block, skips the return and reaches the error path with id still
    // set to the ID that just failed; for example, if only btConfirm is absent, bottomArrow
    // passes, then id is R.id.btConfirm when the break runs.
    missingId: {
      id = R.id.bottomArrow;
      ImageView bottomArrow = ViewBindings.findChildViewById(rootView, id);
      if (bottomArrow == null) {
        break missingId;
      }

      id = R.id.btConfirm;
      Button btConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btConfirm == null) {
        break missingId;
      }

      id = R.id.cameraPreview;
      FrameLayout cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.etSerialNumber;
      SerialNumberEditText etSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (etSerialNumber == null) {
        break missingId;
      }

      id = R.id.layout_camera;
      // The include is first found as a plain View by its own ID and then bound; the nested bind
      // runs the same required-view checks inside that subtree and throws its own exception if one
      // of its children is missing.
      View layoutCamera = ViewBindings.findChildViewById(rootView, id);
      if (layoutCamera == null) {
        break missingId;
      }
      LayoutCameraAndTorchBinding binding_layoutCamera = LayoutCameraAndTorchBinding.bind(layoutCamera);

      id = R.id.serialnumber_container;
      ConstraintLayout serialnumberContainer = ViewBindings.findChildViewById(rootView, id);
      if (serialnumberContainer == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolTip;
      ConstraintLayout toolTip = ViewBindings.findChildViewById(rootView, id);
      if (toolTip == null) {
        break missingId;
      }

      id = R.id.tvRecommendedForTargetedScanning;
      TextView tvRecommendedForTargetedScanning = ViewBindings.findChildViewById(rootView, id);
      if (tvRecommendedForTargetedScanning == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed, so a root of the wrong type shows up as a
      // ClassCastException, not as the missing-view error.
      return new FragmentEnterSerialNumberAndScanBinding((ConstraintLayout) rootView, bottomArrow,
          btConfirm, cameraPreview, etSerialNumber, binding_layoutCamera, serialnumberContainer,
          textView, title, toolTip, tvRecommendedForTargetedScanning);
    }
    // getResourceName turns the numeric ID into its package:id/entry name, so the message names
    // the view, ending in id/title for example, instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
