/*
 * Binds an informational LinearLayout holding description, link and note text views plus a
 * divider. The one-argument inflate delegates with no parent and no attachment. The three-argument
 * form inflates R.layout.layout_grid_profile_info and passes the result to bind, which resolves
 * the four children by id and throws a NullPointerException naming the first missing id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutZalleRioInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final AppCompatTextView tvLink;

  @NonNull
  public final AppCompatTextView tvNote;

  @NonNull
  public final View viewDivider;

  private LayoutZalleRioInfoBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView tvDescription, @NonNull AppCompatTextView tvLink,
      @NonNull AppCompatTextView tvNote, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.tvDescription = tvDescription;
    this.tvLink = tvLink;
    this.tvNote = tvNote;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutZalleRioInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing false means addView is never reached, so the null parent is never dereferenced here.
    // With no parent, no parent-derived layout parameters are applied to the inflated root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutZalleRioInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent forced to false, inflate returns the layout's own root rather than
    // parent, which is what the LinearLayout cast in bind requires.
    View root = inflater.inflate(R.layout.layout_grid_profile_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutZalleRioInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvDescription;
      AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvLink;
      AppCompatTextView tvLink = ViewBindings.findChildViewById(rootView, id);
      if (tvLink == null) {
        break missingId;
      }

      id = R.id.tvNote;
      AppCompatTextView tvNote = ViewBindings.findChildViewById(rootView, id);
      if (tvNote == null) {
        break missingId;
      }

      id = R.id.viewDivider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      return new LayoutZalleRioInfoBinding((LinearLayout) rootView, tvDescription, tvLink,
          tvNote, viewDivider);
    }
    // Reached only after a break, when id holds the last attempted lookup. For example, it holds
    // R.id.tvNote when the description and link were found but the note was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
