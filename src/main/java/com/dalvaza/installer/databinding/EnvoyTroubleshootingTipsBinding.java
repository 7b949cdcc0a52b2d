/*
 * Declares the data-binding holder for the envoy_troubleshooting_tips layout: public final fields
 * for its toolbar, connection ribbon and three titled steps, filled through the constructor by a
 * concrete subclass. The static inflate overloads build no views themselves; they hand the layout
 * id to ViewDataBinding.inflateInternal, which inflates it and returns the subclass the data
 * binding library maps to that layout.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;

public abstract class EnvoyTroubleshootingTipsBinding extends ViewDataBinding {
  @NonNull
  public final TextView learnMoreUnderlined;

  @NonNull
  public final TextView poweredUp;

  @NonNull
  public final TextView step1TitleTv;

  @NonNull
  public final TextView step1Tv;

  @NonNull
  public final TextView step2TitleTv;

  @NonNull
  public final TextView step2Tv;

  @NonNull
  public final TextView step3TitleTv;

  @NonNull
  public final TextView step3Tv;

  @NonNull
  public final EnToolbar troubleshootingToolbar;

  @NonNull
  public final ConnectionRibbonView tvSelroBexStatus;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields to track; subclasses pass
   * the views in this parameter order, which is alphabetical rather than the order of their
   * binding slots.
   */
  public EnvoyTroubleshootingTipsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView learnMoreUnderlined, TextView poweredUp, TextView step1TitleTv,
      TextView step1Tv, TextView step2TitleTv, TextView step2Tv, TextView step3TitleTv,
      TextView step3Tv, EnToolbar troubleshootingToolbar,
      ConnectionRibbonView tvSelroBexStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.learnMoreUnderlined = learnMoreUnderlined;
    this.poweredUp = poweredUp;
    this.step1TitleTv = step1TitleTv;
    this.step1Tv = step1Tv;
    this.step2TitleTv = step2TitleTv;
    this.step2Tv = step2Tv;
    this.step3TitleTv = step3TitleTv;
    this.step3Tv = step3Tv;
    this.troubleshootingToolbar = troubleshootingToolbar;
    this.tvSelroBexStatus = tvSelroBexStatus;
  }

  @NonNull
  public static EnvoyTroubleshootingTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component, which stays null unless one was set through
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static EnvoyTroubleshootingTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // This form lets a caller pass a specific component; attaching to root is left to
    // inflateInternal.
    return ViewDataBinding.<EnvoyTroubleshootingTipsBinding>inflateInternal(inflater, R.layout.envoy_troubleshooting_tips, root, attachToRoot, component);
  }
}
