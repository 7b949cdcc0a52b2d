/*
 * Concrete data binding for connectivity_mode_item. The public constructor runs mapBindings over
 * the inflated tree to fill a four-slot array, with the root at slot 0 and the other views placed
 * by sViewsWithIds. The private constructor passes those slots to the base fields. The layout has
 * no variables, so the remaining overrides only set, test and clear mDirtyFlags under this
 * object's lock.
 */
package com.dalvaza.installer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.R;

public class ConnectivityModeItemBindingImpl extends ConnectivityModeItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // These indexes fix the array slots (icon 1, title 2, info 3); the constructor casts by
        // the same numbers, so both places must change together.
        sViewsWithIds.put(R.id.connectivity_mode_icon, 1);
        sViewsWithIds.put(R.id.connectivity_mode_title, 2);
        sViewsWithIds.put(R.id.connectivity_mode_info, 3);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public ConnectivityModeItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the slot count: the root at index 0 plus the three mapped IDs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ConnectivityModeItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor order (icon, info, title), which is why slots 3
        // and 2 appear out of numeric order.
        super(bindingComponent, root, 0
            , (AppCompatImageView) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on root so that it can later be retrieved from the view.
        setRootTag(root);
        // Sets the dirty bit and schedules a rebind, so executeBindings runs at least once after
        // construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero flag means a rebind is pending; once executeBindings clears it, this
            // returns false.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with all bits set so the binding counts as pending until the constructor's
     * invalidateAll narrows it to 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
