/*
 * Binds a layout with a ConstraintLayout root to three children: a divider View, a RecyclerView
 * and a TextView. bind looks them up in that order, stops at the first id it cannot find and
 * throws with that id's resource name. Otherwise it wraps the three children with the cast root.
 * Instances exist only through bind, since the constructor is private and no inflate is declared.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutNonApModeJoinNetworkBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View divider;
    /**
     * Only located here: the binding sets no adapter or layout manager, so the caller must attach
     * both before the list shows any rows.
     */
    @NonNull
    public final RecyclerView rvEnvoyNetworks;
    @NonNull
    public final TextView tvConnectEnvoy;

    private LayoutNonApModeJoinNetworkBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
            @NonNull RecyclerView rvEnvoyNetworks, @NonNull TextView tvConnectEnvoy) {
        this.rootView = rootView;
        this.divider = divider;
        this.rvEnvoyNetworks = rvEnvoyNetworks;
        this.tvConnectEnvoy = tvConnectEnvoy;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutNonApModeJoinNetworkBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.rv_envoy_networks;
            RecyclerView rvEnvoyNetworks = ViewBindings.findChildViewById(rootView, id);
            if (rvEnvoyNetworks == null) {
                break missingId;
            }

            id = R.id.tv_connect_envoy;
            TextView tvConnectEnvoy = ViewBindings.findChildViewById(rootView, id);
            if (tvConnectEnvoy == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout; any other type makes this cast throw
            // ClassCastException.
            return new LayoutNonApModeJoinNetworkBinding((ConstraintLayout) rootView, divider, rvEnvoyNetworks,
                    tvConnectEnvoy);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Reached only through a break, so id holds the lookup that failed, for example
        // R.id.rv_envoy_networks if the divider was found but the list was not.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
