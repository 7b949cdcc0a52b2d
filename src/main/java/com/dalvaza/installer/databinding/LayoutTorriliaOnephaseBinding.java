/*
 * Wraps a layout with two check boxes, one at the top and one at the bottom, in a holder whose
 * final fields point at them. inflate builds the view from the layout resource and passes its root
 * to bind. bind checks that both children exist and otherwise throws, naming the first one it
 * could not find.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutTorriliaOnephaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox checkboxBottom;

  @NonNull
  public final AppCompatCheckBox checkboxTop;

  private LayoutTorriliaOnephaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox checkboxBottom, @NonNull AppCompatCheckBox checkboxTop) {
    this.rootView = rootView;
    this.checkboxBottom = checkboxBottom;
    this.checkboxTop = checkboxTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTorriliaOnephaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps this layout's own root as the return value, so bind gets the
    // ConstraintLayout; attaching is done by hand just after.
    View root = inflater.inflate(R.layout.layout_torrilia_onephase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTorriliaOnephaseBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported.
    int id;
    missingId: {
      // checkbox_bottom is checked before checkbox_top, so if both are absent the message names
      // checkbox_bottom.
      id = R.id.checkbox_bottom;
      AppCompatCheckBox checkboxBottom = ViewBindings.findChildViewById(rootView, id);
      if (checkboxBottom == null) {
        break missingId;
      }

      id = R.id.checkbox_top;
      AppCompatCheckBox checkboxTop = ViewBindings.findChildViewById(rootView, id);
      if (checkboxTop == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new LayoutTorriliaOnephaseBinding((ConstraintLayout) rootView, checkboxBottom,
          checkboxTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
