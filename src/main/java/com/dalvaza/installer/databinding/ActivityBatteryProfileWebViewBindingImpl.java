/*
 * Implements the battery-profile binding for a layout that has no variables or observed fields.
 * Construction maps the root and the two child views into array slots, hands the children to the
 * base class, and marks the binding dirty. Dirty state lives in one flag that is set and cleared
 * under the object's lock.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.R;

public class ActivityBatteryProfileWebViewBindingImpl extends
        ActivityBatteryProfileWebViewBinding {

        /**
         * No included layouts are used. sViewsWithIds gives each child id its slot in the bindings
         * array: the toolbar goes to 1 and the web view to 2.
         */
        @Nullable
        private static final ViewDataBinding.IncludedLayouts sIncludes;
        @Nullable
        private static final android.util.SparseIntArray sViewsWithIds;
        static {
                sIncludes = null;
                sViewsWithIds = new android.util.SparseIntArray();
                sViewsWithIds.put(R.id.enToolbar, 1);
                sViewsWithIds.put(R.id.webView, 2);
        }
        @NonNull
        private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

        public ActivityBatteryProfileWebViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
                // Three slots are needed: slot 0 holds the root, and slots 1 and 2 hold the
                // children listed above.
                this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
        }
        private ActivityBatteryProfileWebViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
                // A count of 0 means there are no observable fields to track, which matches
                // onFieldChange always returning false.
                super(bindingComponent, root, 0
                        , (com.dalvaza.installer.view.custom.EnToolbar) bindings[1]
                        , (android.webkit.WebView) bindings[2]
                        );
                this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
                // Clears the root's plain tag, while setRootTag links the root to this binding so
                // the library can look the binding up from the view.
                this.mboundView0.setTag(null);
                setRootTag(root);
                invalidateAll();
        }

        @Override
        public void invalidateAll() {
                synchronized(this) {
                        // Bit 0x1 is the only flag, and setting it makes hasPendingBindings true
                        // until executeBindings runs.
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
                // Reports every variable id as accepted but stores nothing, because this layout
                // declares no variables.
                boolean variableSet = true;
                return variableSet;
        }

        @Override
        public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
                return false;
        }

        @Override
        public void executeBindings() {
                // Only clears the flag, because there are no expressions to push into the views.
                synchronized(this) {
                        mDirtyFlags = 0;
                }
        }
        // dirty flag
        private  long mDirtyFlags = 0xffffffffffffffffL;
}
