/*
 * Holds typed references to the views of fragment_grid_profile_options_dialog, whose root is a
 * LinearLayout. inflate creates the view tree and then passes its root to bind. bind resolves
 * seven required ids in declaration order and stops at the first one it cannot find, throwing with
 * that id's resource name. When all seven are present, the private constructor stores them, and
 * the binding keeps no state beyond these references.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

/**
 * Fields are final and assigned once, so the two buttons and five text views stay tied to the tree
 * passed to bind.
 */
public final class FragmentZalleRioOptionsDialogBinding implements ViewBinding {
    @NonNull
    public final AppCompatButton btnApplyRecommended;
    @NonNull
    public final AppCompatButton btnContinueWithCurrentSelection;
    @NonNull
    public final AppCompatTextView tvCurrentZalleRio;
    @NonNull
    public final AppCompatTextView tvCurrentlySelectedZalleRio;
    @NonNull
    public final AppCompatTextView tvDalvazaRecommended;
    @NonNull
    public final AppCompatTextView tvRecommendedZalleRio;
    /**
     * viewDivider is declared as an AppCompatTextView, so bind requires the view with id
     * viewDivider to be of that type rather than a plain View.
     */
    @NonNull
    public final AppCompatTextView viewDivider;
    /**
     * Typed LinearLayout because bind casts the view it receives to that class; getRoot returns
     * this object.
     */
    @NonNull
    private final LinearLayout rootView;

    private FragmentZalleRioOptionsDialogBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatButton btnApplyRecommended,
            @NonNull AppCompatButton btnContinueWithCurrentSelection,
            @NonNull AppCompatTextView tvCurrentZalleRio,
            @NonNull AppCompatTextView tvCurrentlySelectedZalleRio,
            @NonNull AppCompatTextView tvDalvazaRecommended,
            @NonNull AppCompatTextView tvRecommendedZalleRio,
            @NonNull AppCompatTextView viewDivider) {
        this.rootView = rootView;
        this.btnApplyRecommended = btnApplyRecommended;
        this.btnContinueWithCurrentSelection = btnContinueWithCurrentSelection;
        this.tvCurrentZalleRio = tvCurrentZalleRio;
        this.tvCurrentlySelectedZalleRio = tvCurrentlySelectedZalleRio;
        this.tvDalvazaRecommended = tvDalvazaRecommended;
        this.tvRecommendedZalleRio = tvRecommendedZalleRio;
        this.viewDivider = viewDivider;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentZalleRioOptionsDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not passed to the inflater, so parent only lends layout parameters;
        // adding the view is done explicitly below.
        View root = inflater.inflate(R.layout.fragment_grid_profile_options_dialog, parent, false);
        // When attachToParent is true, parent must not be null because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so a missing id throws while the new view is already inside
        // parent.
        return bind(root);
    }

    /**
     * Lookups follow the field order; if both btnApplyRecommended and viewDivider were missing,
     * the exception would name only btnApplyRecommended.
     */
    @NonNull
    public static FragmentZalleRioOptionsDialogBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // A failed lookup breaks out of this labeled block with id holding the missing id; the
        // return is reached only when every view was found.
        missingId: {
            id = R.id.btnApplyRecommended;
            AppCompatButton btnApplyRecommended = ViewBindings.findChildViewById(rootView, id);
            if (btnApplyRecommended == null) {
                break missingId;
            }

            id = R.id.btnContinueWithCurrentSelection;
            AppCompatButton btnContinueWithCurrentSelection = ViewBindings.findChildViewById(rootView, id);
            if (btnContinueWithCurrentSelection == null) {
                break missingId;
            }

            id = R.id.tvCurrentZalleRio;
            AppCompatTextView tvCurrentZalleRio = ViewBindings.findChildViewById(rootView, id);
            if (tvCurrentZalleRio == null) {
                break missingId;
            }

            id = R.id.tvCurrentlySelectedZalleRio;
            AppCompatTextView tvCurrentlySelectedZalleRio = ViewBindings.findChildViewById(rootView, id);
            if (tvCurrentlySelectedZalleRio == null) {
                break missingId;
            }

            id = R.id.tvDalvazaRecommended;
            AppCompatTextView tvDalvazaRecommended = ViewBindings.findChildViewById(rootView, id);
            if (tvDalvazaRecommended == null) {
                break missingId;
            }

            id = R.id.tvRecommendedZalleRio;
            AppCompatTextView tvRecommendedZalleRio = ViewBindings.findChildViewById(rootView, id);
            if (tvRecommendedZalleRio == null) {
                break missingId;
            }

            id = R.id.viewDivider;
            AppCompatTextView viewDivider = ViewBindings.findChildViewById(rootView, id);
            if (viewDivider == null) {
                break missingId;
            }

            // The cast needs the root to be a LinearLayout; any other root type fails here with
            // ClassCastException after all lookups succeed.
            return new FragmentZalleRioOptionsDialogBinding((LinearLayout) rootView, btnApplyRecommended,
                    btnContinueWithCurrentSelection, tvCurrentZalleRio, tvCurrentlySelectedZalleRio,
                    tvDalvazaRecommended, tvRecommendedZalleRio, viewDivider);
        }
        // getResourceName returns the full name in the form package:id/entry, which makes the
        // message name the exact missing view.
        String missingId = rootView.getResources().getResourceName(id);
        // The NullPointerException stops construction, so callers never get a binding with some
        // fields unset.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
