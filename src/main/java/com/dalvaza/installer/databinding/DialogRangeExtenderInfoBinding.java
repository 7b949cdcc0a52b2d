/*
 * Gives typed access to the eight child views of the R.layout.dialog_range_extender_info layout,
 * whose root is a ConstraintLayout. Either inflate overload creates the tree and passes it to
 * bind. bind finds the views one by one and only then calls the private constructor, so an
 * instance never holds a null field. A missing ID makes bind throw a NullPointerException that
 * names the ID; a root of the wrong type makes it throw a ClassCastException.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogRangeExtenderInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnProceed;

  /**
   * Typed as AppCompatCheckBox, so the matching element in the layout must be that class or a
   * subclass of it.
   */
  @NonNull
  public final AppCompatCheckBox cbConfirm;

  @NonNull
  public final AppCompatTextView tvLearnMore;

  @NonNull
  public final AppCompatTextView tvNote1;

  @NonNull
  public final AppCompatTextView tvNote2;

  @NonNull
  public final AppCompatTextView tvNumber1;

  @NonNull
  public final AppCompatTextView tvNumber2;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Called only from bind once all eight lookups have returned non-null views.
   */
  private DialogRangeExtenderInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnProceed, @NonNull AppCompatCheckBox cbConfirm,
      @NonNull AppCompatTextView tvLearnMore, @NonNull AppCompatTextView tvNote1,
      @NonNull AppCompatTextView tvNote2, @NonNull AppCompatTextView tvNumber1,
      @NonNull AppCompatTextView tvNumber2, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.btnProceed = btnProceed;
    this.cbConfirm = cbConfirm;
    this.tvLearnMore = tvLearnMore;
    this.tvNote1 = tvNote1;
    this.tvNote2 = tvNote2;
    this.tvNumber1 = tvNumber1;
    this.tvNumber2 = tvNumber2;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attach, so the root gets no
   * parent-derived layout params.
   */
  @NonNull
  public static DialogRangeExtenderInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRangeExtenderInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false here, and the optional addView below does the attaching; that call needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_range_extender_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRangeExtenderInfoBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // IDs with numeric suffixes such as tv_note_1 become fields such as tvNote1. They are tried in
    // alphabetical order, so tv_note_2 is checked before tv_number_1.
    missingId: {
      id = R.id.btn_proceed;
      AppCompatButton btnProceed = ViewBindings.findChildViewById(rootView, id);
      if (btnProceed == null) {
        break missingId;
      }

      id = R.id.cb_confirm;
      AppCompatCheckBox cbConfirm = ViewBindings.findChildViewById(rootView, id);
      if (cbConfirm == null) {
        break missingId;
      }

      id = R.id.tv_learn_more;
      AppCompatTextView tvLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (tvLearnMore == null) {
        break missingId;
      }

      id = R.id.tv_note_1;
      AppCompatTextView tvNote1 = ViewBindings.findChildViewById(rootView, id);
      if (tvNote1 == null) {
        break missingId;
      }

      id = R.id.tv_note_2;
      AppCompatTextView tvNote2 = ViewBindings.findChildViewById(rootView, id);
      if (tvNote2 == null) {
        break missingId;
      }

      id = R.id.tv_number_1;
      AppCompatTextView tvNumber1 = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber1 == null) {
        break missingId;
      }

      id = R.id.tv_number_2;
      AppCompatTextView tvNumber2 = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber2 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root cast is the final check.
      return new DialogRangeExtenderInfoBinding((ConstraintLayout) rootView, btnProceed, cbConfirm,
          tvLearnMore, tvNote1, tvNote2, tvNumber1, tvNumber2, tvTitle);
    }
    // The message uses the package:type/entry resource name, for example one ending in
    // :id/cb_confirm if the check box is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
