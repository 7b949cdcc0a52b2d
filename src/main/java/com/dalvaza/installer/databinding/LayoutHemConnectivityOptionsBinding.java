package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionType;

/**
 * Data-binding base class; the generated Impl supplies the real view lookups and the binding
 * logic.
 */
public abstract class LayoutHemConnectivityOptionsBinding extends ViewDataBinding {
  @NonNull
  public final ConnectionType hemGateway;

  @NonNull
  public final TextView tvTitle;

  public LayoutHemConnectivityOptionsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConnectionType hemGateway, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hemGateway = hemGateway;
    this.tvTitle = tvTitle;
  }

  /**
   * Uses the default binding component, so no custom component is injected.
   */
  public static LayoutHemConnectivityOptionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance which is used for data binding.
   * @param view The root view allocated to this binding instance.
   * @param component The DataBindingComponent or null.
   * @return The binding.
   */
  @Deprecated
  public static LayoutHemConnectivityOptionsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout ID tells the data-binding runtime which generated implementation to create for
    // this view.
    return (LayoutHemConnectivityOptionsBinding)bind(component, view, R.layout.layout_hem_connectivity_options);
  }
}
