/*
 * Connects the views of the dialog_live_vital_or_array_condition layout to typed fields: text
 * views for a heading, numbers and conditions, an OK text view and two ConstraintLayout Groups.
 * inflate builds the tree and passes the root to bind. bind resolves all eleven views by ID in the
 * order they are declared and creates the binding only if none is missing. The Groups let a caller
 * show or hide the views they reference with one visibility change.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogLiveVitalOrArrayConditionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a plain TextView, so only TextView methods are available on it without a cast,
   * although the layout's view may be a subclass.
   */
  @NonNull
  public final TextView btnOk;

  /**
   * Setting a Group's visibility applies to every view it references. Toggling one of those views
   * on its own can therefore be overridden by the Group's setting.
   */
  @NonNull
  public final Group thirdPointGroup;

  @NonNull
  public final AppCompatTextView tvFirstCondition;

  @NonNull
  public final AppCompatTextView tvHeading;

  @NonNull
  public final AppCompatTextView tvNumberOne;

  @NonNull
  public final AppCompatTextView tvNumberThree;

  @NonNull
  public final AppCompatTextView tvNumberTwo;

  @NonNull
  public final AppCompatTextView tvSecondCondition;

  @NonNull
  public final AppCompatTextView tvSinglePoint;

  @NonNull
  public final AppCompatTextView tvThirdCondition;

  @NonNull
  public final Group twoPointGroup;

  private DialogLiveVitalOrArrayConditionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnOk, @NonNull Group thirdPointGroup,
      @NonNull AppCompatTextView tvFirstCondition, @NonNull AppCompatTextView tvHeading,
      @NonNull AppCompatTextView tvNumberOne, @NonNull AppCompatTextView tvNumberThree,
      @NonNull AppCompatTextView tvNumberTwo, @NonNull AppCompatTextView tvSecondCondition,
      @NonNull AppCompatTextView tvSinglePoint, @NonNull AppCompatTextView tvThirdCondition,
      @NonNull Group twoPointGroup) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.thirdPointGroup = thirdPointGroup;
    this.tvFirstCondition = tvFirstCondition;
    this.tvHeading = tvHeading;
    this.tvNumberOne = tvNumberOne;
    this.tvNumberThree = tvNumberThree;
    this.tvNumberTwo = tvNumberTwo;
    this.tvSecondCondition = tvSecondCondition;
    this.tvSinglePoint = tvSinglePoint;
    this.tvThirdCondition = tvThirdCondition;
    this.twoPointGroup = twoPointGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLiveVitalOrArrayConditionBinding inflate(@NonNull LayoutInflater inflater) {
    // No container is given, so the returned root is detached and carries no container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLiveVitalOrArrayConditionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the explicit addView below does that instead.
    // So attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_live_vital_or_array_condition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLiveVitalOrArrayConditionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The first null lookup breaks out here with id holding its ID. For example, if tv_heading is
    // absent, btn_ok, third_point_group and tv_first_condition have been found, tv_number_one
    // onward are never searched, and the message names tv_heading.
    missingId: {
      id = R.id.btn_ok;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.third_point_group;
      // findChildViewById returns whatever view carries the ID. If that view is not a Group, this
      // assignment throws ClassCastException rather than reaching the missing-ID path.
      Group thirdPointGroup = ViewBindings.findChildViewById(rootView, id);
      if (thirdPointGroup == null) {
        break missingId;
      }

      id = R.id.tv_first_condition;
      AppCompatTextView tvFirstCondition = ViewBindings.findChildViewById(rootView, id);
      if (tvFirstCondition == null) {
        break missingId;
      }

      id = R.id.tv_heading;
      AppCompatTextView tvHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvHeading == null) {
        break missingId;
      }

      id = R.id.tv_number_one;
      AppCompatTextView tvNumberOne = ViewBindings.findChildViewById(rootView, id);
      if (tvNumberOne == null) {
        break missingId;
      }

      id = R.id.tv_number_three;
      AppCompatTextView tvNumberThree = ViewBindings.findChildViewById(rootView, id);
      if (tvNumberThree == null) {
        break missingId;
      }

      id = R.id.tv_number_two;
      AppCompatTextView tvNumberTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvNumberTwo == null) {
        break missingId;
      }

      id = R.id.tv_second_condition;
      AppCompatTextView tvSecondCondition = ViewBindings.findChildViewById(rootView, id);
      if (tvSecondCondition == null) {
        break missingId;
      }

      id = R.id.tv_single_point;
      AppCompatTextView tvSinglePoint = ViewBindings.findChildViewById(rootView, id);
      if (tvSinglePoint == null) {
        break missingId;
      }

      id = R.id.tv_third_condition;
      AppCompatTextView tvThirdCondition = ViewBindings.findChildViewById(rootView, id);
      if (tvThirdCondition == null) {
        break missingId;
      }

      id = R.id.two_point_group;
      Group twoPointGroup = ViewBindings.findChildViewById(rootView, id);
      if (twoPointGroup == null) {
        break missingId;
      }

      // All eleven children have passed their checks, so only the ConstraintLayout cast of the
      // root can still fail.
      return new DialogLiveVitalOrArrayConditionBinding((ConstraintLayout) rootView, btnOk,
          thirdPointGroup, tvFirstCondition, tvHeading, tvNumberOne, tvNumberThree, tvNumberTwo,
          tvSecondCondition, tvSinglePoint, tvThirdCondition, twoPointGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
