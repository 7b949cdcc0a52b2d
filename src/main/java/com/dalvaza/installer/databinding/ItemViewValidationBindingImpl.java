/*
 * Concrete binding for the validation item. mapBindings walks the root once and fills a six-slot
 * array that the private constructor casts into the parent's fields. A dirty-flag mask records
 * whether screen, viewModel or the whole layout need rebinding: setters set their bit and request
 * a rebind, and executeBindings consumes the mask. Clicking the root calls
 * _internalCallbackOnClick, which hands the current screen to the view model.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemViewValidationBindingImpl extends ItemViewValidationBinding implements com.dalvaza.installer.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each entry maps a view id to its slot in the bindings array, and the slot must match the
        // cast in the private constructor. For example, R.id.arrow goes to slot 3, which is read
        // back as bindings[3] and cast to AppCompatImageView.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dalvaza.installer.R.id.tv_heading, 1);
        sViewsWithIds.put(com.dalvaza.installer.R.id.ll_device_state_view, 2);
        sViewsWithIds.put(com.dalvaza.installer.R.id.arrow, 3);
        sViewsWithIds.put(com.dalvaza.installer.R.id.btn_verify_ct, 4);
        sViewsWithIds.put(com.dalvaza.installer.R.id.view_divider, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ItemViewValidationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 6 covers slot 0 for the root plus the five mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemViewValidationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatButton) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (android.view.View) bindings[5]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Clearing the root's tag and then calling setRootTag ties the root view to this binding
        // object.
        setRootTag(root);
        // listeners
        mCallback1 = new com.dalvaza.installer.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is the only bit executeBindings acts on, so a full invalidate is what
                // attaches the click listener.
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
        // Ids 1 and 2 are the same ids the setters pass to notifyPropertyChanged, and any other id
        // returns false. A value of the wrong type throws ClassCastException at the cast.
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
            // The mask is read and cleared under the lock, so a setter running during binding sets
            // a fresh bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // For example, after only setScreen the mask is 0x1, so this test fails and no view
        // changes; the screen value is read later, when the root is clicked.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView0.setOnClickListener(mCallback1);
        }
    }
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.dalvaza.installer.view.systems.validation.ScreenStatusBaseViewModel viewModel = mViewModel;
        // screen
        com.dalvaza.installer.view.systems.validation.ScreenTypes screen = mScreen;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // A null view model makes the click do nothing, while screen is passed on even when it is
        // null.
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
        flag 2 (0x4L): null
    flag mapping end*/
}
