/*
 * Gives typed access to a service item layout made of a done button, title and description text
 * views, and an included warning row wrapped in its own binding. bind looks up each child under
 * the root by id in field order. The first one that is missing ends the search, and its id is
 * named in the thrown NullPointerException.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutServiceItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final IncludeRowSolrovoReplaceWarningBinding rowSolrovoReplaceWarningLayout;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private LayoutServiceItemBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnDone,
      @NonNull IncludeRowSolrovoReplaceWarningBinding rowSolrovoReplaceWarningLayout,
      @NonNull TextView tvDescription, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.rowSolrovoReplaceWarningLayout = rowSolrovoReplaceWarningLayout;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutServiceItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      id = R.id.btnDone;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.rowSolrovoReplaceWarningLayout;
      // The included row is found as a plain View because it only serves as the root handed to
      // IncludeRowSolrovoReplaceWarningBinding.bind.
      View rowSolrovoReplaceWarningLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowSolrovoReplaceWarningLayout == null) {
        break missingId;
      }
      // The nested bind runs before tvDescription and tvTitle are checked, so anything it throws
      // surfaces ahead of a missing-view error for those two.
      IncludeRowSolrovoReplaceWarningBinding binding_rowSolrovoReplaceWarningLayout = IncludeRowSolrovoReplaceWarningBinding.bind(rowSolrovoReplaceWarningLayout);

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all lookups succeed. A root of
      // another type passes every check above and then throws ClassCastException at this point.
      return new LayoutServiceItemBinding((ConstraintLayout) rootView, btnDone,
          binding_rowSolrovoReplaceWarningLayout, tvDescription, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
