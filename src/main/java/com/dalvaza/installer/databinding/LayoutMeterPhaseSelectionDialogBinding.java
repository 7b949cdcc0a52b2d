/*
 * Inflates or wraps the meter phase selection dialog layout and exposes its buttons, phase radio
 * controls, diagram cards and texts as typed final fields. Both inflate overloads end in bind,
 * which resolves each required child id under the root in a fixed order and passes them to the
 * private constructor. A missing child makes bind throw with that id's resource name. The binding
 * therefore exists only when all thirteen children were found.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutMeterPhaseSelectionDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnNoExpert;

  @NonNull
  public final AppCompatButton btnYesWizard;

  @NonNull
  public final CardView imgSinglePhaseDiagram;

  @NonNull
  public final CardView imgThreePhaseDiagram;

  @NonNull
  public final View margin2;

  @NonNull
  public final ScrollView radioScrollView;

  @NonNull
  public final RadioButton rbPhaseOne;

  @NonNull
  public final RadioButton rbPhaseThree;

  @NonNull
  public final RadioButton rbPhaseTwo;

  @NonNull
  public final RadioGroup rgPhaseType;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvMeterInfo;

  @NonNull
  public final TextView tvSubTitle;

  /**
   * Arguments are positional and sorted by name rather than by meaning, so rbPhaseThree comes
   * before rbPhaseTwo; because they share a type, swapping them would compile and bind the wrong
   * buttons.
   */
  private LayoutMeterPhaseSelectionDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnNoExpert, @NonNull AppCompatButton btnYesWizard,
      @NonNull CardView imgSinglePhaseDiagram, @NonNull CardView imgThreePhaseDiagram,
      @NonNull View margin2, @NonNull ScrollView radioScrollView, @NonNull RadioButton rbPhaseOne,
      @NonNull RadioButton rbPhaseThree, @NonNull RadioButton rbPhaseTwo,
      @NonNull RadioGroup rgPhaseType, @NonNull TextView tvDesc, @NonNull TextView tvMeterInfo,
      @NonNull TextView tvSubTitle) {
    this.rootView = rootView;
    this.btnNoExpert = btnNoExpert;
    this.btnYesWizard = btnYesWizard;
    this.imgSinglePhaseDiagram = imgSinglePhaseDiagram;
    this.imgThreePhaseDiagram = imgThreePhaseDiagram;
    this.margin2 = margin2;
    this.radioScrollView = radioScrollView;
    this.rbPhaseOne = rbPhaseOne;
    this.rbPhaseThree = rbPhaseThree;
    this.rbPhaseTwo = rbPhaseTwo;
    this.rgPhaseType = rgPhaseType;
    this.tvDesc = tvDesc;
    this.tvMeterInfo = tvMeterInfo;
    this.tvSubTitle = tvSubTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params from a container;
   * suits content that is later placed in a dialog by the caller.
   */
  @NonNull
  public static LayoutMeterPhaseSelectionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With a parent given, LayoutInflater can build the root's layout params from it even though
   * attaching is done separately below.
   */
  @NonNull
  public static LayoutMeterPhaseSelectionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so the returned view is the layout root itself,
    // which is what bind needs; attaching happens afterwards as a separate step.
    View root = inflater.inflate(R.layout.layout_meter_phase_selection_dialog, parent, false);
    // Passing attachToParent true with a null parent fails with a NullPointerException on the
    // addView call, as there is no null check.
    if (attachToParent) {
      parent.addView(root);
    }
    // The returned binding refers to the same root that was just inflated and possibly attached.
    return bind(root);
  }

  @NonNull
  public static LayoutMeterPhaseSelectionDialogBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Labeled block: a failed lookup breaks out with id holding the missing resource, skipping the
    // return below and reaching the throw.
    missingId: {
      id = R.id.btnNoExpert;
      AppCompatButton btnNoExpert = ViewBindings.findChildViewById(rootView, id);
      if (btnNoExpert == null) {
        break missingId;
      }

      id = R.id.btnYesWizard;
      AppCompatButton btnYesWizard = ViewBindings.findChildViewById(rootView, id);
      if (btnYesWizard == null) {
        break missingId;
      }

      id = R.id.imgSinglePhaseDiagram;
      CardView imgSinglePhaseDiagram = ViewBindings.findChildViewById(rootView, id);
      if (imgSinglePhaseDiagram == null) {
        break missingId;
      }

      id = R.id.imgThreePhaseDiagram;
      CardView imgThreePhaseDiagram = ViewBindings.findChildViewById(rootView, id);
      if (imgThreePhaseDiagram == null) {
        break missingId;
      }

      id = R.id.margin2;
      View margin2 = ViewBindings.findChildViewById(rootView, id);
      if (margin2 == null) {
        break missingId;
      }

      id = R.id.radioScrollView;
      ScrollView radioScrollView = ViewBindings.findChildViewById(rootView, id);
      if (radioScrollView == null) {
        break missingId;
      }

      // The three radio buttons are looked up directly under the root, independently of
      // rgPhaseType, so each is found wherever it sits in the tree.
      id = R.id.rbPhaseOne;
      RadioButton rbPhaseOne = ViewBindings.findChildViewById(rootView, id);
      if (rbPhaseOne == null) {
        break missingId;
      }

      id = R.id.rbPhaseThree;
      RadioButton rbPhaseThree = ViewBindings.findChildViewById(rootView, id);
      if (rbPhaseThree == null) {
        break missingId;
      }

      id = R.id.rbPhaseTwo;
      RadioButton rbPhaseTwo = ViewBindings.findChildViewById(rootView, id);
      if (rbPhaseTwo == null) {
        break missingId;
      }

      id = R.id.rgPhaseType;
      RadioGroup rgPhaseType = ViewBindings.findChildViewById(rootView, id);
      if (rgPhaseType == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvMeterInfo;
      TextView tvMeterInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMeterInfo == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      // Reached only when all thirteen children were found; a root that is not a ConstraintLayout
      // throws ClassCastException at this cast.
      return new LayoutMeterPhaseSelectionDialogBinding((ConstraintLayout) rootView, btnNoExpert,
          btnYesWizard, imgSinglePhaseDiagram, imgThreePhaseDiagram, margin2, radioScrollView,
          rbPhaseOne, rbPhaseThree, rbPhaseTwo, rgPhaseType, tvDesc, tvMeterInfo, tvSubTitle);
    }
    // Builds the message from the full resource name, such as one ending in :id/tvSubTitle, so the
    // missing view can be identified; only the first missing id in lookup order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
