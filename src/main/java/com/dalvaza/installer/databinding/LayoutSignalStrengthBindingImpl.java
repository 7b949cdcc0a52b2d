/*
 * Provides the concrete binding for the signal-strength layout, which has no variables or observed
 * fields and so only resolves views and tracks a dirty flag. The public constructor lets
 * mapBindings walk the root into an eight-slot array, placing id-bearing views at the indexes in
 * sViewsWithIds. The private constructor then casts those slots into the parent's fields.
 * invalidateAll sets one dirty bit and requests a rebind, and executeBindings only clears it.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvaza.installer.R;

public class LayoutSignalStrengthBindingImpl extends LayoutSignalStrengthBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slot 0 is not listed because it
        // holds rlStrengthContainer, which the constructor below reads from bindings[0].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tvStrength, 1);
        sViewsWithIds.put(R.id.rlStrength, 2);
        sViewsWithIds.put(R.id.stateIndicatorViewGhz, 3);
        sViewsWithIds.put(R.id.tvPowerValueGhz, 4);
        sViewsWithIds.put(R.id.rlSubStrength, 5);
        sViewsWithIds.put(R.id.stateIndicatorViewSub, 6);
        sViewsWithIds.put(R.id.tvPowerValueSub, 7);
    }

    public LayoutSignalStrengthBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 8 is the array size, made up of the seven listed slots plus slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private LayoutSignalStrengthBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the observable local field count, which matches onFieldChange never reporting a
        // change.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[5]
            , (com.dalvaza.installer.view.custom.StateIndicatorView) bindings[3]
            , (com.dalvaza.installer.view.custom.StateIndicatorView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[1]
            );
        // This removes the tag the container carried for mapBindings, and setRootTag then marks
        // the root as belonging to this binding.
        this.rlStrengthContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is ever set, because there are no variables, and any non-zero value
                // counts as pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every variable id is reported as set even though nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // There are no expressions to evaluate, so executing only resets the flag, after which
        // hasPendingBindings returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
