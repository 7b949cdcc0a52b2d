/*
 * Concrete holder for envoy_troubleshooting_tips: it maps the inflated tree into an array of views
 * by id, passes them up to the abstract parent's fields, and tracks rebinding through mDirtyFlags.
 * executeBindings evaluates nothing, so the rebind cycle only moves flags: invalidateAll marks the
 * holder dirty, hasPendingBindings reports it, and executeBindings resets it.
 */
package com.dalvaza.installer.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.R;

public class EnvoyTroubleshootingTipsBindingImpl extends EnvoyTroubleshootingTipsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers index the array mapBindings fills; slot 0 is kept for the root, so the ten
        // ids take 1 to 10 and the array size is 11.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.troubleshootingToolbar, 1);
        sViewsWithIds.put(R.id.tvSelroBexStatus, 2);
        sViewsWithIds.put(R.id.poweredUp, 3);
        sViewsWithIds.put(R.id.learnMoreUnderlined, 4);
        sViewsWithIds.put(R.id.step1Tv, 5);
        sViewsWithIds.put(R.id.step1TitleTv, 6);
        sViewsWithIds.put(R.id.step2Tv, 7);
        sViewsWithIds.put(R.id.step2TitleTv, 8);
        sViewsWithIds.put(R.id.step3Tv, 9);
        sViewsWithIds.put(R.id.step3TitleTv, 10);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public EnvoyTroubleshootingTipsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private EnvoyTroubleshootingTipsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each argument picks its slot from the table above, e.g. learnMoreUnderlined is slot 4
        // and poweredUp slot 3; the 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (com.dalvaza.installer.view.custom.EnToolbar) bindings[1]
            , (com.dalvaza.installer.view.custom.ConnectionRibbonView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // setRootTag records this holder on root so the view can be traced back to its binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The single bit 0x1 stands for the whole layout; requestRebind schedules
                // executeBindings, which clears it.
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
     * Starts with every bit set, so the holder counts as pending until the constructor's
     * invalidateAll narrows it to 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
