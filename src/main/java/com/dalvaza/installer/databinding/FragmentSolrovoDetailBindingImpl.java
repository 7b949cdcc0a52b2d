/*
 * Builds the data binding for a solrovo detail layout from two static tables. These tell
 * mapBindings which views to collect into a 54-slot array, and the constructor hands those slots
 * to the parent binding class. The binding watches one included layout, layoutStrength, through
 * one dirty-flag bit, and uses a second bit for full invalidation. executeBindings clears both
 * bits and then only rebinds that included layout. setVariable stores nothing and accepts any id.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Fields named in the super call belong to the parent class; this class adds the two unnamed
 * ConstraintLayouts and the dirty-flag state.
 */
public class FragmentSolrovoDetailBindingImpl extends FragmentSolrovoDetailBinding {

    /**
     * Tells mapBindings which slots hold included layouts, so they are bound through their own
     * binding classes instead of being stored as plain views.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 54 is the slot count and must match the count passed to mapBindings in the public
        // constructor.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(54);
        // The view in slot 1 contains an include of layout_signal_strength whose binding is put in
        // slot 3, which becomes layoutStrength.
        sIncludes.setIncludes(1, 
            new String[] {"layout_signal_strength"},
            new int[] {3},
            new int[] {com.dalvaza.installer.R.layout.layout_signal_strength});
        // Maps view ids to slots; slots 2 and 4 to 53 are filled by id, while slots 0, 1 and 3
        // come from the root, the tagged layout and the include.
        sViewsWithIds = new android.util.SparseIntArray();
        // The view in slot 2 is later passed to ItemViewZigbeeBinding.bind rather than cast, so it
        // is stored as a binding.
        sViewsWithIds.put(2131297599, 2);
        sViewsWithIds.put(2131298556, 4);
        sViewsWithIds.put(2131299929, 5);
        sViewsWithIds.put(2131296842, 6);
        sViewsWithIds.put(2131297563, 7);
        sViewsWithIds.put(2131297714, 8);
        sViewsWithIds.put(2131299841, 9);
        sViewsWithIds.put(2131299125, 10);
        sViewsWithIds.put(2131299934, 11);
        sViewsWithIds.put(2131298431, 12);
        sViewsWithIds.put(2131299075, 13);
        sViewsWithIds.put(2131298955, 14);
        sViewsWithIds.put(2131299296, 15);
        sViewsWithIds.put(2131299936, 16);
        sViewsWithIds.put(2131298133, 17);
        sViewsWithIds.put(2131299324, 18);
        sViewsWithIds.put(2131299323, 19);
        sViewsWithIds.put(2131299322, 20);
        sViewsWithIds.put(2131299983, 21);
        sViewsWithIds.put(2131298895, 22);
        sViewsWithIds.put(2131298897, 23);
        sViewsWithIds.put(2131298896, 24);
        sViewsWithIds.put(2131299474, 25);
        sViewsWithIds.put(2131299948, 26);
        sViewsWithIds.put(2131296420, 27);
        sViewsWithIds.put(2131299049, 28);
        sViewsWithIds.put(2131299046, 29);
        sViewsWithIds.put(2131299047, 30);
        sViewsWithIds.put(2131299048, 31);
        sViewsWithIds.put(2131299952, 32);
        sViewsWithIds.put(2131299655, 33);
        sViewsWithIds.put(2131299866, 34);
        sViewsWithIds.put(2131299650, 35);
        sViewsWithIds.put(2131299938, 36);
        sViewsWithIds.put(2131299944, 37);
        sViewsWithIds.put(2131299930, 38);
        sViewsWithIds.put(2131298129, 39);
        sViewsWithIds.put(2131299940, 40);
        sViewsWithIds.put(2131299215, 41);
        sViewsWithIds.put(2131297389, 42);
        sViewsWithIds.put(2131299213, 43);
        sViewsWithIds.put(2131298130, 44);
        sViewsWithIds.put(2131299778, 45);
        sViewsWithIds.put(2131299218, 46);
        sViewsWithIds.put(2131299942, 47);
        sViewsWithIds.put(2131298146, 48);
        sViewsWithIds.put(2131299765, 49);
        sViewsWithIds.put(2131298891, 50);
        sViewsWithIds.put(2131299945, 51);
        sViewsWithIds.put(2131297642, 52);
        sViewsWithIds.put(2131296471, 53);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout firstLayout;
    /**
     * Slot 1, the view that holds the signal-strength include; it has no public field.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout secondLayout;

    /**
     * mapBindings walks the root once and fills the slot array that the private constructor then
     * reads.
     */
    public FragmentSolrovoDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 54, sIncludes, sViewsWithIds));
    }
    private FragmentSolrovoDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of local observed fields; it matches the single case handled in
        // onFieldChange. Slot 2 may be absent, so it is bound only when present and passed as null
        // otherwise.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.Group) bindings[27]
            , (androidx.appcompat.widget.AppCompatButton) bindings[53]
            , (com.dalvaza.installer.view.custom.ConnectionRibbonView) bindings[6]
            , (android.widget.ImageView) bindings[42]
            , (com.dalvaza.installer.view.refresh.ReloadFrameLayout) bindings[7]
            , (com.dalvaza.installer.databinding.LayoutSignalStrengthBinding) bindings[3]
            , (bindings[2] != null) ? com.dalvaza.installer.databinding.ItemViewZigbeeBinding.bind((View) bindings[2]) : null
            , (android.widget.LinearLayout) bindings[52]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[39]
            , (android.widget.RelativeLayout) bindings[44]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.RelativeLayout) bindings[48]
            , (android.widget.ImageView) bindings[12]
            , (com.dalvaza.installer.view.custom.EnToolbar) bindings[4]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[49]
            , (android.widget.TextView) bindings[45]
            , (android.widget.TextView) bindings[9]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[38]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[36]
            , (android.view.View) bindings[40]
            , (android.view.View) bindings[47]
            , (android.view.View) bindings[37]
            , (android.view.View) bindings[51]
            , (android.view.View) bindings[26]
            , (android.view.View) bindings[32]
            , (android.view.View) bindings[21]
            );
        // Makes this binding the container of layoutStrength, so the included binding's rebind
        // requests are routed through this one.
        setContainedBinding(this.layoutStrength);
        this.firstLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag that was used to find this view during mapping; the same is done for the
        // second layout.
        this.firstLayout.setTag(null);
        this.secondLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.secondLayout.setTag(null);
        // Stores this binding on the root so it can later be found from the view.
        setRootTag(root);
        // Marks all state dirty so the first pass runs executeBindings before anything is shown.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The plain assignment replaces flag 0 with flag 1; a full rebind follows anyway,
                // so the dropped bit changes nothing.
                mDirtyFlags = 0x2L;
        }
        // The included layout is invalidated too, since its views are refreshed only by its own
        // binding.
        layoutStrength.invalidateAll();
        // Schedules executeBindings instead of running it now, so several invalidations in a row
        // cause a single pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Bindings are pending if any flag is set here or if the included layout has work of
            // its own.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (layoutStrength.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The variable id is ignored and true is returned for every id, so a caller never sees a
        // variable rejected.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so the included binding observes its data with the same owner as this one.
        layoutStrength.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists, the layoutStrength binding; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeLayoutStrength((com.dalvaza.installer.databinding.LayoutSignalStrengthBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLayoutStrength(com.dalvaza.installer.databinding.LayoutSignalStrengthBinding LayoutStrength, int fieldId) {
        // field id 0 stands for a change of the whole binding
        if (fieldId == 0) {
            synchronized(this) {
                    // The OR keeps a pending full invalidation: after invalidateAll the flags are
                    // 0x2, and a change here makes them 0x3.
                    mDirtyFlags |= 0x1L;
            }
            // Returning true tells the caller that a rebind is needed.
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // The flags are cleared under the lock before binding, so a change that arrives during
            // the pass sets new flags for the next one.
            mDirtyFlags = 0;
        }
        // Runs any pending bindings of the included layout, the only views this class updates.
        executeBindingsOn(layoutStrength);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): layoutStrength
        flag 1 (0x2L): null
    flag mapping end*/
}
