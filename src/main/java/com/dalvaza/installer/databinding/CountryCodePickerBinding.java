/*
 * Declares the abstract data-binding base for country_code_picker, exposing the arrow, the holder
 * layout, the flag holder, the flag image and the selected-country text. inflate always goes
 * through ViewDataBinding.inflateInternal with the default binding component. The generated Impl
 * subclass resolves the views and assigns these fields.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.R;

public abstract class CountryCodePickerBinding extends ViewDataBinding {
  @NonNull
  public final ImageView arrowImv;

  @NonNull
  public final RelativeLayout countryCodeHolderRly;

  @NonNull
  public final LinearLayout flagHolderLly;

  @NonNull
  public final ImageView flagImv;

  @NonNull
  public final TextView selectedCountryTv;

  /**
   * The subclass in this document passes 0 for _localFieldCount, because the layout has no
   * observable fields.
   */
  public CountryCodePickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView arrowImv, RelativeLayout countryCodeHolderRly, LinearLayout flagHolderLly,
      ImageView flagImv, TextView selectedCountryTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arrowImv = arrowImv;
    this.countryCodeHolderRly = countryCodeHolderRly;
    this.flagHolderLly = flagHolderLly;
    this.flagImv = flagImv;
    this.selectedCountryTv = selectedCountryTv;
  }

  @NonNull
  public static CountryCodePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with DataBindingUtil.getDefaultComponent(), so an app-wide default component
    // applies here.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CountryCodePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Always inflates with no parent and attachToRoot false, so the caller has to add getRoot() to
    // a container itself.
    return (CountryCodePickerBinding)ViewDataBinding.<CountryCodePickerBinding>inflateInternal(inflater, R.layout.country_code_picker, null, false, component);
  }
}
