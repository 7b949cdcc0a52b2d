/*
 * Holds typed references to seven views of one layout, plus a bindable ScreenStatusBaseViewModel
 * slot, on top of ViewDataBinding. The class is abstract, so every instance comes from a subclass,
 * which must implement setViewModel.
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
import com.dalvaza.installer.view.systems.validation.ScreenStatusBaseViewModel;

public abstract class FragmentIxroLiaBinding extends ViewDataBinding {
  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final RecyclerView rvBottomList;

  @NonNull
  public final RecyclerView rvIxroLiaList;

  @NonNull
  public final EnToolbar tbIxroLia;

  @NonNull
  public final View viewBottomGap;

  @NonNull
  public final View viewDivider;

  @Bindable
  protected ScreenStatusBaseViewModel mViewModel;

  public FragmentIxroLiaBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConnectionRibbonView connectionRibbonView, ReloadFrameLayout layoutPullToRefresh,
      RecyclerView rvBottomList, RecyclerView rvIxroLiaList,
      EnToolbar tbIxroLia, View viewBottomGap, View viewDivider) {
    // ViewDataBinding's constructor takes the first three arguments unchanged and must run before
    // the final view fields are set. After that, every view reference is fixed for the life of the
    // binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.connectionRibbonView = connectionRibbonView;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.rvBottomList = rvBottomList;
    this.rvIxroLiaList = rvIxroLiaList;
    this.tbIxroLia = tbIxroLia;
    this.viewBottomGap = viewBottomGap;
    this.viewDivider = viewDivider;
  }

  /**
   * The parameter is marked nullable, so any implementation must handle a null argument.
   */
  public abstract void setViewModel(@Nullable ScreenStatusBaseViewModel viewModel);
}
