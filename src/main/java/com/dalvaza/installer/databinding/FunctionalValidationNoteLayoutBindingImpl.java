/*
 * Keeps a note panel in step with a validation view model. It watches the model's Boolean
 * visibility LiveData and forwards got-it button clicks to the model. Each change sets a bit in
 * mDirtyFlags under a lock, and requestRebind schedules executeBindings, which reads and clears
 * the bits and redoes only the work they call for. Setting the model, a LiveData change and
 * invalidateAll each set their own bit, so the next pass uses the latest state whatever order they
 * came in.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

public class FunctionalValidationNoteLayoutBindingImpl extends FunctionalValidationNoteLayoutBinding implements com.dalvaza.installer.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Maps each listed view id to its slot in the six-slot bindings array that the private
        // constructor unpacks; slots 0 and 1 are not listed here.
        sViewsWithIds.put(2131297172, 2);
        sViewsWithIds.put(2131297176, 3);
        sViewsWithIds.put(2131296426, 4);
        sViewsWithIds.put(2131296971, 5);
    }
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public FunctionalValidationNoteLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FunctionalValidationNoteLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields: only the visibility LiveData, watched as
        // field 0.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        this.fvNoteGotItButton.setTag(null);
        this.fvNoteParent.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.dalvaza.installer.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, because bit 2 alone already runs every step of
                // executeBindings.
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
        // Only variable id 2, the view model, is accepted; any other id changes nothing and
        // returns false so the caller knows it was not handled.
        boolean variableSet = true;
        // 2 is the id of the viewModel variable
        if (2 == variableId) {
            setViewModel((com.dalvaza.installer.view.systems.validation.ValidationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dalvaza.installer.view.systems.validation.ValidationViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 1 makes the next pass read the new model's LiveData and register it in place of
            // the old one.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the only registered field, so every other id returns false.
                return onChangeViewModelFunctionalValidationNoteVisibility((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelFunctionalValidationNoteVisibility(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelFunctionalValidationNoteVisibility, int fieldId) {
        // Field id 0 means the whole value changed; other ids are ignored and cause no rebind.
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so a change that arrives during this
            // pass sets a fresh bit and is handled by the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LiveData<java.lang.Boolean> viewModelFunctionalValidationNoteVisibility = null;
        com.dalvaza.installer.view.systems.validation.ValidationViewModel viewModel = mViewModel;
        boolean functionalValidationNoteVisible = false;
        java.lang.Boolean viewModelFunctionalValidationNoteVisibilityGetValue = null;

        // Mask 0x7 covers all three bits: a LiveData change alone gives 0x1, and 0x1 & 0x7 is
        // nonzero, so visibility is recomputed, while 0x1 & 0x4 is zero, so the listener is left
        // alone.
        if ((dirtyFlags & 0x7L) != 0) {


            if (viewModel != null) {
                // read viewModel.functionalValidationNoteVisibility
                viewModelFunctionalValidationNoteVisibility = viewModel.getFunctionalValidationNoteVisibility();
            }
            // Registering at slot 0 routes later LiveData changes to onFieldChange with
            // localFieldId 0; with no view model the LiveData passed here is null.
            updateLiveDataRegistration(0, viewModelFunctionalValidationNoteVisibility);


            if (viewModelFunctionalValidationNoteVisibility != null) {
                // read viewModel.functionalValidationNoteVisibility.getValue()
                viewModelFunctionalValidationNoteVisibilityGetValue = viewModelFunctionalValidationNoteVisibility.getValue();
            }


            // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.functionalValidationNoteVisibility.getValue())
            functionalValidationNoteVisible = androidx.databinding.ViewDataBinding.safeUnbox(viewModelFunctionalValidationNoteVisibilityGetValue);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.fvNoteGotItButton.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            com.dalvaza.installer.utils.databinding.DataBindingAdapter.setViewVisibility(this.fvNoteParent, functionalValidationNoteVisible);
        }
    }
    // callback impl
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        com.dalvaza.installer.view.systems.validation.ValidationViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // The model is read into a local once; a click while no view model is set does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.onGotItButtonClicked();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        bit 0 = (dirty count 0)viewModel.functionalValidationNoteVisibility
        bit 1 = (dirty) viewModel
        bit 2 = invalidate all
    flag mapping end*/
}
