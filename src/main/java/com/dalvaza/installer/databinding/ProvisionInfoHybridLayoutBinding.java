/*
 * Gives typed access to a screen whose ConstraintLayout root holds a toolbar, a connection ribbon
 * and a ComposeView that hosts Jetpack Compose content inside this view tree. inflate builds the
 * tree and passes it to bind. bind finds the three children by id and throws with the first
 * missing one's name. The binding only holds references and sets no content or state on them.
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
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class ProvisionInfoHybridLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nothing here calls setContent; the view shows no Compose UI until content is set on it.
   */
  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final EnToolbar tbHome;

  private ProvisionInfoHybridLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView composeView, @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull EnToolbar tbHome) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.connectionRibbonView = connectionRibbonView;
    this.tbHome = tbHome;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProvisionInfoHybridLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so when attachToParent is true the root is added exactly once, by
    // the addView below.
    View root = inflater.inflate(R.layout.provision_info_hybrid_layout, parent, false);
    // Requires a non-null parent when true; otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProvisionInfoHybridLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when its view is missing.
    int id;
    // Lookups run composeView, connection_ribbon_view, tbHome, so a missing composeView is
    // reported even if later views are also absent.
    missingId: {
      id = R.id.composeView;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.connection_ribbon_view;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.tbHome;
      EnToolbar tbHome = ViewBindings.findChildViewById(rootView, id);
      if (tbHome == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root and throws ClassCastException otherwise.
      return new ProvisionInfoHybridLayoutBinding((ConstraintLayout) rootView, composeView,
          connectionRibbonView, tbHome);
    }
    // Resolves the failed id to its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
