/*
 * Binds an info layout with a ConstraintLayout root holding an AppCompatImageView and three
 * TextViews: a yellow-box note and two subtitles. bind checks the four children in order and
 * builds the binding only when all are present. The fields are final and set once, so each binding
 * stays tied to the views it was built from.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class InfoLayoutNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView infoImg;

  @NonNull
  public final TextView tvNoteYellowBox;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvSubTitleTwo;

  private InfoLayoutNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView infoImg, @NonNull TextView tvNoteYellowBox,
      @NonNull TextView tvSubTitle, @NonNull TextView tvSubTitleTwo) {
    this.rootView = rootView;
    this.infoImg = infoImg;
    this.tvNoteYellowBox = tvNoteYellowBox;
    this.tvSubTitle = tvSubTitle;
    this.tvSubTitleTwo = tvSubTitleTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoLayoutNewBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // id is reassigned before each lookup so that, on a null result, the break leaves the failing
    // ID behind. If info_img and tv_note_yellow_box are found but tv_sub_title is not, id ends as
    // R.id.tv_sub_title and tv_sub_title_two is never searched.
    missingId: {
      id = R.id.info_img;
      AppCompatImageView infoImg = ViewBindings.findChildViewById(rootView, id);
      if (infoImg == null) {
        break missingId;
      }

      id = R.id.tv_note_yellow_box;
      TextView tvNoteYellowBox = ViewBindings.findChildViewById(rootView, id);
      if (tvNoteYellowBox == null) {
        break missingId;
      }

      id = R.id.tv_sub_title;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tv_sub_title_two;
      TextView tvSubTitleTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitleTwo == null) {
        break missingId;
      }

      return new InfoLayoutNewBinding((ConstraintLayout) rootView, infoImg, tvNoteYellowBox,
          tvSubTitle, tvSubTitleTwo);
    }
    // The message gives the missing ID as its resource name rather than its raw int value, which
    // makes the absent view easy to find in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
