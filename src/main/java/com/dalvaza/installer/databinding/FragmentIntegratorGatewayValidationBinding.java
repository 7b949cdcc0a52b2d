/*
 * Connects the views of the fragment_integrator_gateway_validation layout to typed fields. inflate
 * builds the tree from that layout and passes its root to bind. bind resolves six children by id
 * in a fixed order and either returns a holder with all of them or throws naming the first id not
 * found. getRoot returns that root, which bind requires to be a ConstraintLayout.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentIntegratorGatewayValidationBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, which the ViewBinding interface requires.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton btnProvisionAction;

    @NonNull
    public final ConnectionRibbonView connectionRibbonView;

    @NonNull
    public final RecyclerView rvValidationStatus;

    @NonNull
    public final EnToolbar toolbar;

    /**
     * The error and success text views are separate required fields; bind fails if either one is
     * absent.
     */
    @NonNull
    public final AppCompatTextView tvValidationErrorInfo;

    @NonNull
    public final AppCompatTextView tvValidationSuccessInfo;

    /**
     * Only bind calls this constructor. The two AppCompatTextView parameters sit side by side, so
     * swapping them at that call would compile yet put the error view in the success field.
     */
    private FragmentIntegratorGatewayValidationBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton btnProvisionAction,
            @NonNull ConnectionRibbonView connectionRibbonView,
            @NonNull RecyclerView rvValidationStatus, @NonNull EnToolbar toolbar,
            @NonNull AppCompatTextView tvValidationErrorInfo,
            @NonNull AppCompatTextView tvValidationSuccessInfo) {
        this.rootView = rootView;
        this.btnProvisionAction = btnProvisionAction;
        this.connectionRibbonView = connectionRibbonView;
        this.rvValidationStatus = rvValidationStatus;
        this.toolbar = toolbar;
        this.tvValidationErrorInfo = tvValidationErrorInfo;
        this.tvValidationSuccessInfo = tvValidationSuccessInfo;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentIntegratorGatewayValidationBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets parent supply layout parameters while inflate still
        // returns the layout's own root, which bind needs.
        View root = inflater.inflate(R.layout.fragment_integrator_gateway_validation, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentIntegratorGatewayValidationBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block with its id, which is then reported.
        int id;
        missingId: {
            // Each step stores its id before searching, so after a break id names exactly the
            // lookup that failed; later ids are not checked.
            id = R.id.btnProvisionAction;
            AppCompatButton btnProvisionAction = ViewBindings.findChildViewById(rootView, id);
            if (btnProvisionAction == null) {
                break missingId;
            }

            id = R.id.connectionRibbonView;
            ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
            if (connectionRibbonView == null) {
                break missingId;
            }

            id = R.id.rvValidationStatus;
            RecyclerView rvValidationStatus = ViewBindings.findChildViewById(rootView, id);
            if (rvValidationStatus == null) {
                break missingId;
            }

            id = R.id.toolbar;
            EnToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tvValidationErrorInfo;
            AppCompatTextView tvValidationErrorInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvValidationErrorInfo == null) {
                break missingId;
            }

            id = R.id.tvValidationSuccessInfo;
            AppCompatTextView tvValidationSuccessInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvValidationSuccessInfo == null) {
                break missingId;
            }

            // rootView must be a ConstraintLayout; any other root fails this cast with a
            // ClassCastException even when all six children exist.
            return new FragmentIntegratorGatewayValidationBinding((ConstraintLayout) rootView,
                    btnProvisionAction, connectionRibbonView, rvValidationStatus, toolbar,
                    tvValidationErrorInfo, tvValidationSuccessInfo);
        }
        // For example, if the first five views exist but tvValidationSuccessInfo does not, id is
        // R.id.tvValidationSuccessInfo at the break, and the message names that entry in
        // package:id/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
