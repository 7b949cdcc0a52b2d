/*
 * Binds the item_view_gateway_options layout: a ConstraintLayout root holding a CheckBox and two
 * text views. inflate creates the tree from the resource and passes it to bind, which looks up
 * each child by id and throws on the first one not found.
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

public final class ItemViewGatewayOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox rbOptionSelected;

  @NonNull
  public final AppCompatTextView tvOptionSubText;

  @NonNull
  public final AppCompatTextView tvOptionText;

  private ItemViewGatewayOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox rbOptionSelected, @NonNull AppCompatTextView tvOptionSubText,
      @NonNull AppCompatTextView tvOptionText) {
    this.rootView = rootView;
    this.rbOptionSelected = rbOptionSelected;
    this.tvOptionSubText = tvOptionSubText;
    this.tvOptionText = tvOptionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewGatewayOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the item root itself, which bind needs. addView
    // then attaches it only on request, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_view_gateway_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewGatewayOptionsBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    // The three lookups run in the order rb_option_selected, tv_option_sub_text, tv_option_text.
    // id keeps whichever one was being searched when a lookup returned null, and that is the one
    // reported below.
    missingId: {
      id = R.id.rb_option_selected;
      CheckBox rbOptionSelected = ViewBindings.findChildViewById(rootView, id);
      if (rbOptionSelected == null) {
        break missingId;
      }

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

      // The root cast fails with ClassCastException if bind is given a view that is not a
      // ConstraintLayout.
      return new ItemViewGatewayOptionsBinding((ConstraintLayout) rootView, rbOptionSelected,
          tvOptionSubText, tvOptionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
