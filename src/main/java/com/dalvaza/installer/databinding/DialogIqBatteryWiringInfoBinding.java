/*
 * Connects the views of the dialog_iq_battery_wiring_info layout to typed fields: two images, a
 * play icon, four text views and an OK button, besides the ConstraintLayout root. inflate creates
 * the tree and hands the root to bind. bind searches for each view by ID in a fixed order and
 * builds the instance only when all eight are found. The fields are final, so a binding keeps
 * pointing at the same views for its whole life.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogIqBatteryWiringInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCaution;

  @NonNull
  public final AppCompatImageView ivGuide;

  @NonNull
  public final AppCompatImageView ivPlay;

  @NonNull
  public final AppCompatTextView tvGuideLink;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvMoreInstructions;

  @NonNull
  public final AppCompatButton tvOk;

  @NonNull
  public final AppCompatTextView tvVideoLink;

  private DialogIqBatteryWiringInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivCaution, @NonNull AppCompatImageView ivGuide,
      @NonNull AppCompatImageView ivPlay, @NonNull AppCompatTextView tvGuideLink,
      @NonNull AppCompatTextView tvMessage, @NonNull AppCompatTextView tvMoreInstructions,
      @NonNull AppCompatButton tvOk, @NonNull AppCompatTextView tvVideoLink) {
    this.rootView = rootView;
    this.ivCaution = ivCaution;
    this.ivGuide = ivGuide;
    this.ivPlay = ivPlay;
    this.tvGuideLink = tvGuideLink;
    this.tvMessage = tvMessage;
    this.tvMoreInstructions = tvMoreInstructions;
    this.tvOk = tvOk;
    this.tvVideoLink = tvVideoLink;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIqBatteryWiringInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the returned root is detached and has no parent-derived
    // layout parameters until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIqBatteryWiringInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, and the root is added to parent afterwards.
    // That step needs parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_iq_battery_wiring_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIqBatteryWiringInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block is a single exit for all eight lookups: any null jumps past the
    // constructor call to the throw, with id still holding the ID that failed.
    missingId: {
      id = R.id.iv_caution;
      ImageView ivCaution = ViewBindings.findChildViewById(rootView, id);
      if (ivCaution == null) {
        break missingId;
      }

      id = R.id.iv_guide;
      AppCompatImageView ivGuide = ViewBindings.findChildViewById(rootView, id);
      if (ivGuide == null) {
        break missingId;
      }

      id = R.id.iv_play;
      AppCompatImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.tv_guide_link;
      AppCompatTextView tvGuideLink = ViewBindings.findChildViewById(rootView, id);
      if (tvGuideLink == null) {
        break missingId;
      }

      id = R.id.tv_message;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_more_instructions;
      AppCompatTextView tvMoreInstructions = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreInstructions == null) {
        break missingId;
      }

      id = R.id.tv_ok;
      // The found view must really be an AppCompatButton; a view of another class under tv_ok
      // fails this assignment with ClassCastException.
      AppCompatButton tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      id = R.id.tv_video_link;
      AppCompatTextView tvVideoLink = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoLink == null) {
        break missingId;
      }

      return new DialogIqBatteryWiringInfoBinding((ConstraintLayout) rootView, ivCaution, ivGuide,
          ivPlay, tvGuideLink, tvMessage, tvMoreInstructions, tvOk, tvVideoLink);
    }
    // Only the first missing ID is reported. After that one is present, a later one in the order
    // may still be absent and fail on the next call.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
