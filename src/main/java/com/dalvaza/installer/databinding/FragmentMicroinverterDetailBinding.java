/*
 * Wraps the inflated microinverter detail screen and exposes each required child view as a typed
 * final field, so callers skip repeated id lookups. inflate() builds the view tree from the layout
 * resource and hands it to bind(). bind() resolves every child by id in a fixed order and throws
 * one exception naming the first id it cannot find. Otherwise it passes all the views to the
 * private constructor. The root must be a ConstraintLayout, and an instance holds nothing beyond
 * these view references, which cannot be reassigned after construction.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

/**
 * Instances come only from bind(), because the constructor is private, so every field refers to a
 * view that was present when the tree was bound.
 */
public final class FragmentMicroinverterDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btDeleteMicroInv;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ImageView ivGridConnection;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  /**
   * Holds a nested binding rather than a plain view: bind() finds the view with id
   * layoutZigbeeDongle and wraps it with ItemViewInvertersBinding.bind, so its inner views are
   * reached through this field.
   */
  @NonNull
  public final ItemViewInvertersBinding layoutZigbeeDongle;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout llItemContainer;

  @NonNull
  public final TextView profileState;

  @NonNull
  public final RelativeLayout rlGridConnectivityStatus;

  /**
   * Filled from the view whose id is rl_grid_profile_container, not an id matching this field's
   * name, so search for that id when changing the layout.
   */
  @NonNull
  public final RelativeLayout rlZalleRioContainer;

  @NonNull
  public final RecyclerView rvInverters;

  @NonNull
  public final ImageView subStatusIcon;

  @NonNull
  public final EnToolbar tbDetails;

  @NonNull
  public final TextView tvChargePercentage;

  @NonNull
  public final TextView tvDataNotAvailable;

  @NonNull
  public final TextView tvDeviceStatus;

  @NonNull
  public final TextView tvGridConnectionStatus;

  @NonNull
  public final TextView tvGridConnectivity;

  /**
   * Filled from the view whose id is tv_grid_profile.
   */
  @NonNull
  public final TextView tvZalleRio;

  @NonNull
  public final TextView tvIntervter;

  @NonNull
  public final TextView tvLastUpdate;

  @NonNull
  public final TextView tvSerialNo;

  @NonNull
  public final TextView tvSerialNoTitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Fields view1 to view6 match the layout ids view1 to view6 one for one, even though bind()
   * holds them in locals whose names are shifted by one.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  @NonNull
  public final View view5;

  @NonNull
  public final View view6;

  /**
   * Receives only views that bind() has already checked for null. The argument order must match
   * the call in bind(), since many parameters share a type and a swap would still compile.
   */
  private FragmentMicroinverterDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btDeleteMicroInv, @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ImageView ivGridConnection, @NonNull ReloadFrameLayout layoutPullToRefresh,
      @NonNull ItemViewInvertersBinding layoutZigbeeDongle, @NonNull LinearLayout linearLayout2,
      @NonNull LinearLayout llItemContainer, @NonNull TextView profileState,
      @NonNull RelativeLayout rlGridConnectivityStatus,
      @NonNull RelativeLayout rlZalleRioContainer, @NonNull RecyclerView rvInverters,
      @NonNull ImageView subStatusIcon, @NonNull EnToolbar tbDetails,
      @NonNull TextView tvChargePercentage, @NonNull TextView tvDataNotAvailable,
      @NonNull TextView tvDeviceStatus, @NonNull TextView tvGridConnectionStatus,
      @NonNull TextView tvGridConnectivity, @NonNull TextView tvZalleRio,
      @NonNull TextView tvIntervter, @NonNull TextView tvLastUpdate, @NonNull TextView tvSerialNo,
      @NonNull TextView tvSerialNoTitle, @NonNull TextView tvTitle, @NonNull View view1,
      @NonNull View view2, @NonNull View view3, @NonNull View view4, @NonNull View view5,
      @NonNull View view6) {
    this.rootView = rootView;
    this.btDeleteMicroInv = btDeleteMicroInv;
    this.connectionRibbonView = connectionRibbonView;
    this.ivGridConnection = ivGridConnection;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.layoutZigbeeDongle = layoutZigbeeDongle;
    this.linearLayout2 = linearLayout2;
    this.llItemContainer = llItemContainer;
    this.profileState = profileState;
    this.rlGridConnectivityStatus = rlGridConnectivityStatus;
    this.rlZalleRioContainer = rlZalleRioContainer;
    this.rvInverters = rvInverters;
    this.subStatusIcon = subStatusIcon;
    this.tbDetails = tbDetails;
    this.tvChargePercentage = tvChargePercentage;
    this.tvDataNotAvailable = tvDataNotAvailable;
    this.tvDeviceStatus = tvDeviceStatus;
    this.tvGridConnectionStatus = tvGridConnectionStatus;
    this.tvGridConnectivity = tvGridConnectivity;
    this.tvZalleRio = tvZalleRio;
    this.tvIntervter = tvIntervter;
    this.tvLastUpdate = tvLastUpdate;
    this.tvSerialNo = tvSerialNo;
    this.tvSerialNoTitle = tvSerialNoTitle;
    this.tvTitle = tvTitle;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
    this.view4 = view4;
    this.view5 = view5;
    this.view6 = view6;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout that bind() received, which is the top of the inflated tree.
    return rootView;
  }

  @NonNull
  public static FragmentMicroinverterDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachment is requested, so the parent only
    // supplies layout parameters here and the addView below does the attaching. This keeps the
    // returned view the layout's own root rather than the parent, which the cast in bind() relies
    // on.
    View root = inflater.inflate(R.layout.fragment_microinverter_detail, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is then called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attachment, so a missing view throws only after the root has
    // already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMicroinverterDetailBinding bind(@NonNull View rootView) {
    // Always holds the resource id currently being looked up, so when a lookup breaks out of the
    // block it still names the view that was missing.
    int id;
    // Labeled block: every failed lookup jumps past the return to the throw below, and only a full
    // pass reaches the constructor. Example: if tbDetails is absent, the twelve lookups before it
    // succeed, id is R.id.tbDetails at the break, and the message names that id.
    missingId: {
      id = R.id.btDeleteMicroInv;
      AppCompatButton btDeleteMicroInv = ViewBindings.findChildViewById(rootView, id);
      if (btDeleteMicroInv == null) {
        break missingId;
      }

      id = R.id.connection_ribbon_view;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.iv_grid_connection;
      ImageView ivGridConnection = ViewBindings.findChildViewById(rootView, id);
      if (ivGridConnection == null) {
        break missingId;
      }

      id = R.id.layoutPullToRefresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.layoutZigbeeDongle;
      // This local view1 is the nested layout's root, not the view with id view1. The locals for
      // ids view1 to view6 are named view2 to view7 further down.
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }
      // Built only after the null check, so ItemViewInvertersBinding.bind always gets a non-null
      // view.
      ItemViewInvertersBinding layoutZigbeeDongle = ItemViewInvertersBinding.bind(view1);

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.llItemContainer;
      LinearLayout llItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (llItemContainer == null) {
        break missingId;
      }

      id = R.id.profile_state;
      TextView profileState = ViewBindings.findChildViewById(rootView, id);
      if (profileState == null) {
        break missingId;
      }

      id = R.id.rl_grid_connectivity_status;
      RelativeLayout rlGridConnectivityStatus = ViewBindings.findChildViewById(rootView, id);
      if (rlGridConnectivityStatus == null) {
        break missingId;
      }

      id = R.id.rl_grid_profile_container;
      RelativeLayout rlZalleRioContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlZalleRioContainer == null) {
        break missingId;
      }

      id = R.id.rvInverters;
      RecyclerView rvInverters = ViewBindings.findChildViewById(rootView, id);
      if (rvInverters == null) {
        break missingId;
      }

      id = R.id.sub_status_icon;
      ImageView subStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (subStatusIcon == null) {
        break missingId;
      }

      id = R.id.tbDetails;
      EnToolbar tbDetails = ViewBindings.findChildViewById(rootView, id);
      if (tbDetails == null) {
        break missingId;
      }

      id = R.id.tvChargePercentage;
      TextView tvChargePercentage = ViewBindings.findChildViewById(rootView, id);
      if (tvChargePercentage == null) {
        break missingId;
      }

      id = R.id.tvDataNotAvailable;
      TextView tvDataNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (tvDataNotAvailable == null) {
        break missingId;
      }

      id = R.id.tvDeviceStatus;
      TextView tvDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceStatus == null) {
        break missingId;
      }

      id = R.id.tv_grid_connection_status;
      TextView tvGridConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvGridConnectionStatus == null) {
        break missingId;
      }

      id = R.id.tv_grid_connectivity;
      TextView tvGridConnectivity = ViewBindings.findChildViewById(rootView, id);
      if (tvGridConnectivity == null) {
        break missingId;
      }

      id = R.id.tv_grid_profile;
      TextView tvZalleRio = ViewBindings.findChildViewById(rootView, id);
      if (tvZalleRio == null) {
        break missingId;
      }

      id = R.id.tvIntervter;
      TextView tvIntervter = ViewBindings.findChildViewById(rootView, id);
      if (tvIntervter == null) {
        break missingId;
      }

      id = R.id.tvLastUpdate;
      TextView tvLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdate == null) {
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

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The naming shift starts here: the view with id view1 lands in local view2, and so on
      // through id view6 into local view7.
      id = R.id.view1;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      id = R.id.view3;
      View view4 = ViewBindings.findChildViewById(rootView, id);
      if (view4 == null) {
        break missingId;
      }

      id = R.id.view4;
      View view5 = ViewBindings.findChildViewById(rootView, id);
      if (view5 == null) {
        break missingId;
      }

      id = R.id.view5;
      View view6 = ViewBindings.findChildViewById(rootView, id);
      if (view6 == null) {
        break missingId;
      }

      id = R.id.view6;
      View view7 = ViewBindings.findChildViewById(rootView, id);
      if (view7 == null) {
        break missingId;
      }

      // Casts rootView to ConstraintLayout, so a layout with another root type throws
      // ClassCastException here, after every lookup has passed. Locals view2 to view7 fill the
      // view1 to view6 parameters, which restores the one-to-one match between ids and fields.
      return new FragmentMicroinverterDetailBinding((ConstraintLayout) rootView, btDeleteMicroInv,
          connectionRibbonView, ivGridConnection, layoutPullToRefresh, layoutZigbeeDongle,
          linearLayout2, llItemContainer, profileState, rlGridConnectivityStatus,
          rlZalleRioContainer, rvInverters, subStatusIcon, tbDetails, tvChargePercentage,
          tvDataNotAvailable, tvDeviceStatus, tvGridConnectionStatus, tvGridConnectivity,
          tvZalleRio, tvIntervter, tvLastUpdate, tvSerialNo, tvSerialNoTitle, tvTitle, view2,
          view3, view4, view5, view6, view7);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
