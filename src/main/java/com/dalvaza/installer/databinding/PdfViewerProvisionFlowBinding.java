/*
 * Gives typed access to a screen layout holding a toolbar and a PDFView from the barteksc PDF
 * viewer library under a ConstraintLayout root. inflate builds the tree from the layout resource
 * and hands the root to bind. bind resolves both children by id, pdfView first, and throws with
 * the missing id's name if either is absent. Loading a document into pdfView is outside this
 * class; the binding only holds the reference.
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
import com.dalvaza.installer.view.custom.EnToolbar;
import com.github.barteksc.pdfviewer.PDFView;

public final class PdfViewerProvisionFlowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final EnToolbar tbToolbar;

  private PdfViewerProvisionFlowBinding(@NonNull ConstraintLayout rootView,
      @NonNull PDFView pdfView, @NonNull EnToolbar tbToolbar) {
    this.rootView = rootView;
    this.pdfView = pdfView;
    this.tbToolbar = tbToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfViewerProvisionFlowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater size the root for that parent
    // without adding it, so the attach step below runs at most once.
    View root = inflater.inflate(R.layout.pdf_viewer_provision_flow, parent, false);
    // A true attachToParent with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfViewerProvisionFlowBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when its view is missing.
    int id;
    // If both views are missing, only pdfView is reported, because it is checked first.
    missingId: {
      id = R.id.pdfView;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.tbToolbar;
      EnToolbar tbToolbar = ViewBindings.findChildViewById(rootView, id);
      if (tbToolbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new PdfViewerProvisionFlowBinding((ConstraintLayout) rootView, pdfView, tbToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
