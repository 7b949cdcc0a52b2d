/*
 * Binds a layout with a radio group and three radio buttons, exposing each through a final field.
 * inflate creates the view tree and hands the root to bind. bind fills the holder only after
 * finding all four views; otherwise it throws with the first missing ID. Which button is checked
 * is left to the radio group and its callers.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutTorriliaPhaseRadioGroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The group and its buttons are each looked up from the root, so every field reaches its view
   * directly without walking the group.
   */
  @NonNull
  public final RadioGroup rgPhase;

  @NonNull
  public final RadioButton rgPhaseOne;

  @NonNull
  public final RadioButton rgPhaseThree;

  @NonNull
  public final RadioButton rgPhaseTwo;

  private LayoutTorriliaPhaseRadioGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioGroup rgPhase, @NonNull RadioButton rgPhaseOne,
      @NonNull RadioButton rgPhaseThree, @NonNull RadioButton rgPhaseTwo) {
    this.rootView = rootView;
    this.rgPhase = rgPhase;
    this.rgPhaseOne = rgPhaseOne;
    this.rgPhaseThree = rgPhaseThree;
    this.rgPhaseTwo = rgPhaseTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTorriliaPhaseRadioGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent while unattached gives layout params from that parent and still
    // returns this layout's root; addView then attaches it only when asked.
    View root = inflater.inflate(R.layout.layout_torrilia_phase_radio_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTorriliaPhaseRadioGroupBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.rg_phase;
      RadioGroup rgPhase = ViewBindings.findChildViewById(rootView, id);
      if (rgPhase == null) {
        break missingId;
      }

      id = R.id.rg_phase_one;
      RadioButton rgPhaseOne = ViewBindings.findChildViewById(rootView, id);
      if (rgPhaseOne == null) {
        break missingId;
      }

      // Buttons are looked up as one, three, two, the same as the field order rather than numeric
      // order, so if rg_phase_three and rg_phase_two are both absent, rg_phase_three is reported.
      id = R.id.rg_phase_three;
      RadioButton rgPhaseThree = ViewBindings.findChildViewById(rootView, id);
      if (rgPhaseThree == null) {
        break missingId;
      }

      id = R.id.rg_phase_two;
      RadioButton rgPhaseTwo = ViewBindings.findChildViewById(rootView, id);
      if (rgPhaseTwo == null) {
        break missingId;
      }

      return new LayoutTorriliaPhaseRadioGroupBinding((ConstraintLayout) rootView, rgPhase,
          rgPhaseOne, rgPhaseThree, rgPhaseTwo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
