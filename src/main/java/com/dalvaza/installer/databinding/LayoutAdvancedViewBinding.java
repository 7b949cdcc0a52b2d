/*
 * Abstract data-binding holder for the advanced-view layout; it exposes the button and two text
 * views as final fields and declares no bindable variables.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class LayoutAdvancedViewBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAdvancedView;

  @NonNull
  public final AppCompatTextView tvAdvancedView;

  @NonNull
  public final AppCompatTextView tvObteRenStatus;

  public LayoutAdvancedViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnAdvancedView, AppCompatTextView tvAdvancedView,
      AppCompatTextView tvObteRenStatus) {
    // The local field count is forwarded to ViewDataBinding, which sizes its observable-field
    // tracking from it.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAdvancedView = btnAdvancedView;
    this.tvAdvancedView = tvAdvancedView;
    this.tvObteRenStatus = tvObteRenStatus;
  }
}
