/*
 * Binds the envoy_replacement_fragment layout, a ConstraintLayout holding a ComposeView and an
 * EnToolbar, to typed fields. Unlike the dialog holders it offers only the three-argument inflate,
 * so callers always state a parent and whether to attach; bind then requires both children.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class EnvoyReplacementFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final EnToolbar tbLanneLix;

  private EnvoyReplacementFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView composeView, @NonNull EnToolbar tbLanneLix) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.tbLanneLix = tbLanneLix;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnvoyReplacementFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached so the return value is the layout root, not parent; the parent only
    // contributes layout parameters.
    View root = inflater.inflate(R.layout.envoy_replacement_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnvoyReplacementFragmentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // The resource id is compose_view while the field is composeView, so the missing-view
      // message would name compose_view.
      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.tbLanneLix;
      EnToolbar tbLanneLix = ViewBindings.findChildViewById(rootView, id);
      if (tbLanneLix == null) {
        break missingId;
      }

      // Both children exist at this point; the cast still requires the root to be a
      // ConstraintLayout.
      return new EnvoyReplacementFragmentBinding((ConstraintLayout) rootView, composeView,
          tbLanneLix);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
