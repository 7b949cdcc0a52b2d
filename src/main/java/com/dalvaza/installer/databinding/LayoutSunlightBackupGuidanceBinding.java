/*
 * Holds typed references to the eight required child views of the layout_sunlight_backup_guidance
 * layout, whose root must be a ConstraintLayout. inflate builds the view tree from that layout and
 * hands it to bind, and bind can also be called on a tree that already exists. bind looks up each
 * child by id in a fixed order and builds the binding only when every lookup succeeds; otherwise
 * it throws a NullPointerException naming the first missing id. All fields are final and set once
 * in the private constructor, which only bind calls.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutSunlightBackupGuidanceBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; bind gets it by casting the view it was given,
   * not by an id lookup.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView btOk;

  @NonNull
  public final AppCompatImageView ivPlay;

  @NonNull
  public final NestedScrollView llBackupDetails;

  @NonNull
  public final RecyclerView rvUserGuide;

  @NonNull
  public final AppCompatTextView tvLearnMore;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvTitleNote;

  @NonNull
  public final AppCompatTextView tvVideoLink;

  private LayoutSunlightBackupGuidanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView btOk, @NonNull AppCompatImageView ivPlay,
      @NonNull NestedScrollView llBackupDetails, @NonNull RecyclerView rvUserGuide,
      @NonNull AppCompatTextView tvLearnMore, @NonNull AppCompatTextView tvTitle,
      @NonNull AppCompatTextView tvTitleNote, @NonNull AppCompatTextView tvVideoLink) {
    this.rootView = rootView;
    this.btOk = btOk;
    this.ivPlay = ivPlay;
    this.llBackupDetails = llBackupDetails;
    this.rvUserGuide = rvUserGuide;
    this.tvLearnMore = tvLearnMore;
    this.tvTitle = tvTitle;
    this.tvTitleNote = tvTitleNote;
    this.tvVideoLink = tvVideoLink;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with the parent but with attachToRoot false, so the parent can supply layout params
   * without the view being added yet. The root is then added by hand only when attachToParent is
   * true, and in that case parent must not be null because addView is called on it. A layout
   * lacking a required id throws from bind here too.
   */
  @NonNull
  public static LayoutSunlightBackupGuidanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_sunlight_backup_guidance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSunlightBackupGuidanceBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is set before each lookup, so after a break it still names the view that was not found.
    // Example: if tv_title and tv_video_link were both absent, tv_title is checked first and the
    // message names it.
    missingId: {
      id = R.id.bt_ok;
      AppCompatTextView btOk = ViewBindings.findChildViewById(rootView, id);
      if (btOk == null) {
        break missingId;
      }

      id = R.id.iv_play;
      AppCompatImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.ll_backup_details;
      NestedScrollView llBackupDetails = ViewBindings.findChildViewById(rootView, id);
      if (llBackupDetails == null) {
        break missingId;
      }

      id = R.id.rv_user_guide;
      RecyclerView rvUserGuide = ViewBindings.findChildViewById(rootView, id);
      if (rvUserGuide == null) {
        break missingId;
      }

      id = R.id.tv_learn_more;
      AppCompatTextView tvLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (tvLearnMore == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_note;
      AppCompatTextView tvTitleNote = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleNote == null) {
        break missingId;
      }

      id = R.id.tv_video_link;
      AppCompatTextView tvVideoLink = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoLink == null) {
        break missingId;
      }

      // Reached only when all eight lookups found a view; a root that is not a ConstraintLayout
      // throws ClassCastException at this cast.
      return new LayoutSunlightBackupGuidanceBinding((ConstraintLayout) rootView, btOk, ivPlay,
          llBackupDetails, rvUserGuide, tvLearnMore, tvTitle, tvTitleNote, tvVideoLink);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
