/*
 * Wraps a layout with a single required child, tvProcessText, under a ConstraintLayout root. bind
 * looks the child up and either builds the binding or throws a NullPointerException naming the
 * missing ID.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutRangeTestProcessKnowMoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvProcessText;

  private LayoutRangeTestProcessKnowMoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvProcessText) {
    this.rootView = rootView;
    this.tvProcessText = tvProcessText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRangeTestProcessKnowMoreBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvProcessText;
      TextView tvProcessText = ViewBindings.findChildViewById(rootView, id);
      if (tvProcessText == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after the lookup succeeds, so a wrong root type
      // surfaces as ClassCastException, not as the missing-view error.
      return new LayoutRangeTestProcessKnowMoreBinding((ConstraintLayout) rootView, tvProcessText);
    }
    String missingId =
        rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
