/*
 * Binds fragment_torrilia_list: inflate creates the view tree and hands its root to bind. bind
 * resolves each id in a fixed order and, once all are found, builds the binding through the
 * private constructor. The yellowBoxTorriLia id marks an included layout, so its root is wrapped
 * in an InfoLayoutNewBinding, while the other views are stored as found. Callers then use the
 * public fields and getRoot; the object keeps no other state.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

/**
 * View binding for fragment_torrilia_list; every field is resolved once in bind() and none may be
 * null, so a layout edit that drops or renames an id fails at bind time rather than at first use.
 */
public final class FragmentTorriliaListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout btnBottom;

  @NonNull
  public final ImageView btnImage;

  @NonNull
  public final TextView btnText;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * The field name is camel-cased, but the resource id it comes from is layout_pull_to_refresh,
   * and that is the name a missing-view message shows.
   */
  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final RecyclerView rvDeviceArray;

  @NonNull
  public final EnToolbar tbDetails;

  /**
   * Typed as plain View, so any view class carrying this id passes the lookup.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final InfoLayoutNewBinding yellowBoxTorriLia;

  private FragmentTorriliaListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout btnBottom, @NonNull ImageView btnImage, @NonNull TextView btnText,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull RecyclerView rvDeviceArray,
      @NonNull EnToolbar tbDetails, @NonNull View view1,
      @NonNull InfoLayoutNewBinding yellowBoxTorriLia) {
    this.rootView = rootView;
    this.btnBottom = btnBottom;
    this.btnImage = btnImage;
    this.btnText = btnText;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.rvDeviceArray = rvDeviceArray;
    this.tbDetails = tbDetails;
    this.view1 = view1;
    this.yellowBoxTorriLia = yellowBoxTorriLia;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTorriliaListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false keeps the returned view as the inflated root, which bind needs, while
    // parent still supplies layout params for it.
    View root = inflater.inflate(R.layout.fragment_torrilia_list, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, or else this line throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTorriliaListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is reassigned before every lookup so that after a break it holds the id of the view not
      // found; the first missing one in this order is the one reported.
      id = R.id.btnBottom;
      // The generic result is cast to LinearLayout on assignment, so a view with this id but of
      // another class throws ClassCastException.
      LinearLayout btnBottom = ViewBindings.findChildViewById(rootView, id);
      if (btnBottom == null) {
        break missingId;
      }

      id = R.id.btnImage;
      ImageView btnImage = ViewBindings.findChildViewById(rootView, id);
      if (btnImage == null) {
        break missingId;
      }

      id = R.id.btnText;
      TextView btnText = ViewBindings.findChildViewById(rootView, id);
      if (btnText == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.layout_pull_to_refresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.rvDeviceArray;
      RecyclerView rvDeviceArray = ViewBindings.findChildViewById(rootView, id);
      if (rvDeviceArray == null) {
        break missingId;
      }

      id = R.id.tbDetails;
      EnToolbar tbDetails = ViewBindings.findChildViewById(rootView, id);
      if (tbDetails == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.yellowBoxTorriLia;
      View yellowBoxTorriLia = ViewBindings.findChildViewById(rootView, id);
      if (yellowBoxTorriLia == null) {
        break missingId;
      }
      // Runs last, after every other id has been found, so a missing view elsewhere is reported
      // before this nested bind is reached.
      InfoLayoutNewBinding binding_yellowBoxTorriLia = InfoLayoutNewBinding.bind(yellowBoxTorriLia);

      // The cast requires the layout's root to be a ConstraintLayout.
      return new FragmentTorriliaListBinding((ConstraintLayout) rootView, btnBottom, btnImage,
          btnText, connectionRibbonView, layoutPullToRefresh, rvDeviceArray, tbDetails, view1,
          binding_yellowBoxTorriLia);
    }
    // Only a break gets here; getResourceName turns the id into its package:type/name text, for
    // example ending in layout_pull_to_refresh when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
