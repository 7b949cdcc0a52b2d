/*
 * Binds a variant screen layout under a ConstraintLayout root that holds a toolbar, a connection
 * ribbon, a pull-to-refresh container, a scroll view, item containers and a divider, with no
 * button or serial-number views. inflate builds the views from
 * R.layout.layout_load_control_kit_purchase and passes the root to bind. bind looks up seven
 * children in order and returns a binding holding them, or throws on the first one that is absent.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public final class LayoutQuaviLioPurchaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final LinearLayout llItemContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final EnToolbar tbHome;

  @NonNull
  public final View viewDevider;

  /**
   * Private, so every instance passes through bind's null checks first.
   */
  private LayoutQuaviLioPurchaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull LinearLayout llContainer,
      @NonNull LinearLayout llItemContainer, @NonNull ScrollView scrollView,
      @NonNull EnToolbar tbHome, @NonNull View viewDevider) {
    this.rootView = rootView;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.llContainer = llContainer;
    this.llItemContainer = llItemContainer;
    this.scrollView = scrollView;
    this.tbHome = tbHome;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false; otherwise addView is called on null.
   */
  @NonNull
  public static LayoutQuaviLioPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the inflated root itself, which is what bind needs;
    // parent still supplies layout parameters when it is non-null.
    View root = inflater.inflate(R.layout.layout_load_control_kit_purchase, parent, false);
    if (attachToParent) {
      // Added after inflation so the returned binding wraps the new root while parent, when asked,
      // also contains it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutQuaviLioPurchaseBinding bind(@NonNull View rootView) {
    // On the first required view that is not found, leave the block and report its id.
    int id;
    // Order matters only for the error: if both llContainer and tbHome are absent, llContainer is
    // reported because it is checked first.
    missingId: {
      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.layoutPullToRefresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.llContainer;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.llItemContainer;
      LinearLayout llItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (llItemContainer == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tbHome;
      EnToolbar tbHome = ViewBindings.findChildViewById(rootView, id);
      if (tbHome == null) {
        break missingId;
      }

      id = R.id.viewDevider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind was given a root that is not a
      // ConstraintLayout.
      return new LayoutQuaviLioPurchaseBinding((ConstraintLayout) rootView,
          connectionRibbonView, layoutPullToRefresh, llContainer, llItemContainer, scrollView,
          tbHome, viewDevider);
    }
    // getResourceName turns the numeric id back into its package:type/name form, so the error text
    // identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
