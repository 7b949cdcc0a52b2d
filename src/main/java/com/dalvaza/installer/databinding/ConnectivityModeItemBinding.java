/*
 * Declares the abstract data-binding base for connectivity_mode_item, exposing an icon and two
 * text views as public fields. The static inflate methods go through
 * ViewDataBinding.inflateInternal, which creates the concrete binding for the layout. The Impl
 * subclass fills these fields from the views it finds in the inflated tree.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.R;

public abstract class ConnectivityModeItemBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView connectivityModeIcon;

  @NonNull
  public final TextView connectivityModeInfo;

  @NonNull
  public final TextView connectivityModeTitle;

  /**
   * _localFieldCount is handed to ViewDataBinding; the subclass in this document passes 0 because
   * the layout observes no fields.
   */
  public ConnectivityModeItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView connectivityModeIcon, TextView connectivityModeInfo,
      TextView connectivityModeTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.connectivityModeIcon = connectivityModeIcon;
    this.connectivityModeInfo = connectivityModeInfo;
    this.connectivityModeTitle = connectivityModeTitle;
  }

  @NonNull
  public static ConnectivityModeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil.getDefaultComponent(), so any component set there as the app default is
    // applied to this binding.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ConnectivityModeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object _bindingComponent) {
    // Unlike the view-binding classes, attachToRoot is passed straight to inflateInternal, which
    // takes care of attaching to root.
    return (ConnectivityModeItemBinding)ViewDataBinding.<ConnectivityModeItemBinding>inflateInternal(inflater, R.layout.connectivity_mode_item, root, attachToRoot, _bindingComponent);
  }
}
