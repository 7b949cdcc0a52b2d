/*
 * Collects the views of the fragment_envoy_to_ethernet layout into typed fields. These are two
 * text labels, a switch, a pager, a toolbar, a ribbon, containers and two plain views. inflate
 * creates the view tree from the layout resource and passes its root to bind. bind looks up eleven
 * children in field order and calls the private constructor only when all are found. Otherwise the
 * first absent id is turned into its resource name and thrown as a NullPointerException.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentEnvoyToEthernetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * DHCP and StaticIP keep the capitalised spelling of their ids as field names, so they read like
   * constants but are ordinary view references.
   */
  @NonNull
  public final TextView DHCP;

  @NonNull
  public final TextView StaticIP;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * The same id name as in other layouts, but typed here as a ConstraintLayout; the type follows
   * this layout, not the name.
   */
  @NonNull
  public final ConstraintLayout layoutPullToRefresh;

  @NonNull
  public final LinearLayout llItemContainer;

  /**
   * A ViewPager2; it shows nothing until an adapter is set on it.
   */
  @NonNull
  public final ViewPager2 pager;

  /**
   * The platform Switch widget, not an AndroidX variant, so calls on it use the android.widget
   * API.
   */
  @NonNull
  public final Switch switchIp;

  @NonNull
  public final EnToolbar tbDetails;

  @NonNull
  public final TextView tvIpTitle;

  /**
   * Bound as plain Views with no narrower type, so only View methods such as visibility and layout
   * changes are available without a cast.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View viewDivider1;

  private FragmentEnvoyToEthernetBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView DHCP, @NonNull TextView StaticIP,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ConstraintLayout layoutPullToRefresh, @NonNull LinearLayout llItemContainer,
      @NonNull ViewPager2 pager, @NonNull Switch switchIp, @NonNull EnToolbar tbDetails,
      @NonNull TextView tvIpTitle, @NonNull View view1, @NonNull View viewDivider1) {
    this.rootView = rootView;
    this.DHCP = DHCP;
    this.StaticIP = StaticIP;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.llItemContainer = llItemContainer;
    this.pager = pager;
    this.switchIp = switchIp;
    this.tbDetails = tbDetails;
    this.tvIpTitle = tvIpTitle;
    this.view1 = view1;
    this.viewDivider1 = viewDivider1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnvoyToEthernetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; attaching happens below, only when asked, and
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_envoy_to_ethernet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a tree already inflated from this layout. It returns a fully populated binding or
   * throws; it never returns a binding with null fields.
   */
  @NonNull
  public static FragmentEnvoyToEthernetBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in `id` for the error message.
    int id;
    missingId: {
      id = R.id.DHCP;
      TextView DHCP = ViewBindings.findChildViewById(rootView, id);
      if (DHCP == null) {
        break missingId;
      }

      id = R.id.StaticIP;
      TextView StaticIP = ViewBindings.findChildViewById(rootView, id);
      if (StaticIP == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.layoutPullToRefresh;
      // Typed as a ConstraintLayout, so a view with this id but a different class in the layout
      // would fail the assignment rather than return null.
      ConstraintLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.llItemContainer;
      LinearLayout llItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (llItemContainer == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.switchIp;
      Switch switchIp = ViewBindings.findChildViewById(rootView, id);
      if (switchIp == null) {
        break missingId;
      }

      id = R.id.tbDetails;
      EnToolbar tbDetails = ViewBindings.findChildViewById(rootView, id);
      if (tbDetails == null) {
        break missingId;
      }

      id = R.id.tvIpTitle;
      TextView tvIpTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvIpTitle == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.viewDivider1;
      View viewDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider1 == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens last, after all eleven children are found, so
      // missing-view errors take precedence over a wrong root type.
      return new FragmentEnvoyToEthernetBinding((ConstraintLayout) rootView, DHCP, StaticIP,
          connectionRibbonView, layoutPullToRefresh, llItemContainer, pager, switchIp, tbDetails,
          tvIpTitle, view1, viewDivider1);
    }
    // The label and this local share the name missingId without clashing, because Java keeps
    // labels in a separate namespace from variables.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
