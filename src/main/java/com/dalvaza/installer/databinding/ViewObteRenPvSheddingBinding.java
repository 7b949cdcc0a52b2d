/*
 * Holds typed references to a ConstraintLayout root and three of its descendants: a RecyclerView,
 * a text view and a divider view. bind looks each one up by id in order and returns a binding when
 * all three exist. Otherwise it throws a NullPointerException naming the first missing id.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ViewObteRenPvSheddingBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView rvMicroInverterList;

    @NonNull
    public final AppCompatTextView tvMicroinverterSN;

    @NonNull
    public final View viewDivider;

    private ViewObteRenPvSheddingBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView rvMicroInverterList, @NonNull AppCompatTextView tvMicroinverterSN,
            @NonNull View viewDivider) {
        this.rootView = rootView;
        this.rvMicroInverterList = rvMicroInverterList;
        this.tvMicroinverterSN = tvMicroinverterSN;
        this.viewDivider = viewDivider;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewObteRenPvSheddingBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the failure message can name the missing view.
        int id;
        // Lookups run in the order list, text, divider; if rvMicroInverterList is missing, the
        // other two are never searched and the message names rvMicroInverterList.
        missingId: {
            id = R.id.rvMicroInverterList;
            RecyclerView rvMicroInverterList = ViewBindings.findChildViewById(rootView, id);
            if (rvMicroInverterList == null) {
                break missingId;
            }

            id = R.id.tvMicroinverterSN;
            AppCompatTextView tvMicroinverterSN = ViewBindings.findChildViewById(rootView, id);
            if (tvMicroinverterSN == null) {
                break missingId;
            }

            id = R.id.viewDivider;
            View viewDivider = ViewBindings.findChildViewById(rootView, id);
            if (viewDivider == null) {
                break missingId;
            }

            // The root is cast here, after all three lookups, so a root that is not a
            // ConstraintLayout throws ClassCastException only once every descendant was found.
            return new ViewObteRenPvSheddingBinding((ConstraintLayout) rootView, rvMicroInverterList, tvMicroinverterSN, viewDivider);
        }
        // Only reached through a break, with id still set to the failing lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
