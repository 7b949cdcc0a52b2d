/*
 * Binds a small ConstraintLayout-rooted tree holding one ImageView and one AppCompatTextView, so
 * callers get both as typed, non-null fields. bind checks them in order, red_warning first, and
 * throws a NullPointerException with the missing id's resource name if either is absent.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutWarningNoteWithIconBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView redWarning;

  @NonNull
  public final AppCompatTextView tvWarningHeader;

  private LayoutWarningNoteWithIconBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView redWarning, @NonNull AppCompatTextView tvWarningHeader) {
    this.rootView = rootView;
    this.redWarning = redWarning;
    this.tvWarningHeader = tvWarningHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWarningNoteWithIconBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    // The lookup uses the resource id red_warning while the field is redWarning; only the id has
    // to match the layout. If both views are missing, red_warning is reported because it is
    // checked first.
    missingId: {
      id = R.id.red_warning;
      ImageView redWarning = ViewBindings.findChildViewById(rootView, id);
      if (redWarning == null) {
        break missingId;
      }

      id = R.id.tvWarningHeader;
      AppCompatTextView tvWarningHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvWarningHeader == null) {
        break missingId;
      }

      // The root cast runs only after both lookups succeed.
      return new LayoutWarningNoteWithIconBinding((ConstraintLayout) rootView, redWarning,
          tvWarningHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
