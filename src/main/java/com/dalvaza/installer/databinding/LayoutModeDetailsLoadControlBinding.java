/*
 * Binds a layout whose ConstraintLayout root holds two AppCompatTextView children, one for
 * off-grid and one for on-grid mode details. No inflate is declared here, so bind on an
 * already-inflated view is the only entry point. bind finds the two children by id, off-grid
 * first, and passes them with the cast root to the private constructor, and getRoot hands back
 * that root.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutModeDetailsLoadControlBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView tvModeDetailsOffGrid;
    @NonNull
    public final AppCompatTextView tvModeDetailsOnGrid;

    private LayoutModeDetailsLoadControlBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView tvModeDetailsOffGrid, @NonNull AppCompatTextView tvModeDetailsOnGrid) {
        this.rootView = rootView;
        this.tvModeDetailsOffGrid = tvModeDetailsOffGrid;
        this.tvModeDetailsOnGrid = tvModeDetailsOnGrid;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutModeDetailsLoadControlBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // When tv_mode_details_off_grid is missing, the block breaks before the on-grid lookup
        // runs, so the message names only the off-grid id even if both are absent.
        missingId: {
            id = R.id.tv_mode_details_off_grid;
            AppCompatTextView tvModeDetailsOffGrid = ViewBindings.findChildViewById(rootView, id);
            if (tvModeDetailsOffGrid == null) {
                break missingId;
            }

            id = R.id.tv_mode_details_on_grid;
            AppCompatTextView tvModeDetailsOnGrid = ViewBindings.findChildViewById(rootView, id);
            if (tvModeDetailsOnGrid == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, otherwise this cast throws ClassCastException
            // after both lookups have succeeded.
            return new LayoutModeDetailsLoadControlBinding((ConstraintLayout) rootView, tvModeDetailsOffGrid,
                    tvModeDetailsOnGrid);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
