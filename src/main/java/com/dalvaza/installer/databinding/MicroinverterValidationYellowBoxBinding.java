/*
 * Gives typed access to a ConstraintLayout box that holds three text views. It has only bind, so
 * the caller supplies an already inflated root. bind looks up the three ids in order, builds the
 * instance through the private constructor when all exist, and otherwise throws with the first
 * missing id's resource name.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class MicroinverterValidationYellowBoxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like the two subtitle fields, this is found by id under the root, not taken from the root
   * itself.
   */
  @NonNull
  public final TextView tvNoteYellowBox;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvSubTitleTwo;

  private MicroinverterValidationYellowBoxBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvNoteYellowBox, @NonNull TextView tvSubTitle,
      @NonNull TextView tvSubTitleTwo) {
    this.rootView = rootView;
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
  public static MicroinverterValidationYellowBoxBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when its view is missing.
    int id;
    // Order is tvNoteYellowBox, tvSubTitle, tvSubTitleTwo; the first null stops the search and
    // decides which name is reported.
    missingId: {
      id = R.id.tvNoteYellowBox;
      TextView tvNoteYellowBox = ViewBindings.findChildViewById(rootView, id);
      if (tvNoteYellowBox == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tvSubTitleTwo;
      TextView tvSubTitleTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitleTwo == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new MicroinverterValidationYellowBoxBinding((ConstraintLayout) rootView,
          tvNoteYellowBox, tvSubTitle, tvSubTitleTwo);
    }
    // id still holds the value from the failed lookup, since each assignment happens right before
    // its check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
