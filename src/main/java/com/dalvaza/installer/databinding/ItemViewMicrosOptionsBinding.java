/*
 * Binds the item_view_micros_options layout: a ConstraintLayout root with a CheckBox and two text
 * views, the root also exposed as the public field root. inflate builds the tree from the resource
 * and hands it to bind, which finds the children by id and throws, naming the first one absent.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ItemViewMicrosOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox rbOptionSelected;

  /**
   * Refers to the same object as rootView; it comes from casting the bound root, not from an id
   * lookup.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final AppCompatTextView tvOptionSubText;

  @NonNull
  public final AppCompatTextView tvOptionText;

  private ItemViewMicrosOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox rbOptionSelected, @NonNull ConstraintLayout root,
      @NonNull AppCompatTextView tvOptionSubText, @NonNull AppCompatTextView tvOptionText) {
    this.rootView = rootView;
    this.rbOptionSelected = rbOptionSelected;
    this.root = root;
    this.tvOptionSubText = tvOptionSubText;
    this.tvOptionText = tvOptionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewMicrosOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the item root is returned. addView then requires parent
    // to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_view_micros_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewMicrosOptionsBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    missingId: {
      id = R.id.rb_option_selected;
      CheckBox rbOptionSelected = ViewBindings.findChildViewById(rootView, id);
      if (rbOptionSelected == null) {
        break missingId;
      }

      // This cast comes after the CheckBox lookup succeeds. A root that is not a ConstraintLayout
      // raises ClassCastException here, before the two text views are checked.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.tv_option_sub_text;
      AppCompatTextView tvOptionSubText = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionSubText == null) {
        break missingId;
      }

      id = R.id.tv_option_text;
      AppCompatTextView tvOptionText = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionText == null) {
        break missingId;
      }

      return new ItemViewMicrosOptionsBinding((ConstraintLayout) rootView, rbOptionSelected,
          root, tvOptionSubText, tvOptionText);
    }
    // Example: if only tv_option_text is missing, id is R.id.tv_option_text here and its resource
    // name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
