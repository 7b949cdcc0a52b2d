/*
 * Declares the typed view fields of a data-binding layout, leaving variable handling and view
 * lookup to a generated concrete subclass and to ViewDataBinding. Both inflate methods end in
 * inflateInternal, which inflates the layout fragment_device_and_array and returns its binding.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public abstract class FragmentDeviceAndArrayBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnAddDevice;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final RecyclerView rvEnvoy;

  @NonNull
  public final EnToolbar tbHome;

  @NonNull
  public final AppCompatTextView tvNoteMicro;

  /**
   * Stores the views handed over by the subclass without checking them. _localFieldCount goes to
   * ViewDataBinding, which uses it to size the listeners it keeps for observable variables.
   */
  public FragmentDeviceAndArrayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnAddDevice, ConnectionRibbonView connectionRibbonView,
      ReloadFrameLayout layoutPullToRefresh, RecyclerView rvEnvoy, EnToolbar tbHome,
      AppCompatTextView tvNoteMicro) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddDevice = btnAddDevice;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.rvEnvoy = rvEnvoy;
    this.tbHome = tbHome;
    this.tvNoteMicro = tvNoteMicro;
  }

  @NonNull
  public static FragmentDeviceAndArrayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the app-wide default binding component from DataBindingUtil, which is null unless one
    // has been set.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDeviceAndArrayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object bindingComponent) {
    // With attachToParent true, the inflated root is added to parent. The result is the binding
    // created for this layout, typed here as the abstract class.
    return ViewDataBinding.<FragmentDeviceAndArrayBinding>inflateInternal(inflater, R.layout.fragment_device_and_array, parent, attachToParent, bindingComponent);
  }
}
