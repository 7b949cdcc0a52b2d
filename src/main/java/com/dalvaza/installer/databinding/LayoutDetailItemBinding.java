/*
 * Declares the data-binding holder type for layout_detail_item, exposing an image view and three
 * text views as final fields set by the constructor. inflate and bind each come in two forms: the
 * short overload supplies DataBindingUtil's default component, and the deprecated overload hands
 * the layout id to ViewDataBinding, which builds or looks up the concrete subclass instance.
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

public abstract class LayoutDetailItemBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivImage;

  @NonNull
  public final TextView tvColon;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvStatusValue;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields this binding tracks; the
   * view arguments arrive already found in the tree.
   */
  public LayoutDetailItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView ivImage, TextView tvColon, TextView tvStatus, TextView tvStatusValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivImage = ivImage;
    this.tvColon = tvColon;
    this.tvStatus = tvStatus;
    this.tvStatusValue = tvStatusValue;
  }

  @NonNull
  public static LayoutDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates layout_detail_item under root, attaching it when attachToRoot is
    // true, and returns the binding created for that layout.
    return ViewDataBinding.<LayoutDetailItemBinding>inflateInternal(inflater, R.layout.layout_detail_item, root, attachToRoot, component);
  }

  public static LayoutDetailItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutDetailItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id chooses which binding class ViewDataBinding creates for the view, so the cast
    // holds only for views inflated from layout_detail_item.
    return (LayoutDetailItemBinding)bind(component, view, R.layout.layout_detail_item);
  }
}
