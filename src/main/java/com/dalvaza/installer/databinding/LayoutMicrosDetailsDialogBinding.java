/*
 * Binds a dialog layout with a ConstraintLayout root to a text view used as a button, a progress
 * bar, a RecyclerView and an included block, which is wrapped in its own
 * MicroinverterValidationYellowBoxBinding. Callers either call inflate, which ends by calling
 * bind, or call bind on a view they already have. Both paths run one lookup pass that throws on
 * the first absent id, and the nested binding is built only after all four ids are found.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutMicrosDetailsDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView btnPositive;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView rvMicroDetails;
    /**
     * Holds a binding for the included block rather than the included view itself, so its children
     * are reached through this object.
     */
    @NonNull
    public final MicroinverterValidationYellowBoxBinding yellowBoxMicroinverter;

    private LayoutMicrosDetailsDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView btnPositive, @NonNull ProgressBar progressBar,
            @NonNull RecyclerView rvMicroDetails, @NonNull MicroinverterValidationYellowBoxBinding yellowBoxMicroinverter) {
        this.rootView = rootView;
        this.btnPositive = btnPositive;
        this.progressBar = progressBar;
        this.rvMicroDetails = rvMicroDetails;
        this.yellowBoxMicroinverter = yellowBoxMicroinverter;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutMicrosDetailsDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attachToRoot false even when attachToParent is true, so
        // parent can still supply layout params while adding is done by hand. A true
        // attachToParent needs a non-null parent, since parent.addView is called directly on it.
        View root = inflater.inflate(R.layout.layout_micros_details_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the root may already have been added to parent, so a failed lookup
        // throws while the view is still attached.
        return bind(root);
    }

    @NonNull
    public static LayoutMicrosDetailsDialogBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.btn_positive;
            AppCompatTextView btnPositive = ViewBindings.findChildViewById(rootView, id);
            if (btnPositive == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.rv_micro_details;
            RecyclerView rvMicroDetails = ViewBindings.findChildViewById(rootView, id);
            if (rvMicroDetails == null) {
                break missingId;
            }

            id = R.id.yellow_box_microinverter;
            // Looked up as a plain View because it is handed to the nested class's bind, which
            // does its own typing.
            View yellowBoxMicroinverter = ViewBindings.findChildViewById(rootView, id);
            if (yellowBoxMicroinverter == null) {
                break missingId;
            }
            // Any failure inside the nested bind propagates straight out of this method and does
            // not pass through the missingId message below.
            MicroinverterValidationYellowBoxBinding binding = MicroinverterValidationYellowBoxBinding.bind(yellowBoxMicroinverter);
            return new LayoutMicrosDetailsDialogBinding((ConstraintLayout) rootView, btnPositive, progressBar,
                    rvMicroDetails, binding);
        }
        // id names the first of the four lookups that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
