/*
 * Concrete binding for the video library item: the constructor maps the inflated view tree into a
 * four-slot array, hands the slots to the parent as typed fields, then marks everything dirty and
 * requests a rebind. The layout binds no variables or observables, so executeBindings only clears
 * mDirtyFlags, and hasPendingBindings reports true until that happens.
 */
package com.dalvaza.installer.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.R;

public class ItemNewVideoLibraryBindingImpl extends ItemNewVideoLibraryBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot indices for the views found by id. Slot 0 is the root, so the array built by
        // mapBindings needs four entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.videoIv, 1);
        sViewsWithIds.put(R.id.videoTitleTv, 2);
        sViewsWithIds.put(R.id.videoPlayIv, 3);
    }

    public ItemNewVideoLibraryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemNewVideoLibraryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 (the root) becomes videoLayout, slot 1 videoIv, slot 3 videoPlayIv and slot 2
        // videoTitleTv, matching the indices put into sViewsWithIds.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.videoLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Runs after the field initializer, so a fresh binding goes from all bits set to
                // only bit 0.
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
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
