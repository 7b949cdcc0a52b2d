/*
 * Declares the data-binding base type for the system status layout, exposing its views and a
 * nested binding for the included advanced-view layout as typed fields. The constructor passes the
 * binding component, root and number of observed local fields up to `ViewDataBinding`, then stores
 * the views it is given. The static `inflate` methods build a binding from the layout resource
 * through `ViewDataBinding.inflateInternal`. Field values are supplied by a concrete subclass.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public abstract class FragmentSystemStatusBinding extends ViewDataBinding {
  /**
   * This is a nested binding for an included layout, not a view; its changes are tracked as one of
   * this binding's observed local fields.
   */
  @NonNull
  public final LayoutAdvancedViewBinding advancedView;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final View dividerLineBottom;

  @NonNull
  public final AppCompatImageView ivSiteStatus;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final ConstraintLayout layoutSiteStatus;

  /**
   * This is a `ConstraintLayout` `Group`, so a visibility change on it applies to every view it
   * references.
   */
  @NonNull
  public final Group plsBanner;

  @NonNull
  public final RecyclerView rvStatusList;

  @NonNull
  public final EnToolbar tbSystemStatus;

  @NonNull
  public final LinearLayout tvAdvancedView;

  @NonNull
  public final TextView tvPLSDetails;

  @NonNull
  public final TextView tvPLSMinutesLeft;

  @NonNull
  public final TextView tvPLSStatus;

  @NonNull
  public final TextView tvSiteStatus;

  @NonNull
  public final AppCompatTextView viewLocationDisabled;

  /**
   * `_localFieldCount` sets how many observable local fields the base class tracks. The subclass
   * passes 1, for the nested binding.
   */
  public FragmentSystemStatusBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LayoutAdvancedViewBinding advancedView, ConnectionRibbonView connectionRibbonView,
      View dividerLineBottom, AppCompatImageView ivSiteStatus,
      ReloadFrameLayout layoutPullToRefresh, ConstraintLayout layoutSiteStatus, Group plsBanner,
      RecyclerView rvStatusList, EnToolbar tbSystemStatus, LinearLayout tvAdvancedView,
      TextView tvPLSDetails, TextView tvPLSMinutesLeft, TextView tvPLSStatus,
      TextView tvSiteStatus, AppCompatTextView viewLocationDisabled) {
    // The base class must be set up with the root and field count before the view fields are
    // assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.advancedView = advancedView;
    this.connectionRibbonView = connectionRibbonView;
    this.dividerLineBottom = dividerLineBottom;
    this.ivSiteStatus = ivSiteStatus;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.layoutSiteStatus = layoutSiteStatus;
    this.plsBanner = plsBanner;
    this.rvStatusList = rvStatusList;
    this.tbSystemStatus = tbSystemStatus;
    this.tvAdvancedView = tvAdvancedView;
    this.tvPLSDetails = tvPLSDetails;
    this.tvPLSMinutesLeft = tvPLSMinutesLeft;
    this.tvPLSStatus = tvPLSStatus;
    this.tvSiteStatus = tvSiteStatus;
    this.viewLocationDisabled = viewLocationDisabled;
  }

  @NonNull
  public static FragmentSystemStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // This overload uses the process-wide default component from `DataBindingUtil`, so callers
    // need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSystemStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // `inflateInternal` inflates `fragment_system_status` with the given parent and attach flag
    // and returns the binding cast to this type; the cast is unchecked at compile time.
    return ViewDataBinding.<FragmentSystemStatusBinding>inflateInternal(inflater, R.layout.fragment_system_status, root, attachToRoot, component);
  }
}
