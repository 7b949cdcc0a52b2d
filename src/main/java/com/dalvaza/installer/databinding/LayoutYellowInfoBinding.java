/*
 * Gives typed access to a layout whose ConstraintLayout root holds three text views and a nested
 * ConstraintLayout. inflate builds the tree from the layout resource and passes it to bind; bind
 * also accepts a tree built elsewhere. bind checks the four child ids in a fixed order and throws,
 * naming the first missing one. A caller therefore gets either a complete binding or an exception,
 * never a partly filled one.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutYellowInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvBottomMessage;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvNavigate;

  /**
   * A nested container found by id, separate from the root that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout viewInfo;

  private LayoutYellowInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvBottomMessage, @NonNull TextView tvMessage, @NonNull TextView tvNavigate,
      @NonNull ConstraintLayout viewInfo) {
    this.rootView = rootView;
    this.tvBottomMessage = tvBottomMessage;
    this.tvMessage = tvMessage;
    this.tvNavigate = tvNavigate;
    this.viewInfo = viewInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutYellowInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent is still passed so the inflater can create
    // layout params that suit it for the new root, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.layout_yellow_info, parent, false);
    // When attachToParent is true, parent must be non-null; a null parent makes addView throw
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutYellowInfoBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when its view is missing.
    int id;
    // Lookups run in the order tvBottomMessage, tvMessage, tvNavigate, viewInfo. If several ids
    // are absent, only the first in that order appears in the message.
    missingId: {
      id = R.id.tvBottomMessage;
      TextView tvBottomMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomMessage == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvNavigate;
      TextView tvNavigate = ViewBindings.findChildViewById(rootView, id);
      if (tvNavigate == null) {
        break missingId;
      }

      id = R.id.viewInfo;
      ConstraintLayout viewInfo = ViewBindings.findChildViewById(rootView, id);
      if (viewInfo == null) {
        break missingId;
      }

      return new LayoutYellowInfoBinding((ConstraintLayout) rootView, tvBottomMessage, tvMessage,
          tvNavigate, viewInfo);
    }
    // Reached only by a break, so id is the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
