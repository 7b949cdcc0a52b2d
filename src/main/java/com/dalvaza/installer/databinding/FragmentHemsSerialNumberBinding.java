/*
 * Base data-binding class for fragment_hems_serial_number that holds typed view fields. Its
 * inflate methods route through ViewDataBinding.inflateInternal, which creates the concrete
 * subclass for that layout. That subclass then supplies the views it mapped. The constructor is
 * public so the subclass can pass those views in.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.R;

public abstract class FragmentHemsSerialNumberBinding extends ViewDataBinding {
  @NonNull
  public final Button bDone;

  @NonNull
  public final IncludeHemsSerialNumberEdittextBinding hemsSrialNumberLayout;

  @NonNull
  public final ConstraintLayout serialnumber;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final AppCompatTextView tvErrorText;

  /**
   * _localFieldCount goes straight to ViewDataBinding; the only subclass shown passes 0.
   */
  public FragmentHemsSerialNumberBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button bDone, IncludeHemsSerialNumberEdittextBinding hemsSrialNumberLayout,
      ConstraintLayout serialnumber, TextView titleTextView, AppCompatTextView tvErrorText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bDone = bDone;
    this.hemsSrialNumberLayout = hemsSrialNumberLayout;
    this.serialnumber = serialnumber;
    this.titleTextView = titleTextView;
    this.tvErrorText = tvErrorText;
  }

  @NonNull
  public static FragmentHemsSerialNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Delegates to the four-argument form, using the default component from DataBindingUtil as the
    // binding component.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentHemsSerialNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates the layout and looks up the binding registered for this layout id;
    // the cast then narrows the result to this base type.
    return (FragmentHemsSerialNumberBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.fragment_hems_serial_number, parent, attachToParent, component);
  }
}
