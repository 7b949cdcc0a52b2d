/*
 * Declares the typed view fields and the view model slot for the validation fragment's
 * data-binding layout, and leaves setViewModel to FragmentValidationBindingImpl, which fills these
 * fields from its mapped views. The fields are final and set once in the constructor.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;
import com.dalvaza.installer.view.systems.validation.ValidationViewModel;

public abstract class FragmentValidationBinding extends ViewDataBinding {
  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * A binding for an included layout rather than a view, so view model updates have to be
   * forwarded to it.
   */
  @NonNull
  public final FunctionalValidationNoteLayoutBinding fvNoteLayout;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final RecyclerView rvValidationList;

  @NonNull
  public final EnToolbar tbValidation;

  @NonNull
  public final View viewDivider;

  @Bindable
  protected ValidationViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks; it is passed to
   * ViewDataBinding unchanged.
   */
  public FragmentValidationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConnectionRibbonView connectionRibbonView,
      FunctionalValidationNoteLayoutBinding fvNoteLayout,
      ReloadFrameLayout layoutPullToRefresh, RecyclerView rvValidationList, EnToolbar tbValidation,
      View viewDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.connectionRibbonView = connectionRibbonView;
    this.fvNoteLayout = fvNoteLayout;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.rvValidationList = rvValidationList;
    this.tbValidation = tbValidation;
    this.viewDivider = viewDivider;
  }

  /**
   * The implementation stores the model and schedules a rebind; null is accepted.
   */
  public abstract void setViewModel(@Nullable ValidationViewModel viewModel);
}
