/*
 * Abstract data-binding holder for the validation item layout: it exposes the five views as final
 * fields and keeps the screen and view-model variables. A concrete subclass fills those variables
 * through the abstract setters and reads them when a click is handled.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.view.systems.validation.ScreenStatusBaseViewModel;
import com.dalvaza.installer.view.systems.validation.ScreenTypes;

public abstract class ItemViewValidationBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView arrow;

  @NonNull
  public final AppCompatButton btnVerifyCt;

  @NonNull
  public final LinearLayout llDeviceStateView;

  @NonNull
  public final AppCompatTextView tvHeading;

  @NonNull
  public final View viewDivider;

  /**
   * These bindable fields are protected so the subclass can read them when handling a click, and
   * each may be null.
   */
  @Bindable
  protected ScreenTypes mScreen;

  @Bindable
  protected ScreenStatusBaseViewModel mViewModel;

  public ItemViewValidationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView arrow, AppCompatButton btnVerifyCt, LinearLayout llDeviceStateView,
      AppCompatTextView tvHeading, View viewDivider) {
    // _localFieldCount tells ViewDataBinding how many observable fields to track; the subclass
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.arrow = arrow;
    this.btnVerifyCt = btnVerifyCt;
    this.llDeviceStateView = llDeviceStateView;
    this.tvHeading = tvHeading;
    this.viewDivider = viewDivider;
  }

  public abstract void setScreen(@Nullable ScreenTypes screen);

  public abstract void setViewModel(@Nullable ScreenStatusBaseViewModel viewModel);
}
