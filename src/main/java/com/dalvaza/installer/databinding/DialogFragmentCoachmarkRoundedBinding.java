/*
 * Gives typed access to the single CoachMarkOverlayRoundedView in the
 * dialog_fragment_coachmark_rounded layout. inflate builds the layout and passes its root to bind.
 * bind returns a binding only if the overlay id is found and otherwise throws a
 * NullPointerException naming that id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.coachmark.CoachMarkOverlayRoundedView;

public final class DialogFragmentCoachmarkRoundedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CoachMarkOverlayRoundedView overlay;

  private DialogFragmentCoachmarkRoundedBinding(@NonNull ConstraintLayout rootView,
      @NonNull CoachMarkOverlayRoundedView overlay) {
    this.rootView = rootView;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentCoachmarkRoundedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_fragment_coachmark_rounded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentCoachmarkRoundedBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so that, after a break out of the labelled block, the error
    // message can name the view that was not found.
    int id;
    missingId: {
      id = R.id.overlay;
      CoachMarkOverlayRoundedView overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws a ClassCastException.
      return new DialogFragmentCoachmarkRoundedBinding((ConstraintLayout) rootView, overlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
