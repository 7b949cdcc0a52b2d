/*
 * Binds the Encharge options row: two port LinearLayouts, each paired with a CheckBox, and one
 * option text view under a ConstraintLayout root. inflate creates the row without attaching, adds
 * it to the parent on request and calls bind. bind finds the five children in order and either
 * returns them all in a new binding or throws NullPointerException carrying the first missing ID's
 * resource name. The binding only stores references; checked state and text stay as the layout
 * defines them.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ItemViewEnchargeOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llDerPort;

  @NonNull
  public final LinearLayout llEnchargePort;

  /**
   * The view under this ID must be a CheckBox or a subclass, because the generic lookup result is
   * cast to CheckBox on assignment.
   */
  @NonNull
  public final CheckBox rbDerPortOptionSelected;

  @NonNull
  public final CheckBox rbEnchargePortOptionSelected;

  @NonNull
  public final AppCompatTextView tvOptionText;

  private ItemViewEnchargeOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llDerPort, @NonNull LinearLayout llEnchargePort,
      @NonNull CheckBox rbDerPortOptionSelected, @NonNull CheckBox rbEnchargePortOptionSelected,
      @NonNull AppCompatTextView tvOptionText) {
    this.rootView = rootView;
    this.llDerPort = llDerPort;
    this.llEnchargePort = llEnchargePort;
    this.rbDerPortOptionSelected = rbDerPortOptionSelected;
    this.rbEnchargePortOptionSelected = rbEnchargePortOptionSelected;
    this.tvOptionText = tvOptionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewEnchargeOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation. Passing attachToParent true with
    // a null parent therefore fails at addView, not here.
    View root = inflater.inflate(R.layout.item_view_encharge_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewEnchargeOptionsBinding bind(@NonNull View rootView) {
    int id;
    // For example, if llDerPort and llEnchargePort exist but rbDerPortOptionSelected does not,
    // control leaves the block with id set to that checkbox's ID, and the remaining two lookups
    // are skipped.
    missingId: {
      id = R.id.llDerPort;
      LinearLayout llDerPort = ViewBindings.findChildViewById(rootView, id);
      if (llDerPort == null) {
        break missingId;
      }

      id = R.id.llEnchargePort;
      LinearLayout llEnchargePort = ViewBindings.findChildViewById(rootView, id);
      if (llEnchargePort == null) {
        break missingId;
      }

      id = R.id.rbDerPortOptionSelected;
      CheckBox rbDerPortOptionSelected = ViewBindings.findChildViewById(rootView, id);
      if (rbDerPortOptionSelected == null) {
        break missingId;
      }

      id = R.id.rbEnchargePortOptionSelected;
      CheckBox rbEnchargePortOptionSelected = ViewBindings.findChildViewById(rootView, id);
      if (rbEnchargePortOptionSelected == null) {
        break missingId;
      }

      id = R.id.tvOptionText;
      AppCompatTextView tvOptionText = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionText == null) {
        break missingId;
      }

      return new ItemViewEnchargeOptionsBinding((ConstraintLayout) rootView, llDerPort,
          llEnchargePort, rbDerPortOptionSelected, rbEnchargePortOptionSelected, tvOptionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
