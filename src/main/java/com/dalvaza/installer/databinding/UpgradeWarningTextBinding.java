/*
 * Declares the data-binding type for the upgrade_warning_text layout, holding its two child views
 * as final fields. Its inflate methods hand that layout id to ViewDataBinding.inflateInternal,
 * which inflates the layout and returns the concrete binding for it; the three-argument form fills
 * in DataBindingUtil's default component.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.R;

public abstract class UpgradeWarningTextBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final AppCompatTextView tvUpgradeText;

  /**
   * Subclasses pass the binding component and root along with the two child views they have
   * already resolved from the inflated tree.
   */
  public UpgradeWarningTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView4, AppCompatTextView tvUpgradeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView4 = imageView4;
    this.tvUpgradeText = tvUpgradeText;
  }

  @NonNull
  public static UpgradeWarningTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static UpgradeWarningTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // component is forwarded unchanged and may be null.
    return ViewDataBinding.<UpgradeWarningTextBinding>inflateInternal(inflater, R.layout.upgrade_warning_text, root, attachToRoot, component);
  }
}
