/*
 * Holds the views of gateway_connectivity_mode_layout as final fields and offers static bind
 * methods that attach a binding to an already inflated view. Subclasses pass the views they have
 * located to the constructor, which stores each one once.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvaza.installer.R;

public abstract class GatewayConnectivityModeLayoutBinding extends ViewDataBinding {
  @NonNull
  public final Guideline connectivityGuideEnd;

  @NonNull
  public final Guideline connectivityGuideStart;

  @NonNull
  public final TextView connectivityTypeTitle;

  @NonNull
  public final RecyclerView rvConnectivityModes;

  @NonNull
  public final View rvConnectivityModesWrapper;

  /**
   * _localFieldCount goes to ViewDataBinding as the number of observable fields the subclass
   * watches.
   */
  public GatewayConnectivityModeLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Guideline connectivityGuideEnd, Guideline connectivityGuideStart,
      TextView connectivityTypeTitle, RecyclerView rvConnectivityModes,
      View rvConnectivityModesWrapper) {
    super(_bindingComponent, _root, _localFieldCount);
    this.connectivityGuideEnd = connectivityGuideEnd;
    this.connectivityGuideStart = connectivityGuideStart;
    this.connectivityTypeTitle = connectivityTypeTitle;
    this.rvConnectivityModes = rvConnectivityModes;
    this.rvConnectivityModesWrapper = rvConnectivityModesWrapper;
  }

  @NonNull
  public static GatewayConnectivityModeLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static GatewayConnectivityModeLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds view against layout gateway_connectivity_mode_layout and casts the result to this
    // type; the one-argument overload supplies the default component.
    return (GatewayConnectivityModeLayoutBinding)bind(component, view, R.layout.gateway_connectivity_mode_layout);
  }
}
