/*
 * Gives typed access to the views of the fragment_meter_detail layout, whose root is a
 * ConstraintLayout. inflate builds the tree and hands its root to bind. bind resolves fourteen
 * required children by id in a fixed order and passes them, with the root, to the private
 * constructor. Every field is a direct view reference, including the project views
 * ConnectionRibbonView, EnToolbar and ReloadFrameLayout. A missing child makes bind throw with
 * that child's resource name.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public final class FragmentMeterDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btMeterAction;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final LinearLayout llItemContainer;

  @NonNull
  public final LinearLayout llType;

  @NonNull
  public final ImageView subStatusIcon;

  @NonNull
  public final EnToolbar tbMeterDetail;

  @NonNull
  public final TextView tvDeviceStatus;

  @NonNull
  public final TextView tvLastUpdate;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvType;

  /**
   * view1, view3 and view4 are typed as plain View, so only View methods are available on them
   * without a cast.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  /**
   * Only bind calls this, after each argument has passed its null check.
   */
  private FragmentMeterDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btMeterAction, @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull LinearLayout llItemContainer,
      @NonNull LinearLayout llType, @NonNull ImageView subStatusIcon,
      @NonNull EnToolbar tbMeterDetail, @NonNull TextView tvDeviceStatus,
      @NonNull TextView tvLastUpdate, @NonNull TextView tvTitle, @NonNull TextView tvType,
      @NonNull View view1, @NonNull View view3, @NonNull View view4) {
    this.rootView = rootView;
    this.btMeterAction = btMeterAction;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.llItemContainer = llItemContainer;
    this.llType = llType;
    this.subStatusIcon = subStatusIcon;
    this.tbMeterDetail = tbMeterDetail;
    this.tvDeviceStatus = tvDeviceStatus;
    this.tvLastUpdate = tvLastUpdate;
    this.tvTitle = tvTitle;
    this.tvType = tvType;
    this.view1 = view1;
    this.view3 = view3;
    this.view4 = view4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMeterDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only for layout parameters and attaches manually below, so bind always gets
    // the inflated root, not parent.
    View root = inflater.inflate(R.layout.fragment_meter_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMeterDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The order of lookups fixes which id is reported. If tvTitle and view4 are both missing, the
    // message names tvTitle, because the block exits there first.
    missingId: {
      id = R.id.btMeterAction;
      TextView btMeterAction = ViewBindings.findChildViewById(rootView, id);
      if (btMeterAction == null) {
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

      id = R.id.llItemContainer;
      LinearLayout llItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (llItemContainer == null) {
        break missingId;
      }

      id = R.id.llType;
      LinearLayout llType = ViewBindings.findChildViewById(rootView, id);
      if (llType == null) {
        break missingId;
      }

      id = R.id.subStatusIcon;
      ImageView subStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (subStatusIcon == null) {
        break missingId;
      }

      id = R.id.tbMeterDetail;
      EnToolbar tbMeterDetail = ViewBindings.findChildViewById(rootView, id);
      if (tbMeterDetail == null) {
        break missingId;
      }

      id = R.id.tvDeviceStatus;
      TextView tvDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceStatus == null) {
        break missingId;
      }

      id = R.id.tvLastUpdate;
      TextView tvLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdate == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvType;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      id = R.id.view4;
      View view4 = ViewBindings.findChildViewById(rootView, id);
      if (view4 == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all lookups. A root of another type
      // therefore passes every check and then throws ClassCastException.
      return new FragmentMeterDetailBinding((ConstraintLayout) rootView, btMeterAction,
          connectionRibbonView, layoutPullToRefresh, llItemContainer, llType, subStatusIcon,
          tbMeterDetail, tvDeviceStatus, tvLastUpdate, tvTitle, tvType, view1, view3, view4);
    }
    // Resolves the id left by the failed lookup into a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
