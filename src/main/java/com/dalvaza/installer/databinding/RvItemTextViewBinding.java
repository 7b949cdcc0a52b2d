/*
 * Gives typed access to a list row made of a text view and a bottom divider inside a
 * ConstraintLayout root. inflate builds a row from its layout resource, normally with the list as
 * parent and no attach, then passes it to bind. bind finds both children by id and throws with the
 * first missing id's name. Each call creates a separate binding tied to one row.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class RvItemTextViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any widget with this id is accepted.
   */
  @NonNull
  public final View dividerLineBottom;

  @NonNull
  public final TextView textContent;

  private RvItemTextViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerLineBottom, @NonNull TextView textContent) {
    this.rootView = rootView;
    this.dividerLineBottom = dividerLineBottom;
    this.textContent = textContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RvItemTextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the row layout params sized for that parent, while attachToRoot
    // false leaves adding it to the caller or to the step below.
    View root = inflater.inflate(R.layout.rv_item_text_view, parent, false);
    // When true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RvItemTextViewBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when its view is missing.
    int id;
    // The divider is checked before the text, so it is the one named if both are absent.
    missingId: {
      id = R.id.divider_line_bottom;
      View dividerLineBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerLineBottom == null) {
        break missingId;
      }

      id = R.id.text_content;
      TextView textContent = ViewBindings.findChildViewById(rootView, id);
      if (textContent == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new RvItemTextViewBinding((ConstraintLayout) rootView, dividerLineBottom, textContent);
    }
    // Only reached after a failed lookup; id is that lookup's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
