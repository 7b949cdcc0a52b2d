/*
 * Wraps the inflated range test result layout and keeps typed references to its nineteen child
 * views, so callers can fill them without doing their own lookups. Both inflate overloads end in
 * bind, and bind is the only way to get an instance because the constructor is private. bind looks
 * up each required id under the given root in a fixed order and throws at the first one that is
 * absent. If every lookup succeeds, it casts the root to ConstraintLayout and stores everything in
 * final fields, so a binding stays tied to one view tree.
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
 * Holds the root plus six image views, four nested ConstraintLayouts, three text views, three
 * RangeTestResultDetails views and three Guidelines, each assigned once and non-null once bind
 * returns.
 */
public final class LayoutRangeTestResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Guidelines are required like the visible views: bind throws if guideline4, guideline8 or
   * guideline9 cannot be found under the root.
   */
  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final Guideline guideline8;

  @NonNull
  public final Guideline guideline9;

  @NonNull
  public final AppCompatImageView ivArrowRightLeft;

  @NonNull
  public final AppCompatImageView ivArrowTopLeft;

  @NonNull
  public final AppCompatImageView ivArrowTopRight;

  @NonNull
  public final AppCompatImageView ivLeftDevice;

  @NonNull
  public final AppCompatImageView ivRightDevice;

  @NonNull
  public final AppCompatImageView ivTopDevice;

  @NonNull
  public final ConstraintLayout llArrowRightLeft;

  @NonNull
  public final ConstraintLayout llLeftDeviceContainer;

  @NonNull
  public final ConstraintLayout llRightDeviceContainer;

  @NonNull
  public final ConstraintLayout llTopDeviceContainer;

  @NonNull
  public final AppCompatTextView tvLeftDeviceName;

  @NonNull
  public final AppCompatTextView tvRightDeviceName;

  /**
   * tvRightLeft, tvTopLeft and tvTopRight are RangeTestResultDetails despite the tv prefix. A view
   * of another class under that id makes the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final RangeTestResultDetails tvRightLeft;

  @NonNull
  public final AppCompatTextView tvTopDeviceName;

  @NonNull
  public final RangeTestResultDetails tvTopLeft;

  @NonNull
  public final RangeTestResultDetails tvTopRight;

  /**
   * Private, so instances come only from bind. It stores the arguments as given and does no checks
   * of its own, relying on bind having already rejected nulls.
   */
  private LayoutRangeTestResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline4, @NonNull Guideline guideline8, @NonNull Guideline guideline9,
      @NonNull AppCompatImageView ivArrowRightLeft, @NonNull AppCompatImageView ivArrowTopLeft,
      @NonNull AppCompatImageView ivArrowTopRight, @NonNull AppCompatImageView ivLeftDevice,
      @NonNull AppCompatImageView ivRightDevice, @NonNull AppCompatImageView ivTopDevice,
      @NonNull ConstraintLayout llArrowRightLeft,
      @NonNull ConstraintLayout llLeftDeviceContainer,
      @NonNull ConstraintLayout llRightDeviceContainer,
      @NonNull ConstraintLayout llTopDeviceContainer,
      @NonNull AppCompatTextView tvLeftDeviceName, @NonNull AppCompatTextView tvRightDeviceName,
      @NonNull RangeTestResultDetails tvRightLeft, @NonNull AppCompatTextView tvTopDeviceName,
      @NonNull RangeTestResultDetails tvTopLeft, @NonNull RangeTestResultDetails tvTopRight) {
    this.rootView = rootView;
    this.guideline4 = guideline4;
    this.guideline8 = guideline8;
    this.guideline9 = guideline9;
    this.ivArrowRightLeft = ivArrowRightLeft;
    this.ivArrowTopLeft = ivArrowTopLeft;
    this.ivArrowTopRight = ivArrowTopRight;
    this.ivLeftDevice = ivLeftDevice;
    this.ivRightDevice = ivRightDevice;
    this.ivTopDevice = ivTopDevice;
    this.llArrowRightLeft = llArrowRightLeft;
    this.llLeftDeviceContainer = llLeftDeviceContainer;
    this.llRightDeviceContainer = llRightDeviceContainer;
    this.llTopDeviceContainer = llTopDeviceContainer;
    this.tvLeftDeviceName = tvLeftDeviceName;
    this.tvRightDeviceName = tvRightDeviceName;
    this.tvRightLeft = tvRightLeft;
    this.tvTopDeviceName = tvTopDeviceName;
    this.tvTopLeft = tvTopLeft;
    this.tvTopRight = tvTopRight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * unattached for the caller to add.
   */
  @NonNull
  public static LayoutRangeTestResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRangeTestResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root instead of
    // parent. Passing parent still lets the inflater build layout params for that root.
    View root = inflater.inflate(R.layout.layout_range_test_result, parent, false);
    // Attaching is done by hand after inflation. parent must be non-null whenever attachToParent
    // is true, or addView is called on null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a view is missing the exception is thrown with the root
    // already attached to parent.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, or the cast at the end throws ClassCastException, and
   * that happens only after all nineteen lookups have passed.
   */
  @NonNull
  public static LayoutRangeTestResultBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names it.
    int id;
    missingId: {
      // id is set before each lookup, so at a break it holds the id that failed. For example, with
      // guideline4 and guideline8 present but guideline9 absent, the block exits at the third
      // check, id equals R.id.guideline9 and the other sixteen ids are never searched.
      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, R.id.guideline4);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.guideline8;
      Guideline guideline8 = ViewBindings.findChildViewById(rootView, R.id.guideline8);
      if (guideline8 == null) {
        break missingId;
      }

      id = R.id.guideline9;
      Guideline guideline9 = ViewBindings.findChildViewById(rootView, R.id.guideline9);
      if (guideline9 == null) {
        break missingId;
      }

      id = R.id.ivArrowRightLeft;
      AppCompatImageView ivArrowRightLeft = ViewBindings.findChildViewById(rootView, R.id.ivArrowRightLeft);
      if (ivArrowRightLeft == null) {
        break missingId;
      }

      id = R.id.ivArrowTopLeft;
      AppCompatImageView ivArrowTopLeft = ViewBindings.findChildViewById(rootView, R.id.ivArrowTopLeft);
      if (ivArrowTopLeft == null) {
        break missingId;
      }

      id = R.id.ivArrowTopRight;
      AppCompatImageView ivArrowTopRight = ViewBindings.findChildViewById(rootView, R.id.ivArrowTopRight);
      if (ivArrowTopRight == null) {
        break missingId;
      }

      id = R.id.ivLeftDevice;
      AppCompatImageView ivLeftDevice = ViewBindings.findChildViewById(rootView, R.id.ivLeftDevice);
      if (ivLeftDevice == null) {
        break missingId;
      }

      id = R.id.ivRightDevice;
      AppCompatImageView ivRightDevice = ViewBindings.findChildViewById(rootView, R.id.ivRightDevice);
      if (ivRightDevice == null) {
        break missingId;
      }

      id = R.id.ivTopDevice;
      AppCompatImageView ivTopDevice = ViewBindings.findChildViewById(rootView, R.id.ivTopDevice);
      if (ivTopDevice == null) {
        break missingId;
      }

      id = R.id.llArrowRightLeft;
      ConstraintLayout llArrowRightLeft = ViewBindings.findChildViewById(rootView, R.id.llArrowRightLeft);
      if (llArrowRightLeft == null) {
        break missingId;
      }

      id = R.id.llLeftDeviceContainer;
      ConstraintLayout llLeftDeviceContainer = ViewBindings.findChildViewById(rootView, R.id.llLeftDeviceContainer);
      if (llLeftDeviceContainer == null) {
        break missingId;
      }

      id = R.id.llRightDeviceContainer;
      ConstraintLayout llRightDeviceContainer = ViewBindings.findChildViewById(rootView, R.id.llRightDeviceContainer);
      if (llRightDeviceContainer == null) {
        break missingId;
      }

      id = R.id.llTopDeviceContainer;
      ConstraintLayout llTopDeviceContainer = ViewBindings.findChildViewById(rootView, R.id.llTopDeviceContainer);
      if (llTopDeviceContainer == null) {
        break missingId;
      }

      id = R.id.tvLeftDeviceName;
      AppCompatTextView tvLeftDeviceName = ViewBindings.findChildViewById(rootView, R.id.tvLeftDeviceName);
      if (tvLeftDeviceName == null) {
        break missingId;
      }

      id = R.id.tvRightDeviceName;
      AppCompatTextView tvRightDeviceName = ViewBindings.findChildViewById(rootView, R.id.tvRightDeviceName);
      if (tvRightDeviceName == null) {
        break missingId;
      }

      id = R.id.tvRightLeft;
      RangeTestResultDetails tvRightLeft = ViewBindings.findChildViewById(rootView, R.id.tvRightLeft);
      if (tvRightLeft == null) {
        break missingId;
      }

      id = R.id.tvTopDeviceName;
      AppCompatTextView tvTopDeviceName = ViewBindings.findChildViewById(rootView, R.id.tvTopDeviceName);
      if (tvTopDeviceName == null) {
        break missingId;
      }

      id = R.id.tvTopLeft;
      RangeTestResultDetails tvTopLeft = ViewBindings.findChildViewById(rootView, R.id.tvTopLeft);
      if (tvTopLeft == null) {
        break missingId;
      }

      id = R.id.tvTopRight;
      RangeTestResultDetails tvTopRight = ViewBindings.findChildViewById(rootView, R.id.tvTopRight);
      if (tvTopRight == null) {
        break missingId;
      }

      // Reached only when all nineteen locals are non-null; the cast of rootView is the one step
      // that can still fail here.
      return new LayoutRangeTestResultBinding((ConstraintLayout) rootView, guideline4, guideline8,
          guideline9, ivArrowRightLeft, ivArrowTopLeft, ivArrowTopRight, ivLeftDevice,
          ivRightDevice, ivTopDevice, llArrowRightLeft, llLeftDeviceContainer,
          llRightDeviceContainer, llTopDeviceContainer, tvLeftDeviceName, tvRightDeviceName,
          tvRightLeft, tvTopDeviceName, tvTopLeft, tvTopRight);
    }
    // Turns the numeric id into its full resource name for the message. Only the first missing id
    // is reported, even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null, so callers of bind and inflate get either a complete binding or an
    // exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
