/*
 * Declares the typed view fields of a signal-strength layout as a data-binding class holding three
 * RelativeLayouts, two StateIndicatorView instances and three TextViews. The constructor passes
 * the binding component, root and local field count to ViewDataBinding, then stores each view.
 * bind resolves an already inflated view through ViewDataBinding.bind using this layout's resource
 * id and casts the result to this type.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.StateIndicatorView;

public abstract class LayoutSignalStrengthBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout rlStrength;

  @NonNull
  public final RelativeLayout rlStrengthContainer;

  @NonNull
  public final RelativeLayout rlSubStrength;

  @NonNull
  public final StateIndicatorView stateIndicatorViewGhz;

  @NonNull
  public final StateIndicatorView stateIndicatorViewSub;

  @NonNull
  public final TextView tvPowerValueGhz;

  @NonNull
  public final TextView tvPowerValueSub;

  @NonNull
  public final TextView tvStrength;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks, and it is passed
   * straight to ViewDataBinding.
   */
  public LayoutSignalStrengthBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout rlStrength, RelativeLayout rlStrengthContainer, RelativeLayout rlSubStrength,
      StateIndicatorView stateIndicatorViewGhz, StateIndicatorView stateIndicatorViewSub,
      TextView tvPowerValueGhz, TextView tvPowerValueSub, TextView tvStrength) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rlStrength = rlStrength;
    this.rlStrengthContainer = rlStrengthContainer;
    this.rlSubStrength = rlSubStrength;
    this.stateIndicatorViewGhz = stateIndicatorViewGhz;
    this.stateIndicatorViewSub = stateIndicatorViewSub;
    this.tvPowerValueGhz = tvPowerValueGhz;
    this.tvPowerValueSub = tvPowerValueSub;
    this.tvStrength = tvStrength;
  }

  public static LayoutSignalStrengthBinding bind(@NonNull View view) {
    // Uses whatever default component is set on DataBindingUtil, which may be null when none has
    // been set.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutSignalStrengthBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects which binding class to build, so the cast holds for a view inflated
    // from layout_signal_strength.
    return (LayoutSignalStrengthBinding)bind(component, view, R.layout.layout_signal_strength);
  }
}
