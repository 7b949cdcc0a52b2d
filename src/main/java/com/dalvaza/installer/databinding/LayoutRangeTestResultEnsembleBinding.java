/*
 * Binds the ensemble variant of the range test result layout, keeping typed references to
 * twenty-three child views laid out around three guidelines. The two inflate overloads inflate the
 * layout resource, optionally attach it to a parent, then hand the root to bind. bind searches for
 * each required id in declaration order and fails with the resource name of the first one it
 * cannot find. Only when all are present does it cast the root to ConstraintLayout and build the
 * binding through the private constructor, so every public field is final and non-null.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.RangeTestResultDetails;

/**
 * Holds the root plus three Guidelines, ten AppCompatImageViews (six arrows, two devices, ivEnvoy
 * and ivExtender), six RangeTestResultDetails and four AppCompatTextViews. Each reference is set
 * once in the constructor and never replaced.
 */
public final class LayoutRangeTestResultEnsembleBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; typed as ConstraintLayout because bind casts the
   * root to that type before calling the constructor.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * guidelineLeft, guidelineMiddle and guidelineRight are looked up and stored like any other
   * child. If one is missing, bind throws before any image or text view is checked.
   */
  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineMiddle;

  @NonNull
  public final Guideline guidelineRight;

  /**
   * The six ivArrow fields follow the same lookup rule as the device images: each must exist under
   * the root with exactly this id, or bind stops there.
   */
  @NonNull
  public final AppCompatImageView ivArrowEnvoyDeviceLeft;

  @NonNull
  public final AppCompatImageView ivArrowEnvoyDeviceRight;

  @NonNull
  public final AppCompatImageView ivArrowEnvoyExtender;

  @NonNull
  public final AppCompatImageView ivArrowExtenderDeviceLeft;

  @NonNull
  public final AppCompatImageView ivArrowExtenderDeviceRight;

  @NonNull
  public final AppCompatImageView ivArrowLeftRight;

  @NonNull
  public final AppCompatImageView ivDeviceLeft;

  @NonNull
  public final AppCompatImageView ivDeviceRight;

  @NonNull
  public final AppCompatImageView ivEnvoy;

  @NonNull
  public final AppCompatImageView ivExtender;

  /**
   * The six tvDetails fields are RangeTestResultDetails, not text views. bind assigns each lookup
   * result to that type, so a view of another class under the same id throws ClassCastException at
   * that assignment.
   */
  @NonNull
  public final RangeTestResultDetails tvDetailsEnvoyDeviceLeft;

  @NonNull
  public final RangeTestResultDetails tvDetailsEnvoyDeviceRight;

  @NonNull
  public final RangeTestResultDetails tvDetailsEnvoyExtender;

  @NonNull
  public final RangeTestResultDetails tvDetailsExtenderDeviceLeft;

  @NonNull
  public final RangeTestResultDetails tvDetailsExtenderDeviceRight;

  @NonNull
  public final RangeTestResultDetails tvDetailsLeftRight;

  @NonNull
  public final AppCompatTextView tvDeviceLeft;

  @NonNull
  public final AppCompatTextView tvDeviceRight;

  @NonNull
  public final AppCompatTextView tvEnvoyName;

  @NonNull
  public final AppCompatTextView tvExtender;

  /**
   * Private, so bind is the only caller. It copies the twenty-four references into fields in
   * parameter order and performs no null checks, depending on bind to reject absent views first.
   */
  private LayoutRangeTestResultEnsembleBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineMiddle,
      @NonNull Guideline guidelineRight, @NonNull AppCompatImageView ivArrowEnvoyDeviceLeft,
      @NonNull AppCompatImageView ivArrowEnvoyDeviceRight,
      @NonNull AppCompatImageView ivArrowEnvoyExtender,
      @NonNull AppCompatImageView ivArrowExtenderDeviceLeft,
      @NonNull AppCompatImageView ivArrowExtenderDeviceRight,
      @NonNull AppCompatImageView ivArrowLeftRight, @NonNull AppCompatImageView ivDeviceLeft,
      @NonNull AppCompatImageView ivDeviceRight, @NonNull AppCompatImageView ivEnvoy,
      @NonNull AppCompatImageView ivExtender,
      @NonNull RangeTestResultDetails tvDetailsEnvoyDeviceLeft,
      @NonNull RangeTestResultDetails tvDetailsEnvoyDeviceRight,
      @NonNull RangeTestResultDetails tvDetailsEnvoyExtender,
      @NonNull RangeTestResultDetails tvDetailsExtenderDeviceLeft,
      @NonNull RangeTestResultDetails tvDetailsExtenderDeviceRight,
      @NonNull RangeTestResultDetails tvDetailsLeftRight,
      @NonNull AppCompatTextView tvDeviceLeft, @NonNull AppCompatTextView tvDeviceRight,
      @NonNull AppCompatTextView tvEnvoyName, @NonNull AppCompatTextView tvExtender) {
    this.rootView = rootView;
    this.guidelineLeft = guidelineLeft;
    this.guidelineMiddle = guidelineMiddle;
    this.guidelineRight = guidelineRight;
    this.ivArrowEnvoyDeviceLeft = ivArrowEnvoyDeviceLeft;
    this.ivArrowEnvoyDeviceRight = ivArrowEnvoyDeviceRight;
    this.ivArrowEnvoyExtender = ivArrowEnvoyExtender;
    this.ivArrowExtenderDeviceLeft = ivArrowExtenderDeviceLeft;
    this.ivArrowExtenderDeviceRight = ivArrowExtenderDeviceRight;
    this.ivArrowLeftRight = ivArrowLeftRight;
    this.ivDeviceLeft = ivDeviceLeft;
    this.ivDeviceRight = ivDeviceRight;
    this.ivEnvoy = ivEnvoy;
    this.ivExtender = ivExtender;
    this.tvDetailsEnvoyDeviceLeft = tvDetailsEnvoyDeviceLeft;
    this.tvDetailsEnvoyDeviceRight = tvDetailsEnvoyDeviceRight;
    this.tvDetailsEnvoyExtender = tvDetailsEnvoyExtender;
    this.tvDetailsExtenderDeviceLeft = tvDetailsExtenderDeviceLeft;
    this.tvDetailsExtenderDeviceRight = tvDetailsExtenderDeviceRight;
    this.tvDetailsLeftRight = tvDetailsLeftRight;
    this.tvDeviceLeft = tvDeviceLeft;
    this.tvDeviceRight = tvDeviceRight;
    this.tvEnvoyName = tvEnvoyName;
    this.tvExtender = tvExtender;
  }

  /**
   * Returns the exact object that was passed to bind, not a copy and not any parent it was
   * attached to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, so the inflated root carries no parent
   * layout params and is not added anywhere.
   */
  @NonNull
  public static LayoutRangeTestResultEnsembleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRangeTestResultEnsembleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the returned view is the layout's own root, which bind
    // needs. The parent is still passed so the inflater can generate matching layout params.
    View root = inflater.inflate(R.layout.layout_range_test_result_ensemble, parent, false);
    // Attaching is a separate addView call; with attachToParent true and a null parent, this line
    // throws NullPointerException before bind is reached.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a missing child throws while the root is already inside parent.
    return bind(root);
  }

  /**
   * Requires rootView to be a ConstraintLayout; otherwise the cast at the return throws
   * ClassCastException, but only after all twenty-three lookups have succeeded.
   */
  @NonNull
  public static LayoutRangeTestResultEnsembleBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names it.
    int id;
    missingId: {
      // id is updated before every lookup so a break leaves it on the failed one. Example: if
      // everything through ivExtender is found but tvDetailsEnvoyDeviceLeft is absent, the block
      // exits at the fourteenth check, id is R.id.tvDetailsEnvoyDeviceLeft and the last nine
      // lookups never run.
      id = R.id.guidelineLeft;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, R.id.guidelineLeft);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineMiddle;
      Guideline guidelineMiddle = ViewBindings.findChildViewById(rootView, R.id.guidelineMiddle);
      if (guidelineMiddle == null) {
        break missingId;
      }

      id = R.id.guidelineRight;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, R.id.guidelineRight);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.ivArrowEnvoyDeviceLeft;
      AppCompatImageView ivArrowEnvoyDeviceLeft = ViewBindings.findChildViewById(rootView, R.id.ivArrowEnvoyDeviceLeft);
      if (ivArrowEnvoyDeviceLeft == null) {
        break missingId;
      }

      id = R.id.ivArrowEnvoyDeviceRight;
      AppCompatImageView ivArrowEnvoyDeviceRight = ViewBindings.findChildViewById(rootView, R.id.ivArrowEnvoyDeviceRight);
      if (ivArrowEnvoyDeviceRight == null) {
        break missingId;
      }

      id = R.id.ivArrowEnvoyExtender;
      AppCompatImageView ivArrowEnvoyExtender = ViewBindings.findChildViewById(rootView, R.id.ivArrowEnvoyExtender);
      if (ivArrowEnvoyExtender == null) {
        break missingId;
      }

      id = R.id.ivArrowExtenderDeviceLeft;
      AppCompatImageView ivArrowExtenderDeviceLeft = ViewBindings.findChildViewById(rootView, R.id.ivArrowExtenderDeviceLeft);
      if (ivArrowExtenderDeviceLeft == null) {
        break missingId;
      }

      id = R.id.ivArrowExtenderDeviceRight;
      AppCompatImageView ivArrowExtenderDeviceRight = ViewBindings.findChildViewById(rootView, R.id.ivArrowExtenderDeviceRight);
      if (ivArrowExtenderDeviceRight == null) {
        break missingId;
      }

      id = R.id.ivArrowLeftRight;
      AppCompatImageView ivArrowLeftRight = ViewBindings.findChildViewById(rootView, R.id.ivArrowLeftRight);
      if (ivArrowLeftRight == null) {
        break missingId;
      }

      id = R.id.ivDeviceLeft;
      AppCompatImageView ivDeviceLeft = ViewBindings.findChildViewById(rootView, R.id.ivDeviceLeft);
      if (ivDeviceLeft == null) {
        break missingId;
      }

      id = R.id.ivDeviceRight;
      AppCompatImageView ivDeviceRight = ViewBindings.findChildViewById(rootView, R.id.ivDeviceRight);
      if (ivDeviceRight == null) {
        break missingId;
      }

      id = R.id.ivEnvoy;
      AppCompatImageView ivEnvoy = ViewBindings.findChildViewById(rootView, R.id.ivEnvoy);
      if (ivEnvoy == null) {
        break missingId;
      }

      id = R.id.ivExtender;
      AppCompatImageView ivExtender = ViewBindings.findChildViewById(rootView, R.id.ivExtender);
      if (ivExtender == null) {
        break missingId;
      }

      id = R.id.tvDetailsEnvoyDeviceLeft;
      RangeTestResultDetails tvDetailsEnvoyDeviceLeft = ViewBindings.findChildViewById(rootView, R.id.tvDetailsEnvoyDeviceLeft);
      if (tvDetailsEnvoyDeviceLeft == null) {
        break missingId;
      }

      id = R.id.tvDetailsEnvoyDeviceRight;
      RangeTestResultDetails tvDetailsEnvoyDeviceRight = ViewBindings.findChildViewById(rootView, R.id.tvDetailsEnvoyDeviceRight);
      if (tvDetailsEnvoyDeviceRight == null) {
        break missingId;
      }

      id = R.id.tvDetailsEnvoyExtender;
      RangeTestResultDetails tvDetailsEnvoyExtender = ViewBindings.findChildViewById(rootView, R.id.tvDetailsEnvoyExtender);
      if (tvDetailsEnvoyExtender == null) {
        break missingId;
      }

      id = R.id.tvDetailsExtenderDeviceLeft;
      RangeTestResultDetails tvDetailsExtenderDeviceLeft = ViewBindings.findChildViewById(rootView, R.id.tvDetailsExtenderDeviceLeft);
      if (tvDetailsExtenderDeviceLeft == null) {
        break missingId;
      }

      id = R.id.tvDetailsExtenderDeviceRight;
      RangeTestResultDetails tvDetailsExtenderDeviceRight = ViewBindings.findChildViewById(rootView, R.id.tvDetailsExtenderDeviceRight);
      if (tvDetailsExtenderDeviceRight == null) {
        break missingId;
      }

      id = R.id.tvDetailsLeftRight;
      RangeTestResultDetails tvDetailsLeftRight = ViewBindings.findChildViewById(rootView, R.id.tvDetailsLeftRight);
      if (tvDetailsLeftRight == null) {
        break missingId;
      }

      id = R.id.tvDeviceLeft;
      AppCompatTextView tvDeviceLeft = ViewBindings.findChildViewById(rootView, R.id.tvDeviceLeft);
      if (tvDeviceLeft == null) {
        break missingId;
      }

      id = R.id.tvDeviceRight;
      AppCompatTextView tvDeviceRight = ViewBindings.findChildViewById(rootView, R.id.tvDeviceRight);
      if (tvDeviceRight == null) {
        break missingId;
      }

      id = R.id.tvEnvoyName;
      AppCompatTextView tvEnvoyName = ViewBindings.findChildViewById(rootView, R.id.tvEnvoyName);
      if (tvEnvoyName == null) {
        break missingId;
      }

      id = R.id.tvExtender;
      AppCompatTextView tvExtender = ViewBindings.findChildViewById(rootView, R.id.tvExtender);
      if (tvExtender == null) {
        break missingId;
      }

      // Reached only when none of the twenty-three locals is null; the remaining risk is the
      // ConstraintLayout cast of rootView.
      return new LayoutRangeTestResultEnsembleBinding((ConstraintLayout) rootView, guidelineLeft,
          guidelineMiddle, guidelineRight, ivArrowEnvoyDeviceLeft, ivArrowEnvoyDeviceRight,
          ivArrowEnvoyExtender, ivArrowExtenderDeviceLeft, ivArrowExtenderDeviceRight,
          ivArrowLeftRight, ivDeviceLeft, ivDeviceRight, ivEnvoy, ivExtender,
          tvDetailsEnvoyDeviceLeft, tvDetailsEnvoyDeviceRight, tvDetailsEnvoyExtender,
          tvDetailsExtenderDeviceLeft, tvDetailsExtenderDeviceRight, tvDetailsLeftRight,
          tvDeviceLeft, tvDeviceRight, tvEnvoyName, tvExtender);
    }
    // Converts the failed numeric id to its full resource name. Because the block exits on the
    // first miss, only one name is reported even if several views are absent.
    String missingId = rootView.getResources().getResourceName(id);
    // bind signals a missing view by throwing rather than returning null, so inflate and bind
    // either return a fully populated binding or fail.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
