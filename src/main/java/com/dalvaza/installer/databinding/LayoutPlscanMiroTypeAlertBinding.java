/*
 * Binds an alert layout rooted in a ConstraintLayout to two Buttons, a dropdown icon, an inner
 * ConstraintLayout, a Spinner and two TextViews. Two inflate overloads feed bind: the one-argument
 * form inflates without a parent and never attaches, while the three-argument form can add the
 * root to a given parent. bind resolves the seven ids in declaration order and either builds the
 * binding or throws for the first missing id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutPlscanMiroTypeAlertBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnCancel;
    @NonNull
    public final Button btnContinue;
    @NonNull
    public final AppCompatImageView ivDropdown;
    @NonNull
    public final ConstraintLayout llMicroinverterType;
    /**
     * Only located here: the binding supplies no adapter or selection listener, so entries must
     * come from elsewhere before the spinner shows choices.
     */
    @NonNull
    public final Spinner spinnerMicroinverterType;
    @NonNull
    public final TextView tvPLScanSelectMsg;
    @NonNull
    public final TextView tvPLScanTitle;

    private LayoutPlscanMiroTypeAlertBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancel,
            @NonNull Button btnContinue, @NonNull AppCompatImageView ivDropdown,
            @NonNull ConstraintLayout llMicroinverterType, @NonNull Spinner spinnerMicroinverterType,
            @NonNull TextView tvPLScanSelectMsg, @NonNull TextView tvPLScanTitle) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnContinue = btnContinue;
        this.ivDropdown = ivDropdown;
        this.llMicroinverterType = llMicroinverterType;
        this.spinnerMicroinverterType = spinnerMicroinverterType;
        this.tvPLScanSelectMsg = tvPLScanSelectMsg;
        this.tvPLScanTitle = tvPLScanTitle;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflater has nothing to generate layout params from, so the root's own
     * layout_ attributes are not turned into params.
     */
    @NonNull
    public static LayoutPlscanMiroTypeAlertBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing false keeps the parent.addView branch from running against the null parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutPlscanMiroTypeAlertBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here; attaching is decided only by the attachToParent
        // branch that follows.
        View root = inflater.inflate(R.layout.layout_plscan_miro_type_alert, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // If attachToParent was true, the root is already in parent when bind runs, so a lookup
        // failure throws with the view still attached.
        return bind(root);
    }

    @NonNull
    public static LayoutPlscanMiroTypeAlertBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.btn_cancel;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btn_continue;
            Button btnContinue = ViewBindings.findChildViewById(rootView, id);
            if (btnContinue == null) {
                break missingId;
            }

            id = R.id.iv_dropdown;
            AppCompatImageView ivDropdown = ViewBindings.findChildViewById(rootView, id);
            if (ivDropdown == null) {
                break missingId;
            }

            id = R.id.ll_microinverter_type;
            ConstraintLayout llMicroinverterType = ViewBindings.findChildViewById(rootView, id);
            if (llMicroinverterType == null) {
                break missingId;
            }

            id = R.id.spinner_microinverter_type;
            Spinner spinnerMicroinverterType = ViewBindings.findChildViewById(rootView, id);
            if (spinnerMicroinverterType == null) {
                break missingId;
            }

            // The id spells each capital of the field name as its own underscored letter,
            // tv_p_l_scan_select_msg for tvPLScanSelectMsg, so renaming in the layout changes this
            // id and the field name together.
            id = R.id.tv_p_l_scan_select_msg;
            TextView tvPLScanSelectMsg = ViewBindings.findChildViewById(rootView, id);
            if (tvPLScanSelectMsg == null) {
                break missingId;
            }

            id = R.id.tv_p_l_scan_title;
            TextView tvPLScanTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPLScanTitle == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout for this cast to succeed, even after all seven
            // children have been found.
            return new LayoutPlscanMiroTypeAlertBinding((ConstraintLayout) rootView, btnCancel, btnContinue,
                    ivDropdown, llMicroinverterType, spinnerMicroinverterType, tvPLScanSelectMsg, tvPLScanTitle);
        }
        // id names only the first failed lookup; for example, with btn_continue absent the message
        // ends in id/btn_continue and the five later ids are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
