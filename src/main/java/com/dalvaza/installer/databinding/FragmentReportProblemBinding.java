/*
 * Binds the report-problem layout, which has six required children including two buttons, a text
 * field and its input layout. inflate creates the tree, optionally attaches it, and passes the
 * root to bind. bind finds each child by ID in order and builds the binding, or throws an
 * exception naming the first absent ID.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentReportProblemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final Button btnSendLogs;

  @NonNull
  public final AppCompatEditText etProblem;

  @NonNull
  public final ConstraintLayout layoutWriteUsForm;

  @NonNull
  public final EnToolbar tbReportProblem;

  @NonNull
  public final TextInputLayout tilProblem;

  /**
   * Only assigns the references. bind is what guarantees that none of them is null.
   */
  private FragmentReportProblemBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnSend,
      @NonNull Button btnSendLogs, @NonNull AppCompatEditText etProblem,
      @NonNull ConstraintLayout layoutWriteUsForm, @NonNull EnToolbar tbReportProblem,
      @NonNull TextInputLayout tilProblem) {
    this.rootView = rootView;
    this.btnSend = btnSend;
    this.btnSendLogs = btnSendLogs;
    this.etProblem = etProblem;
    this.layoutWriteUsForm = layoutWriteUsForm;
    this.tbReportProblem = tbReportProblem;
    this.tilProblem = tilProblem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Requires a non-null parent whenever attachToParent is true, because the root is then added
   * through parent.addView.
   */
  @NonNull
  public static FragmentReportProblemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root layout parameters from parent while
    // keeping it detached, so the inflated view itself is what gets bound.
    View root = inflater.inflate(R.layout.fragment_report_problem, parent, false);
    // The root is attached before binding, so it stays in parent even if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout containing all six IDs. Lookups go from btnSend to
   * tilProblem, and the first absent ID is the one reported.
   */
  @NonNull
  public static FragmentReportProblemBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block, and success returns from inside it. The
    // lines after the block therefore form the error path only.
    missingId: {
      id = R.id.btnSend;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.btnSendLogs;
      Button btnSendLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnSendLogs == null) {
        break missingId;
      }

      id = R.id.etProblem;
      AppCompatEditText etProblem = ViewBindings.findChildViewById(rootView, id);
      if (etProblem == null) {
        break missingId;
      }

      id = R.id.layoutWriteUsForm;
      ConstraintLayout layoutWriteUsForm = ViewBindings.findChildViewById(rootView, id);
      if (layoutWriteUsForm == null) {
        break missingId;
      }

      id = R.id.tbReportProblem;
      EnToolbar tbReportProblem = ViewBindings.findChildViewById(rootView, id);
      if (tbReportProblem == null) {
        break missingId;
      }

      id = R.id.tilProblem;
      TextInputLayout tilProblem = ViewBindings.findChildViewById(rootView, id);
      if (tilProblem == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only here, after all six lookups passed. A root of
      // another class fails with ClassCastException.
      return new FragmentReportProblemBinding((ConstraintLayout) rootView, btnSend, btnSendLogs,
          etProblem, layoutWriteUsForm, tbReportProblem, tilProblem);
    }
    // Converts the last ID tried into a package:id/entry name, for example ending in id/etProblem,
    // for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
