/*
 * Binds the device-and-array fragment layout through the data binding library. A static table
 * assigns view ids to array slots, and the constructor resolves those slots once through
 * mapBindings and hands six of the views to the superclass. One dirty-flag word records whether a
 * rebind is pending. invalidateAll sets that word and schedules a rebind, and executeBindings only
 * clears it again.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvaza.installer.R;

public class FragmentDeviceAndArrayBindingImpl extends FragmentDeviceAndArrayBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Fills slots 1 to 6 of the seven-entry bindings array, with slot 0 left for the root;
        // three entries use numeric id literals in place of R.id names.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tbHome, 1);
        sViewsWithIds.put(R.id.connectionRibbonView, 2);
        sViewsWithIds.put(R.id.layoutPullToRefresh, 3);
        sViewsWithIds.put(2131299425, 4);
        sViewsWithIds.put(2131298181, 5);
        sViewsWithIds.put(2131296513, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentDeviceAndArrayBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven is the root in slot 0 plus the six mapped ids; mapBindings walks root once and
        // fills the array that the private constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentDeviceAndArrayBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable local fields; the casts take slots out of table order,
        // e.g. slot 6 becomes the button and slot 1 the toolbar.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[6]
            , (com.dalvaza.installer.view.custom.ConnectionRibbonView) bindings[2]
            , (com.dalvaza.installer.view.refresh.ReloadFrameLayout) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (com.dalvaza.installer.view.custom.EnToolbar) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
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
            // Any nonzero bit means pending; once executeBindings clears the word this returns
            // false until the next invalidateAll.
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
            // Clearing the flags is all a rebind does here, since no view is updated.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
