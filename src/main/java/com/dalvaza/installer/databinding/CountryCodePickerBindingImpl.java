/*
 * Concrete data binding for country_code_picker. mapBindings fills a five-slot array, with the
 * root RelativeLayout at slot 0 and the four ID-bearing views at the slots given by sViewsWithIds.
 * The private constructor then passes each slot to the base field of matching type. The layout has
 * no variables, so the dirty-flag methods only mark work as pending and clear it.
 */
package com.dalvaza.installer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.R;

public class CountryCodePickerBindingImpl extends CountryCodePickerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers: flag holder 1, flag 2, selected text 3, arrow 4; the constructor casts
        // with these exact indexes.
        sViewsWithIds.put(R.id.flagHolderLly, 1);
        sViewsWithIds.put(R.id.flag_imv, 2);
        sViewsWithIds.put(R.id.selectedCountryTv, 3);
        sViewsWithIds.put(R.id.arrow_imv, 4);
    }

    public CountryCodePickerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots: the root at index 0 plus the four mapped IDs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CountryCodePickerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor order, so the arrow (slot 4) comes first and the
        // root holder (slot 0) second.
        super(bindingComponent, root, 0
            , (ImageView) bindings[4]
            , (RelativeLayout) bindings[0]
            , (LinearLayout) bindings[1]
            , (ImageView) bindings[2]
            , (TextView) bindings[3]
            );
        // countryCodeHolderRly is the root taken from slot 0, so its tag is cleared through the
        // field rather than through a separate root field.
        this.countryCodeHolderRly.setTag(null);
        setRootTag(root);
        // Starts the binding dirty so that at least one executeBindings pass happens.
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
            // Reports work pending until executeBindings resets the flags to 0.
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
     * Starts with all bits set so the binding reads as pending before the constructor's
     * invalidateAll sets it to 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
