/*
 * Concrete data binding for the validation layout. The static tables describe where each view and
 * the included note layout land in a seven-slot array, and the constructor fills the base fields
 * from that array. Setter calls mark dirty flags that executeBindings later reads and clears. A
 * view model that is set reaches the screen only through the included
 * FunctionalValidationNoteLayoutBinding, which receives it in executeBindings and is executed in
 * the same pass. Every flag change happens under the instance lock.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FragmentValidationBindingImpl extends FragmentValidationBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Seven slots: index 0 is the root, 1 is the included layout, and 2 to 6 are the views
        // with ids listed below.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(7);
        // The include sits inside the root (index 0), and its binding goes into slot 1, which the
        // constructor reads as fvNoteLayout.
        sIncludes.setIncludes(0, 
            new String[] {"functional_validation_note_layout"},
            new int[] {1},
            new int[] {com.dalvaza.installer.R.layout.functional_validation_note_layout});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dalvaza.installer.R.id.tb_validation, 2);
        sViewsWithIds.put(com.dalvaza.installer.R.id.connection_ribbon_view, 3);
        sViewsWithIds.put(com.dalvaza.installer.R.id.view_divider, 4);
        sViewsWithIds.put(com.dalvaza.installer.R.id.layout_pull_to_refresh, 5);
        sViewsWithIds.put(com.dalvaza.installer.R.id.rv_validation_list, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentValidationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentValidationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 covers the included binding, which onFieldChange watches as
        // field 0.
        super(bindingComponent, root, 1
            , (com.dalvaza.installer.view.custom.ConnectionRibbonView) bindings[3]
            , (com.dalvaza.installer.databinding.FunctionalValidationNoteLayoutBinding) bindings[1]
            , (com.dalvaza.installer.view.refresh.ReloadFrameLayout) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (com.dalvaza.installer.view.custom.EnToolbar) bindings[2]
            , (android.view.View) bindings[4]
            );
        // Registers the included binding so that its changes reach onFieldChange.
        setContainedBinding(this.fvNoteLayout);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The tag is cleared before setRootTag stores this binding on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pushes the current view model into
        // the included layout.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than ORing them; 0x4 alone passes the 0x6 mask in
                // executeBindings.
                mDirtyFlags = 0x4L;
        }
        fvNoteLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The included layout's pending work also counts, since executeBindings runs it.
        if (fvNoteLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 2 is the one setViewModel announces through notifyPropertyChanged; any other id is
        // ignored and reported as not set, and a value of the wrong type fails the cast with
        // ClassCastException.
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
            // Sets only the view model bit: flags of 0 become 0x2, and 0x2 & 0x6 is nonzero, so
            // the next pass forwards the model.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so the included binding observes with the same lifecycle owner as
        // this one.
        fvNoteLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFvNoteLayout((com.dalvaza.installer.databinding.FunctionalValidationNoteLayoutBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFvNoteLayout(com.dalvaza.installer.databinding.FunctionalValidationNoteLayoutBinding FvNoteLayout, int fieldId) {
        // Only field id 0 of the included binding is recorded; it sets 0x1, which keeps
        // hasPendingBindings true but is outside the 0x6 mask that forwards the view model.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and clear happen under the lock, so a setter that runs during this pass
            // sets fresh flags for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dalvaza.installer.view.systems.validation.ValidationViewModel viewModel = mViewModel;
        // 0x6 covers the view model bit (0x2) and the invalidate-all bit (0x4).
        if ((dirtyFlags & 0x6L) != 0) {

            this.fvNoteLayout.setViewModel(viewModel);
        }
        // Runs the included binding's pending work on every pass, whether or not the model
        // changed.
        executeBindingsOn(fvNoteLayout);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fvNoteLayout
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}
