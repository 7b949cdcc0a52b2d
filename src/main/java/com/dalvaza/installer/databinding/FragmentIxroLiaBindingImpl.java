/*
 * Holds typed references to a fragment layout's views plus a view model slot, using the data
 * binding runtime. The constructor maps the inflated tree into an eight-slot array, passes seven
 * slots to the superclass and keeps slot 0 as the root, then calls invalidateAll to schedule a
 * pass. Dirty flags are guarded by this object's monitor, and executeBindings only clears them, so
 * no view is written from the model.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvaza.installer.R;

public class FragmentIxroLiaBindingImpl extends FragmentIxroLiaBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each view id maps to its slot in the bindings array; slot 0 is reserved for the root,
        // which is why mapBindings is asked for 8 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tbPostComm, 1);
        sViewsWithIds.put(R.id.connectionRibbonView, 2);
        sViewsWithIds.put(R.id.vDividerTop, 3);
        sViewsWithIds.put(R.id.layoutPullToRefresh, 4);
        sViewsWithIds.put(R.id.rvScreenStateDetails, 5);
        sViewsWithIds.put(R.id.rvScreenStateCommission, 6);
        sViewsWithIds.put(R.id.vDivider, 7);
    }
    /**
     * Starts with every bit set, so hasPendingBindings reports true until the first
     * executeBindings clears it.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentIxroLiaBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentIxroLiaBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the superclass that no observable fields are tracked, which matches
        // onFieldChange always returning false; slots are passed in the superclass's parameter
        // order, so 6 comes before 5.
        super(bindingComponent, root, 0
            , (com.dalvaza.installer.view.custom.ConnectionRibbonView) bindings[2]
            , (com.dalvaza.installer.view.refresh.ReloadFrameLayout) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (com.dalvaza.installer.view.custom.EnToolbar) bindings[1]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag, then tags the root with this binding so the runtime can find the
        // binding from the view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        // Only variable id 2 is accepted; any other id returns false so the caller knows it was
        // not handled.
        if (2 == variableId) {
            setViewModel((com.dalvaza.installer.view.systems.validation.ScreenStatusBaseViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dalvaza.installer.view.systems.validation.ScreenStatusBaseViewModel ViewModel) {
        // Stores the reference only; the dirty flags are left unchanged and no rebind is requested
        // here.
        this.mViewModel = ViewModel;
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
}
