/*
 * Binds a screen layout under a ConstraintLayout root that holds a toolbar, a connection ribbon, a
 * pull-to-refresh container, a scroll view, item containers, serial-number text and a delete
 * button. inflate creates the views from R.layout.layout_load_control_kit and hands the root to
 * bind. bind looks up thirteen children in declaration order and stores them in public final
 * fields. Callers then read those fields directly; the binding keeps no other state and never
 * queries the views again.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public final class LayoutQuaviLioBinding implements ViewBinding {
  /**
   * The same view that getRoot returns; it is the view handed to bind, not a child found by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btDeleteLoadControl;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final LinearLayout llItemContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final EnToolbar tbHome;

  @NonNull
  public final TextView tvChangeEnvoy;

  @NonNull
  public final TextView tvSerialNo;

  @NonNull
  public final TextView tvSerialNoTitle;

  @NonNull
  public final View view4;

  @NonNull
  public final View viewDevider;

  /**
   * Private, so the only way in is bind, which passes every reference only after checking it for
   * null.
   */
  private LayoutQuaviLioBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btDeleteLoadControl,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull LinearLayout linearLayout2,
      @NonNull LinearLayout llContainer, @NonNull LinearLayout llItemContainer,
      @NonNull ScrollView scrollView, @NonNull EnToolbar tbHome, @NonNull TextView tvChangeEnvoy,
      @NonNull TextView tvSerialNo, @NonNull TextView tvSerialNoTitle, @NonNull View view4,
      @NonNull View viewDevider) {
    this.rootView = rootView;
    this.btDeleteLoadControl = btDeleteLoadControl;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.linearLayout2 = linearLayout2;
    this.llContainer = llContainer;
    this.llItemContainer = llItemContainer;
    this.scrollView = scrollView;
    this.tbHome = tbHome;
    this.tvChangeEnvoy = tvChangeEnvoy;
    this.tvSerialNo = tvSerialNo;
    this.tvSerialNoTitle = tvSerialNoTitle;
    this.view4 = view4;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, parent must be non-null, because addView is called on it directly.
   */
  @NonNull
  public static LayoutQuaviLioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the new layout root rather than
    // parent, so bind gets the view it expects; parent, when given, still supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.layout_load_control_kit, parent, false);
    if (attachToParent) {
      // Attaching after inflation keeps root pointing at the inflated view while still adding it
      // to parent when asked.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutQuaviLioBinding bind(@NonNull View rootView) {
    // On the first required view that is not found, leave the block and report its id.
    int id;
    // Lookups run in the same order as the fields, so when several views are absent the error
    // names the earliest one in that order.
    missingId: {
      id = R.id.btDeleteLoadControl;
      // findChildViewById returns null rather than throwing when the id is not found under
      // rootView, which is what the null checks and breaks rely on.
      AppCompatButton btDeleteLoadControl = ViewBindings.findChildViewById(rootView, id);
      if (btDeleteLoadControl == null) {
        break missingId;
      }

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

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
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

      id = R.id.tvChangeEnvoy;
      TextView tvChangeEnvoy = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeEnvoy == null) {
        break missingId;
      }

      id = R.id.tvSerialNo;
      TextView tvSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNo == null) {
        break missingId;
      }

      id = R.id.tvSerialNoTitle;
      TextView tvSerialNoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNoTitle == null) {
        break missingId;
      }

      id = R.id.view4;
      View view4 = ViewBindings.findChildViewById(rootView, id);
      if (view4 == null) {
        break missingId;
      }

      id = R.id.viewDevider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException, and only after
      // all thirteen lookups have succeeded.
      return new LayoutQuaviLioBinding((ConstraintLayout) rootView, btDeleteLoadControl,
          connectionRibbonView, layoutPullToRefresh, linearLayout2, llContainer, llItemContainer,
          scrollView, tbHome, tvChangeEnvoy, tvSerialNo, tvSerialNoTitle, view4, viewDevider);
    }
    // id holds the id being looked up at the break; if view4 were absent, every id before it was
    // found and the message names view4.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
