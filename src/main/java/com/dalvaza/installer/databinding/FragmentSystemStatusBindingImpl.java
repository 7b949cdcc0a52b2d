/*
 * Implements the system status binding. Its static tables map the layout's views into 16 slots:
 * slot 0 is the root, slot 1 holds the view containing the included advanced-view layout, slot 2
 * holds that layout's binding, and slots 3 to 15 are filled by view id. The public constructor
 * runs `mapBindings` over these tables and hands the cast slots to the base constructor. It then
 * registers the nested binding, clears the view tags and marks everything dirty. Flag bit 0 is set
 * when the nested binding reports a change and bit 1 by `invalidateAll`. Because the layout has no
 * variables of its own, `executeBindings` only clears the flags and runs the nested binding.
 */
package com.dalvaza.installer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public class FragmentSystemStatusBindingImpl extends FragmentSystemStatusBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // 16 is the slot count and must match the 16 passed to `mapBindings` below.
    sIncludes = new ViewDataBinding.IncludedLayouts(16);
    // The include lives inside the view in slot 1, and its binding goes to slot 2 under the tag
    // name given here.
    sIncludes.setIncludes(1, 
      new String[] {"layout_advanced_view"},
      new int[] {2},
      new int[] {R.layout.layout_advanced_view});
    // Views found by id fill the slots listed here; for example, `R.id.rv_status_list` goes to
    // slot 15, which the constructor passes on as `rvStatusList`.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tb_system_status, 3);
    sViewsWithIds.put(R.id.connection_ribbon_view, 4);
    sViewsWithIds.put(R.id.layout_site_status, 5);
    sViewsWithIds.put(R.id.iv_site_status, 6);
    sViewsWithIds.put(R.id.tv_site_status, 7);
    sViewsWithIds.put(R.id.divider_line_bottom, 8);
    sViewsWithIds.put(R.id.pls_banner, 9);
    sViewsWithIds.put(R.id.tvPLSStatus, 10);
    sViewsWithIds.put(R.id.tvPLSMinutesLeft, 11);
    sViewsWithIds.put(R.id.tvPLSDetails, 12);
    sViewsWithIds.put(R.id.layout_pull_to_refresh, 13);
    sViewsWithIds.put(R.id.view_location_disabled, 14);
    sViewsWithIds.put(R.id.rv_status_list, 15);
  }
  @NonNull
  private final ConstraintLayout mboundView0;

  public FragmentSystemStatusBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }
  private FragmentSystemStatusBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 is the single observed local field, the nested binding, which `onFieldChange` knows as
    // local field 0.
    super(bindingComponent, root, 1
      , (LayoutAdvancedViewBinding) bindings[2]
      , (ConnectionRibbonView) bindings[4]
      , (View) bindings[8]
      , (AppCompatImageView) bindings[6]
      , (ReloadFrameLayout) bindings[13]
      , (ConstraintLayout) bindings[5]
      , (Group) bindings[9]
      , (RecyclerView) bindings[15]
      , (EnToolbar) bindings[3]
      , (LinearLayout) bindings[1]
      , (TextView) bindings[12]
      , (TextView) bindings[11]
      , (TextView) bindings[10]
      , (TextView) bindings[7]
      , (AppCompatTextView) bindings[14]
      );
    // Registers `advancedView` as contained in this binding, so its changes can reach
    // `onFieldChange`.
    setContainedBinding(this.advancedView);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // Once mapping is done, the tags on the two views mapped by tag (slots 0 and 1) are cleared.
    this.mboundView0.setTag(null);
    this.tvAdvancedView.setTag(null);
    // Stores this binding on the root view so it can later be found from that view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigning rather than OR-ing replaces any pending bit 0 with flag 1 (0x2L). The nested
        // binding is invalidated separately on the next line.
        mDirtyFlags = 0x2L;
    }
    advancedView.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // The flags are read under the same lock the change callbacks use when they set bits.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (advancedView.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // This layout declares no variables; the method stores nothing and returns true for any id.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // The lifecycle owner is forwarded so the nested binding observes with the same owner.
    advancedView.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      // Local field 0 is `advancedView`, the only observed field.
      case 0 :
        return onChangeAdvancedView((LayoutAdvancedViewBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeAdvancedView(LayoutAdvancedViewBinding AdvancedView, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
            // A change with field id 0 sets flag 0 (0x1L); any other field id is ignored and
            // returns false.
            mDirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // The flags are cleared first because the layout has no expressions of its own to evaluate
      // from them.
      mDirtyFlags = 0;
    }
    // This runs the nested binding's pending bindings.
    executeBindingsOn(advancedView);
  }
  /**
   * The field starts with every bit set, but the constructor's call to `invalidateAll` overwrites
   * it with 0x2L.
   */
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): advancedView
      flag 1 (0x2L): null
    flag mapping end*/
}
