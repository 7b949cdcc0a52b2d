/*
 * Wraps a select-network layout whose root is a ConstraintLayout, so callers can reach its
 * divider, option list and text view without repeated lookups. bind searches for each child by id
 * in a fixed order and stops at the first one it cannot find, throwing with that id's resource
 * name. When every lookup succeeds, it builds the instance, and getRoot returns the root it was
 * given.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutSelectNetworkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clSelectNetworkBody;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView rvOptions;

  @NonNull
  public final AppCompatTextView tvNodData;

  private LayoutSelectNetworkBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clSelectNetworkBody, @NonNull View divider,
      @NonNull RecyclerView rvOptions, @NonNull AppCompatTextView tvNodData) {
    this.rootView = rootView;
    this.clSelectNetworkBody = clSelectNetworkBody;
    this.divider = divider;
    this.rvOptions = rvOptions;
    this.tvNodData = tvNodData;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSelectNetworkBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      // The root itself serves as the body container, so it is cast rather than looked up. A root
      // of any other type fails here with ClassCastException, before any id is checked.
      ConstraintLayout clSelectNetworkBody = (ConstraintLayout) rootView;

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.rvOptions;
      RecyclerView rvOptions = ViewBindings.findChildViewById(rootView, id);
      if (rvOptions == null) {
        break missingId;
      }

      id = R.id.tvNodData;
      AppCompatTextView tvNodData = ViewBindings.findChildViewById(rootView, id);
      if (tvNodData == null) {
        break missingId;
      }

      return new LayoutSelectNetworkBinding((ConstraintLayout) rootView, clSelectNetworkBody,
          divider, rvOptions, tvNodData);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
