/*
 * Gives typed access to the document detail fragment layout: a PDFView from the imported pdfviewer
 * library, an included progress view wrapped in ViewProgressBinding, and a toolbar. inflate
 * creates the tree and calls bind. bind either finds all three children or throws, naming the
 * first one missing.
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

public final class FragmentDocumentDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final ViewProgressBinding progressView;

  @NonNull
  public final EnToolbar tbDocumentDetail;

  private FragmentDocumentDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull PDFView pdfView, @NonNull ViewProgressBinding progressView,
      @NonNull EnToolbar tbDocumentDetail) {
    this.rootView = rootView;
    this.pdfView = pdfView;
    this.progressView = progressView;
    this.tbDocumentDetail = tbDocumentDetail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDocumentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attached by hand below rather than by the inflater; a null parent with attachToParent true
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_document_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDocumentDetailBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the absent view for the error
    // path.
    missingId: {
      id = R.id.pdfView;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.progressView;
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      // The progress view is reached through this nested binding instead of as a raw View.
      ViewProgressBinding binding_progressView = ViewProgressBinding.bind(progressView);

      id = R.id.tbDocumentDetail;
      EnToolbar tbDocumentDetail = ViewBindings.findChildViewById(rootView, id);
      if (tbDocumentDetail == null) {
        break missingId;
      }

      return new FragmentDocumentDetailBinding((ConstraintLayout) rootView, pdfView,
          binding_progressView, tbDocumentDetail);
    }
    // Turns the saved id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
