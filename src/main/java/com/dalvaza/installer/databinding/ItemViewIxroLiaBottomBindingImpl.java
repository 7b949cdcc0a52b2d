/*
 * Concrete binding that wires a click on the root ConstraintLayout to the view model's
 * handleValidationScreenClick, passing the current screen value. Each setter stores its variable,
 * sets a dirty bit, notifies the property id and requests a rebind. executeBindings takes and
 * clears the bits under the lock, and acts only on the full-rebind bit, which attaches the click
 * listener. The click callback reads mScreen and mViewModel at click time, so later setter calls
 * take effect on the next click with no view update needed.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvaza.installer.R;

public class ItemViewIxroLiaBottomBindingImpl extends ItemViewIxroLiaBottomBinding implements com.dalvaza.installer.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each child id to its slot in the array that mapBindings fills; slot 0 holds the
        // root, which the constructor casts to ConstraintLayout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.dividerLine, 1);
        sViewsWithIds.put(R.id.textContent, 2);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public ItemViewIxroLiaBottomBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the array size: the root plus the two id-mapped children.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemViewIxroLiaBottomBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag before setRootTag records this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new com.dalvaza.installer.generated.callback.OnClickListener(this, 1);
        // Makes the first executeBindings pass attach the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any pending screen or viewModel bits are replaced by
                // the full-rebind bit alone.
                mDirtyFlags = 0x4L;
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
        // Ids 1 and 2 match the ids the setters pass to notifyPropertyChanged; any other id
        // returns false, meaning the variable does not belong to this layout.
        if (1 == variableId) {
            setScreen((com.dalvaza.installer.view.systems.validation.ScreenTypes) variable);
        }
        else if (2 == variableId) {
            setViewModel((com.dalvaza.installer.view.systems.validation.ScreenStatusBaseViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setScreen(@Nullable com.dalvaza.installer.view.systems.validation.ScreenTypes Screen) {
        this.mScreen = Screen;
        synchronized(this) {
            // executeBindings never acts on bit 0x1 or 0x2, so this only leads to an empty binding
            // pass; the new value is used at the next click.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.dalvaza.installer.view.systems.validation.ScreenStatusBaseViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so a setter that runs during this pass
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // For example, flags 0x3 from both setters skip this branch, while 0x4 from invalidateAll
        // reattaches the listener.
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView0.setOnClickListener(mCallback3);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // screen
        com.dalvaza.installer.view.systems.validation.ScreenTypes screen = mScreen;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.dalvaza.installer.view.systems.validation.ScreenStatusBaseViewModel viewModel = mViewModel;



        // With no view model set, the click is ignored; screen is passed as is and may be null.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModel.handleValidationScreenClick(screen);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): screen
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): full rebind (click listener)
    flag mapping end*/
}
