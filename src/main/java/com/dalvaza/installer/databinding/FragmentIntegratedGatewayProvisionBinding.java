/*
 * Connects the views of the fragment_integrated_gateway_provision layout to typed fields, so
 * callers can reach each child without their own lookups. inflate builds the view tree from that
 * layout and hands its root to bind. bind resolves six children by id in a fixed order, then
 * either returns a new holder or throws an exception naming the first id it could not find.
 * shimmerLoading is held as a nested binding over an included layout rather than as a bare view.
 * getRoot returns the root passed to bind, cast to ConstraintLayout.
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

public final class FragmentIntegratedGatewayProvisionBinding implements ViewBinding {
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
    public final RecyclerView rvProvisionStatus;

    /**
     * Holds a binding for the included layout rather than the bare view; the views inside that
     * layout are reached through its own fields.
     */
    @NonNull
    public final ItemShimmerEnvoyProvisionLoadingBinding shimmerLoading;

    @NonNull
    public final EnToolbar toolbar;

    @NonNull
    public final AppCompatTextView tvFinalProvisionStatus;

    /**
     * Private, so instances come only from bind, after every view has been checked as non-null.
     */
    private FragmentIntegratedGatewayProvisionBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton btnProvisionAction,
            @NonNull ConnectionRibbonView connectionRibbonView,
            @NonNull RecyclerView rvProvisionStatus,
            @NonNull ItemShimmerEnvoyProvisionLoadingBinding shimmerLoading,
            @NonNull EnToolbar toolbar, @NonNull AppCompatTextView tvFinalProvisionStatus) {
        this.rootView = rootView;
        this.btnProvisionAction = btnProvisionAction;
        this.connectionRibbonView = connectionRibbonView;
        this.rvProvisionStatus = rvProvisionStatus;
        this.shimmerLoading = shimmerLoading;
        this.toolbar = toolbar;
        this.tvFinalProvisionStatus = tvFinalProvisionStatus;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentIntegratedGatewayProvisionBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets parent supply layout parameters while inflate still
        // returns the layout's own root, which bind needs; inflating with true would return parent
        // instead.
        View root = inflater.inflate(R.layout.fragment_integrated_gateway_provision, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentIntegratedGatewayProvisionBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block with its id, which is then reported.
        int id;
        missingId: {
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

            id = R.id.rvProvisionStatus;
            RecyclerView rvProvisionStatus = ViewBindings.findChildViewById(rootView, id);
            if (rvProvisionStatus == null) {
                break missingId;
            }

            id = R.id.shimmerLoading;
            // Found as a plain View and then wrapped by
            // ItemShimmerEnvoyProvisionLoadingBinding.bind before the toolbar lookup runs.
            View shimmerLoading = ViewBindings.findChildViewById(rootView, id);
            if (shimmerLoading == null) {
                break missingId;
            }
            ItemShimmerEnvoyProvisionLoadingBinding binding_shimmerLoading = ItemShimmerEnvoyProvisionLoadingBinding.bind(shimmerLoading);

            id = R.id.toolbar;
            EnToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tvFinalProvisionStatus;
            AppCompatTextView tvFinalProvisionStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvFinalProvisionStatus == null) {
                break missingId;
            }

            // rootView itself must be a ConstraintLayout; any other root fails this cast with a
            // ClassCastException even when all six children exist.
            return new FragmentIntegratedGatewayProvisionBinding((ConstraintLayout) rootView,
                    btnProvisionAction, connectionRibbonView, rvProvisionStatus,
                    binding_shimmerLoading, toolbar, tvFinalProvisionStatus);
        }
        // id still holds the value set just before the failed lookup. For example, if
        // btnProvisionAction is found but connectionRibbonView is absent, the message ends with
        // the full name of R.id.connectionRibbonView in package:id/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
