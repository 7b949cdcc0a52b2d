/*
 * Abstract data-binding base for a layout with a divider view and a text view, plus two bindable
 * variables: a screen value and a view model. A concrete subclass supplies both views through the
 * constructor and implements the two setters, which store the protected fields.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.view.systems.validation.ScreenStatusBaseViewModel;
import com.dalvaza.installer.view.systems.validation.ScreenTypes;

public abstract class ItemViewIxroLiaBottomBinding extends ViewDataBinding {
  @NonNull
  public final View dividerLine;

  @NonNull
  public final TextView textContent;

  @Bindable
  protected ScreenTypes mScreen;

  @Bindable
  protected ScreenStatusBaseViewModel mViewModel;

  /**
   * Stores the child views that the subclass has already found in the inflated layout;
   * _localFieldCount is passed through to ViewDataBinding unchanged.
   */
  public ItemViewIxroLiaBottomBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View dividerLine, TextView textContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dividerLine = dividerLine;
    this.textContent = textContent;
  }

  public abstract void setScreen(@Nullable ScreenTypes screen);

  public abstract void setViewModel(@Nullable ScreenStatusBaseViewModel viewModel);
}
