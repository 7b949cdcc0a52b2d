/*
 * Wraps an already-inflated meter header view tree and exposes its child views as typed final
 * fields. The static bind method looks up every required child id under the given root, in a fixed
 * order. It then hands all results to the private constructor, so every field is non-null once an
 * instance exists. The two polarity header fields are nested bindings built from included
 * sub-views rather than plain views. If any lookup fails, bind throws with the resource name of
 * the first missing id instead of returning a partial binding.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.LiveStatusView;

/**
 * The constructor is private and no inflate method is declared, so the only way to get an instance
 * is bind on a view the caller has already inflated or included.
 */
public final class LayoutMeterHeaderBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot; typed ConstraintLayout because bind casts the
   * passed root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonLiveStatusRetry;

  @NonNull
  public final ConstraintLayout clCombinedPowerProductionContainer;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView ivErrorIndication;

  @NonNull
  public final ImageView ivReload;

  @NonNull
  public final ConstraintLayout liveStatusErrorLayout;

  @NonNull
  public final ProgressBar liveStatusProgressbar;

  @NonNull
  public final RelativeLayout liveStatusView;

  /**
   * Declared as the app's own LiveStatusView type, so bind asks findChildViewById for that type
   * and the view under this id must be that class or a subclass.
   */
  @NonNull
  public final LiveStatusView liveStatusViewInner;

  @NonNull
  public final LinearLayout llPhaseView;

  @NonNull
  public final LinearLayout llPhaseViewParent;

  @NonNull
  public final LinearLayout llPolarityIssueHeader;

  @NonNull
  public final View nonCommDivider;

  /**
   * Holds a nested binding, not a view; top and bottom share the same binding class but wrap two
   * separate included views, so each exposes its own copy of the inner children.
   */
  @NonNull
  public final LayoutPowerNegativeReadingTipsItemBinding polarityIssueHeaderBottom;

  @NonNull
  public final LayoutPowerNegativeReadingTipsItemBinding polarityIssueHeaderTop;

  @NonNull
  public final RecyclerView rvErrorMessage;

  @NonNull
  public final TextView textError;

  @NonNull
  public final AppCompatTextView tvCombinedPowerProduction;

  @NonNull
  public final AppCompatTextView tvLiveStatus;

  @NonNull
  public final AppCompatTextView tvLiveStatusInner;

  @NonNull
  public final AppCompatTextView tvMicroInverters;

  @NonNull
  public final AppCompatTextView tvNonCommInverter;

  @NonNull
  public final TextView tvPhase1;

  @NonNull
  public final TextView tvPhase2;

  @NonNull
  public final TextView tvPhase3;

  @NonNull
  public final AppCompatTextView tvProductionReading;

  @NonNull
  public final AppCompatTextView tvReadingReport;

  @NonNull
  public final AppCompatTextView tvReferDiagram;

  @NonNull
  public final AppCompatTextView tvTimeStamp;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Parameters are positional and many share a type (for example, ten AppCompatTextView and three
   * TextView arguments in a row), so the call in bind must list them in this exact order; a swap
   * still compiles and silently wires fields to the wrong views.
   */
  private LayoutMeterHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonLiveStatusRetry, @NonNull ConstraintLayout clCombinedPowerProductionContainer,
      @NonNull View divider, @NonNull AppCompatImageView ivErrorIndication, @NonNull ImageView ivReload,
      @NonNull ConstraintLayout liveStatusErrorLayout, @NonNull ProgressBar liveStatusProgressbar,
      @NonNull RelativeLayout liveStatusView, @NonNull LiveStatusView liveStatusViewInner,
      @NonNull LinearLayout llPhaseView, @NonNull LinearLayout llPhaseViewParent,
      @NonNull LinearLayout llPolarityIssueHeader, @NonNull View nonCommDivider,
      @NonNull LayoutPowerNegativeReadingTipsItemBinding polarityIssueHeaderBottom,
      @NonNull LayoutPowerNegativeReadingTipsItemBinding polarityIssueHeaderTop,
      @NonNull RecyclerView rvErrorMessage, @NonNull TextView textError,
      @NonNull AppCompatTextView tvCombinedPowerProduction, @NonNull AppCompatTextView tvLiveStatus,
      @NonNull AppCompatTextView tvLiveStatusInner, @NonNull AppCompatTextView tvMicroInverters,
      @NonNull AppCompatTextView tvNonCommInverter, @NonNull TextView tvPhase1,
      @NonNull TextView tvPhase2, @NonNull TextView tvPhase3,
      @NonNull AppCompatTextView tvProductionReading, @NonNull AppCompatTextView tvReadingReport,
      @NonNull AppCompatTextView tvReferDiagram, @NonNull AppCompatTextView tvTimeStamp,
      @NonNull AppCompatTextView tvTitle) {
    // Each field is assigned exactly once here and is final, so the binding never changes which
    // views it points to after construction.
    this.rootView = rootView;
    this.buttonLiveStatusRetry = buttonLiveStatusRetry;
    this.clCombinedPowerProductionContainer = clCombinedPowerProductionContainer;
    this.divider = divider;
    this.ivErrorIndication = ivErrorIndication;
    this.ivReload = ivReload;
    this.liveStatusErrorLayout = liveStatusErrorLayout;
    this.liveStatusProgressbar = liveStatusProgressbar;
    this.liveStatusView = liveStatusView;
    this.liveStatusViewInner = liveStatusViewInner;
    this.llPhaseView = llPhaseView;
    this.llPhaseViewParent = llPhaseViewParent;
    this.llPolarityIssueHeader = llPolarityIssueHeader;
    this.nonCommDivider = nonCommDivider;
    this.polarityIssueHeaderBottom = polarityIssueHeaderBottom;
    this.polarityIssueHeaderTop = polarityIssueHeaderTop;
    this.rvErrorMessage = rvErrorMessage;
    this.textError = textError;
    this.tvCombinedPowerProduction = tvCombinedPowerProduction;
    this.tvLiveStatus = tvLiveStatus;
    this.tvLiveStatusInner = tvLiveStatusInner;
    this.tvMicroInverters = tvMicroInverters;
    this.tvNonCommInverter = tvNonCommInverter;
    this.tvPhase1 = tvPhase1;
    this.tvPhase2 = tvPhase2;
    this.tvPhase3 = tvPhase3;
    this.tvProductionReading = tvProductionReading;
    this.tvReadingReport = tvReadingReport;
    this.tvReferDiagram = tvReferDiagram;
    this.tvTimeStamp = tvTimeStamp;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the same object that was passed to bind, now typed as ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Takes the root of the header layout and resolves 31 children one by one; every one is
   * required, so there is no optional field and no null result.
   */
  @NonNull
  public static LayoutMeterHeaderBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Labeled block used as a goto: each failed lookup breaks out, skipping the return, and falls
    // through to the exception below with id still set to the failing resource.
    missingId: {
      // Lookups run in this fixed order, so if several views are missing, only the first one in
      // this sequence is reported.
      id = R.id.buttonLiveStatusRetry;
      // findChildViewById searches the descendants of rootView, not rootView itself, and its
      // result type is taken from the variable; a view of an incompatible class under this id
      // causes a ClassCastException here rather than the missing-view path.
      Button buttonLiveStatusRetry = ViewBindings.findChildViewById(rootView, id);
      if (buttonLiveStatusRetry == null) {
        break missingId;
      }

      id = R.id.clCombinedPowerProductionContainer;
      ConstraintLayout clCombinedPowerProductionContainer = ViewBindings.findChildViewById(rootView, id);
      if (clCombinedPowerProductionContainer == null) {
        break missingId;
      }

      id = R.id.divider;
      // Typed as plain View, so any kind of view under this id is accepted.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ivErrorIndication;
      AppCompatImageView ivErrorIndication = ViewBindings.findChildViewById(rootView, id);
      if (ivErrorIndication == null) {
        break missingId;
      }

      id = R.id.ivReload;
      ImageView ivReload = ViewBindings.findChildViewById(rootView, id);
      if (ivReload == null) {
        break missingId;
      }

      id = R.id.liveStatusErrorLayout;
      ConstraintLayout liveStatusErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (liveStatusErrorLayout == null) {
        break missingId;
      }

      id = R.id.liveStatusProgressbar;
      ProgressBar liveStatusProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (liveStatusProgressbar == null) {
        break missingId;
      }

      id = R.id.liveStatusView;
      RelativeLayout liveStatusView = ViewBindings.findChildViewById(rootView, id);
      if (liveStatusView == null) {
        break missingId;
      }

      id = R.id.liveStatusViewInner;
      LiveStatusView liveStatusViewInner = ViewBindings.findChildViewById(rootView, id);
      if (liveStatusViewInner == null) {
        break missingId;
      }

      id = R.id.llPhaseView;
      LinearLayout llPhaseView = ViewBindings.findChildViewById(rootView, id);
      if (llPhaseView == null) {
        break missingId;
      }

      id = R.id.llPhaseViewParent;
      LinearLayout llPhaseViewParent = ViewBindings.findChildViewById(rootView, id);
      if (llPhaseViewParent == null) {
        break missingId;
      }

      id = R.id.llPolarityIssueHeader;
      LinearLayout llPolarityIssueHeader = ViewBindings.findChildViewById(rootView, id);
      if (llPolarityIssueHeader == null) {
        break missingId;
      }

      id = R.id.nonCommDivider;
      View nonCommDivider = ViewBindings.findChildViewById(rootView, id);
      if (nonCommDivider == null) {
        break missingId;
      }

      id = R.id.polarityIssueHeaderBottom;
      // Looked up as a plain View because it is only used as the root passed to the nested
      // binding's bind on the next line.
      View polarityIssueHeaderBottom = ViewBindings.findChildViewById(rootView, id);
      if (polarityIssueHeaderBottom == null) {
        break missingId;
      }
      // Built right after its lookup succeeds, before the later ids are checked; callers reach the
      // included layout's children through this nested binding's own fields.
      LayoutPowerNegativeReadingTipsItemBinding binding_polarityIssueHeaderBottom = LayoutPowerNegativeReadingTipsItemBinding.bind(polarityIssueHeaderBottom);

      id = R.id.polarityIssueHeaderTop;
      View polarityIssueHeaderTop = ViewBindings.findChildViewById(rootView, id);
      if (polarityIssueHeaderTop == null) {
        break missingId;
      }
      // Same pattern as the bottom header; the two included views must carry different ids here
      // even though they share one layout class.
      LayoutPowerNegativeReadingTipsItemBinding binding_polarityIssueHeaderTop = LayoutPowerNegativeReadingTipsItemBinding.bind(polarityIssueHeaderTop);

      id = R.id.rvErrorMessage;
      RecyclerView rvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (rvErrorMessage == null) {
        break missingId;
      }

      id = R.id.textError;
      TextView textError = ViewBindings.findChildViewById(rootView, id);
      if (textError == null) {
        break missingId;
      }

      id = R.id.tvCombinedPowerProduction;
      AppCompatTextView tvCombinedPowerProduction = ViewBindings.findChildViewById(rootView, id);
      if (tvCombinedPowerProduction == null) {
        break missingId;
      }

      id = R.id.tvLiveStatus;
      AppCompatTextView tvLiveStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveStatus == null) {
        break missingId;
      }

      id = R.id.tvLiveStatusInner;
      AppCompatTextView tvLiveStatusInner = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveStatusInner == null) {
        break missingId;
      }

      id = R.id.tvMicroInverters;
      AppCompatTextView tvMicroInverters = ViewBindings.findChildViewById(rootView, id);
      if (tvMicroInverters == null) {
        break missingId;
      }

      id = R.id.tvNonCommInverter;
      AppCompatTextView tvNonCommInverter = ViewBindings.findChildViewById(rootView, id);
      if (tvNonCommInverter == null) {
        break missingId;
      }

      id = R.id.tvPhase1;
      // The three phase labels are plain TextView rather than AppCompatTextView, so the views
      // under these ids only need to be TextView instances.
      TextView tvPhase1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPhase1 == null) {
        break missingId;
      }

      id = R.id.tvPhase2;
      TextView tvPhase2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPhase2 == null) {
        break missingId;
      }

      id = R.id.tvPhase3;
      TextView tvPhase3 = ViewBindings.findChildViewById(rootView, id);
      if (tvPhase3 == null) {
        break missingId;
      }

      id = R.id.tvProductionReading;
      AppCompatTextView tvProductionReading = ViewBindings.findChildViewById(rootView, id);
      if (tvProductionReading == null) {
        break missingId;
      }

      id = R.id.tvReadingReport;
      AppCompatTextView tvReadingReport = ViewBindings.findChildViewById(rootView, id);
      if (tvReadingReport == null) {
        break missingId;
      }

      id = R.id.tvReferDiagram;
      AppCompatTextView tvReferDiagram = ViewBindings.findChildViewById(rootView, id);
      if (tvReferDiagram == null) {
        break missingId;
      }

      id = R.id.tvTimeStamp;
      AppCompatTextView tvTimeStamp = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeStamp == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the cast of rootView comes last, so a root that
      // is not a ConstraintLayout throws ClassCastException only after every child has been found.
      return new LayoutMeterHeaderBinding((ConstraintLayout) rootView, buttonLiveStatusRetry,
          clCombinedPowerProductionContainer, divider, ivErrorIndication, ivReload,
          liveStatusErrorLayout, liveStatusProgressbar, liveStatusView, liveStatusViewInner,
          llPhaseView, llPhaseViewParent, llPolarityIssueHeader, nonCommDivider,
          binding_polarityIssueHeaderBottom, binding_polarityIssueHeaderTop, rvErrorMessage,
          textError, tvCombinedPowerProduction, tvLiveStatus, tvLiveStatusInner, tvMicroInverters,
          tvNonCommInverter, tvPhase1, tvPhase2, tvPhase3, tvProductionReading, tvReadingReport,
          tvReferDiagram, tvTimeStamp, tvTitle);
    }
    // Turns the numeric id into its full resource name of the form package:type/entry, so the
    // message names the view; for example, a missing title id yields a name ending in :id/tvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning null, so the failure surfaces at bind
    // time instead of at a later field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
