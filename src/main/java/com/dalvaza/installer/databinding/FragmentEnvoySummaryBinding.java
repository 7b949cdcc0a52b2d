/*
 * Wraps the fragment_envoy_summary layout, with a continue button and its container, a connection
 * ribbon, a shimmer placeholder, a PDF viewer and a toolbar, in one object of typed fields.
 * inflate builds the view tree and delegates to bind. bind resolves the children one by one and
 * turns the included shimmer layout into its own binding. It returns a new instance only when
 * nothing is missing; otherwise it throws a NullPointerException with the resource name of the
 * first absent id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.github.barteksc.pdfviewer.PDFView;

public final class FragmentEnvoySummaryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The button and the RelativeLayout around it are bound separately, so code can reach either the
   * button itself or its whole container.
   */
  @NonNull
  public final Button btnContinue;

  @NonNull
  public final RelativeLayout btnContinueLayout;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * Holds the binding of the included shimmer layout, not a plain view; its children are reached
   * through this field.
   */
  @NonNull
  public final ItemShimmerZalleRioLoadingBinding itemShimmerSummary;

  /**
   * A view from the barteksc pdfviewer library, looked up like any platform view by its id.
   */
  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final EnToolbar tbEnvoySummary;

  private FragmentEnvoySummaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnContinue, @NonNull RelativeLayout btnContinueLayout,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ItemShimmerZalleRioLoadingBinding itemShimmerSummary, @NonNull PDFView pdfView,
      @NonNull EnToolbar tbEnvoySummary) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.btnContinueLayout = btnContinueLayout;
    this.connectionRibbonView = connectionRibbonView;
    this.itemShimmerSummary = itemShimmerSummary;
    this.pdfView = pdfView;
    this.tbEnvoySummary = tbEnvoySummary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnvoySummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added afterwards, so bind always receives the layout's
    // root; parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_envoy_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnvoySummaryBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in `id` for the error message.
    int id;
    missingId: {
      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnContinueLayout;
      RelativeLayout btnContinueLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnContinueLayout == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.itemShimmerSummary;
      // Found as a plain View first; the null check has to come before wrapping, so that the
      // failure is reported with this id.
      View itemShimmerSummary = ViewBindings.findChildViewById(rootView, id);
      if (itemShimmerSummary == null) {
        break missingId;
      }
      // Typed access to the shimmer layout's children comes from the included layout's own bind.
      ItemShimmerZalleRioLoadingBinding binding_itemShimmerSummary = ItemShimmerZalleRioLoadingBinding.bind(itemShimmerSummary);

      id = R.id.pdfView;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.tbEnvoySummary;
      EnToolbar tbEnvoySummary = ViewBindings.findChildViewById(rootView, id);
      if (tbEnvoySummary == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout only after all six lookups pass; a root of any other
      // type throws ClassCastException.
      return new FragmentEnvoySummaryBinding((ConstraintLayout) rootView, btnContinue,
          btnContinueLayout, connectionRibbonView, binding_itemShimmerSummary, pdfView,
          tbEnvoySummary);
    }
    // getResourceName converts the id left by the failed lookup into a readable resource name for
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
