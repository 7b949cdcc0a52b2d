/*
 * Holds typed references to the views of the dialog_range_test_choice layout: a confirm button,
 * two checkboxes for the first question, two radio groups with their buttons for the second and
 * third questions, three question containers and three question texts. inflate builds the view
 * tree from the layout resource and hands its root to bind. bind looks up each required child by
 * id in a fixed order and throws on the first one that is absent. A binding is produced only once
 * all sixteen children are found, so every public field is non-null afterwards.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogRangeTestChoiceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btConfirm;

  @NonNull
  public final AppCompatCheckBox cbQuestion1Encharge;

  @NonNull
  public final AppCompatCheckBox cbQuestion1Solrovo;

  @NonNull
  public final ConstraintLayout clQuestion1;

  @NonNull
  public final ConstraintLayout clQuestion2;

  @NonNull
  public final ConstraintLayout clQuestion3;

  @NonNull
  public final AppCompatRadioButton rbQuestion2No;

  @NonNull
  public final AppCompatRadioButton rbQuestion2Yes;

  /**
   * Filled from the view with id rbQuestion3SolrovoEncharge, not from an id matching this field's
   * name.
   */
  @NonNull
  public final AppCompatRadioButton rbQuestion3Both;

  /**
   * Filled from the view with id rbQuestion3EnvoyEncharge.
   */
  @NonNull
  public final AppCompatRadioButton rbQuestion3Encharge;

  /**
   * Filled from the view with id rbQuestion3EnvoySolrovo.
   */
  @NonNull
  public final AppCompatRadioButton rbQuestion3Solrovo;

  @NonNull
  public final RadioGroup rgQuestion2;

  @NonNull
  public final RadioGroup rgQuestion3;

  @NonNull
  public final AppCompatTextView tvQuestion1;

  @NonNull
  public final AppCompatTextView tvQuestion2;

  @NonNull
  public final AppCompatTextView tvQuestion3;

  /**
   * Private, so instances come only from bind, which passes each view only after checking it is
   * non-null.
   */
  private DialogRangeTestChoiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btConfirm, @NonNull AppCompatCheckBox cbQuestion1Encharge,
      @NonNull AppCompatCheckBox cbQuestion1Solrovo, @NonNull ConstraintLayout clQuestion1,
      @NonNull ConstraintLayout clQuestion2, @NonNull ConstraintLayout clQuestion3,
      @NonNull AppCompatRadioButton rbQuestion2No, @NonNull AppCompatRadioButton rbQuestion2Yes,
      @NonNull AppCompatRadioButton rbQuestion3Both,
      @NonNull AppCompatRadioButton rbQuestion3Encharge,
      @NonNull AppCompatRadioButton rbQuestion3Solrovo, @NonNull RadioGroup rgQuestion2,
      @NonNull RadioGroup rgQuestion3, @NonNull AppCompatTextView tvQuestion1,
      @NonNull AppCompatTextView tvQuestion2, @NonNull AppCompatTextView tvQuestion3) {
    this.rootView = rootView;
    this.btConfirm = btConfirm;
    this.cbQuestion1Encharge = cbQuestion1Encharge;
    this.cbQuestion1Solrovo = cbQuestion1Solrovo;
    this.clQuestion1 = clQuestion1;
    this.clQuestion2 = clQuestion2;
    this.clQuestion3 = clQuestion3;
    this.rbQuestion2No = rbQuestion2No;
    this.rbQuestion2Yes = rbQuestion2Yes;
    this.rbQuestion3Both = rbQuestion3Both;
    this.rbQuestion3Encharge = rbQuestion3Encharge;
    this.rbQuestion3Solrovo = rbQuestion3Solrovo;
    this.rgQuestion2 = rgQuestion2;
    this.rgQuestion3 = rgQuestion3;
    this.tvQuestion1 = tvQuestion1;
    this.tvQuestion2 = tvQuestion2;
    this.tvQuestion3 = tvQuestion3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRangeTestChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build layout params for the
    // root from that parent while leaving it detached. The attach is done by hand below, so bind
    // always receives the layout's own root and never the parent.
    View root = inflater.inflate(R.layout.dialog_range_test_choice, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Because addView runs first, a layout that lacks a required id leaves the root already added
    // to parent when bind throws.
    return bind(root);
  }

  @NonNull
  public static DialogRangeTestChoiceBinding bind(@NonNull View rootView) {
    // On a missing child view, break out with its id for the error message.
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the id that was not found.
    // For example, if btConfirm and cbQuestion1Encharge are found but cbQuestion1Solrovo is not,
    // the third step breaks with id equal to R.id.cbQuestion1Solrovo.
    missingId: {
      id = R.id.btConfirm;
      // findChildViewById returns null when no view with that id exists below rootView. A view of
      // another class under that id fails the assignment with ClassCastException instead of
      // reaching the break.
      AppCompatButton btConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btConfirm == null) {
        break missingId;
      }

      id = R.id.cbQuestion1Encharge;
      AppCompatCheckBox cbQuestion1Encharge = ViewBindings.findChildViewById(rootView, id);
      if (cbQuestion1Encharge == null) {
        break missingId;
      }

      id = R.id.cbQuestion1Solrovo;
      AppCompatCheckBox cbQuestion1Solrovo = ViewBindings.findChildViewById(rootView, id);
      if (cbQuestion1Solrovo == null) {
        break missingId;
      }

      id = R.id.clQuestion1;
      ConstraintLayout clQuestion1 = ViewBindings.findChildViewById(rootView, id);
      if (clQuestion1 == null) {
        break missingId;
      }

      id = R.id.clQuestion2;
      ConstraintLayout clQuestion2 = ViewBindings.findChildViewById(rootView, id);
      if (clQuestion2 == null) {
        break missingId;
      }

      id = R.id.clQuestion3;
      ConstraintLayout clQuestion3 = ViewBindings.findChildViewById(rootView, id);
      if (clQuestion3 == null) {
        break missingId;
      }

      id = R.id.rbQuestion2No;
      AppCompatRadioButton rbQuestion2No = ViewBindings.findChildViewById(rootView, id);
      if (rbQuestion2No == null) {
        break missingId;
      }

      id = R.id.rbQuestion2Yes;
      AppCompatRadioButton rbQuestion2Yes = ViewBindings.findChildViewById(rootView, id);
      if (rbQuestion2Yes == null) {
        break missingId;
      }

      // The lookups follow the order of the constructor's parameters; the id here differs from the
      // name of the variable it fills.
      id = R.id.rbQuestion3SolrovoEncharge;
      AppCompatRadioButton rbQuestion3Both = ViewBindings.findChildViewById(rootView, id);
      if (rbQuestion3Both == null) {
        break missingId;
      }

      id = R.id.rbQuestion3EnvoyEncharge;
      AppCompatRadioButton rbQuestion3Encharge = ViewBindings.findChildViewById(rootView, id);
      if (rbQuestion3Encharge == null) {
        break missingId;
      }

      id = R.id.rbQuestion3EnvoySolrovo;
      AppCompatRadioButton rbQuestion3Solrovo = ViewBindings.findChildViewById(rootView, id);
      if (rbQuestion3Solrovo == null) {
        break missingId;
      }

      id = R.id.rgQuestion2;
      RadioGroup rgQuestion2 = ViewBindings.findChildViewById(rootView, id);
      if (rgQuestion2 == null) {
        break missingId;
      }

      id = R.id.rgQuestion3;
      RadioGroup rgQuestion3 = ViewBindings.findChildViewById(rootView, id);
      if (rgQuestion3 == null) {
        break missingId;
      }

      id = R.id.tvQuestion1;
      AppCompatTextView tvQuestion1 = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestion1 == null) {
        break missingId;
      }

      id = R.id.tvQuestion2;
      AppCompatTextView tvQuestion2 = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestion2 == null) {
        break missingId;
      }

      id = R.id.tvQuestion3;
      AppCompatTextView tvQuestion3 = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestion3 == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new DialogRangeTestChoiceBinding((ConstraintLayout) rootView, btConfirm,
          cbQuestion1Encharge, cbQuestion1Solrovo, clQuestion1, clQuestion2, clQuestion3,
          rbQuestion2No, rbQuestion2Yes, rbQuestion3Both, rbQuestion3Encharge,
          rbQuestion3Solrovo, rgQuestion2, rgQuestion3, tvQuestion1, tvQuestion2, tvQuestion3);
    }
    // getResourceName turns the integer id into its full package:type/entry name, so the message
    // names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
