/*
 * Binds a tips list item layout to typed view references. inflate builds the view tree from the
 * layout resource and hands its root to bind. bind finds a text view and two plain views by ID and
 * stores them, with the root, in a holder whose fields are all final. Callers fill the item
 * through the public fields and place it with getRoot.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutPowerNegativeReadingTipsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvText;

  @NonNull
  public final View view3;

  @NonNull
  public final View viewDivider;

  private LayoutPowerNegativeReadingTipsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvText, @NonNull View view3, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.tvText = tvText;
    this.view3 = view3;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPowerNegativeReadingTipsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater build layout params from it while still
    // returning this item's own root, which bind needs; attaching here would return the parent
    // instead.
    View root = inflater.inflate(R.layout.layout_power_negative_reading_tips_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPowerNegativeReadingTipsItemBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported.
    int id;
    // A break out of this labeled block skips the return and falls through to the throw, with id
    // still holding the ID whose lookup failed.
    missingId: {
      id = R.id.tv_text;
      AppCompatTextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      id = R.id.view_divider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new LayoutPowerNegativeReadingTipsItemBinding((ConstraintLayout) rootView, tvText,
          view3, viewDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
