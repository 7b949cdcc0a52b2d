/*
 * Binds a warning row whose root ConstraintLayout holds a single AppCompatTextView. The root is
 * exposed twice, as the private rootView and the public associatedAccountLayout, and both refer to
 * the same object.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class IncludeRowSolrovoReplaceWarningBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout associatedAccountLayout;

  @NonNull
  public final AppCompatTextView rowSolrovoReplaceWarningTv;

  private IncludeRowSolrovoReplaceWarningBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout associatedAccountLayout,
      @NonNull AppCompatTextView rowSolrovoReplaceWarningTv) {
    this.rootView = rootView;
    this.associatedAccountLayout = associatedAccountLayout;
    this.rowSolrovoReplaceWarningTv = rowSolrovoReplaceWarningTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeRowSolrovoReplaceWarningBinding bind(@NonNull View rootView) {
    // The root itself fills associatedAccountLayout, so it is cast rather than looked up, because
    // findChildViewById searches only the views below the root.
    ConstraintLayout associatedAccountLayout = (ConstraintLayout) rootView;

    AppCompatTextView rowSolrovoReplaceWarningTv = ViewBindings.findChildViewById(rootView, R.id.row_solrovo_replace_warning_tv);
    // With only one required child, the lookup throws directly instead of using a labeled block,
    // and the message has the same format as in the other bindings.
    if (rowSolrovoReplaceWarningTv == null) {
      String missingId = rootView.getResources().getResourceName(R.id.row_solrovo_replace_warning_tv);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new IncludeRowSolrovoReplaceWarningBinding((ConstraintLayout) rootView,
        associatedAccountLayout, rowSolrovoReplaceWarningTv);
  }
}
