/*
 * Binds the dialog_bottom_connect_other_network layout, a LinearLayout whose four parts are
 * themselves bound by their own binding classes. bind finds each part's root view by id and hands
 * it to that part's bind method, so the fields hold nested bindings rather than views, and code
 * reaches the inner views through them. A missing part id ends bind with a NullPointerException
 * naming it. Only the three-argument inflate exists here, so callers must always state a parent
 * and the attach flag.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogBottomConnectOtherNetworkBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Nested bindings; the two LayoutFoldableStackBinding fields share a type but are bound from
     * different ids.
     */
    @NonNull
    public final LayoutConnectOtherNetworkBinding layoutConnectOtherNetworkBody;

    @NonNull
    public final LayoutFoldableStackBinding layoutConnectOtherNetworkStack;

    @NonNull
    public final LayoutSelectNetworkBinding layoutSelectNetworkBody;

    @NonNull
    public final LayoutFoldableStackBinding layoutSelectNetworkStack;

    private DialogBottomConnectOtherNetworkBinding(@NonNull LinearLayout rootView,
            @NonNull LayoutConnectOtherNetworkBinding layoutConnectOtherNetworkBody,
            @NonNull LayoutFoldableStackBinding layoutConnectOtherNetworkStack,
            @NonNull LayoutSelectNetworkBinding layoutSelectNetworkBody,
            @NonNull LayoutFoldableStackBinding layoutSelectNetworkStack) {
        this.rootView = rootView;
        this.layoutConnectOtherNetworkBody = layoutConnectOtherNetworkBody;
        this.layoutConnectOtherNetworkStack = layoutConnectOtherNetworkStack;
        this.layoutSelectNetworkBody = layoutSelectNetworkBody;
        this.layoutSelectNetworkStack = layoutSelectNetworkStack;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogBottomConnectOtherNetworkBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent may be null only when attachToParent is false; otherwise addView below throws
        // a NullPointerException.
        View root = inflater.inflate(R.layout.dialog_bottom_connect_other_network, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogBottomConnectOtherNetworkBinding bind(@NonNull View rootView) {
        // Any missing view leaves the block with its id for the error below.
        int id;
        // Each part is checked and bound before the next id is tried, so a nested bind runs for
        // earlier parts even when a later id turns out to be missing.
        missingId: {
            id = R.id.layout_connect_other_network_body;
            View layoutConnectOtherNetworkBody = ViewBindings.findChildViewById(rootView, id);
            if (layoutConnectOtherNetworkBody == null) {
                break missingId;
            }
            // The found view is handed over as the nested binding's root, so this outer bind does
            // not look inside it.
            LayoutConnectOtherNetworkBinding binding_layoutConnectOtherNetworkBody = LayoutConnectOtherNetworkBinding.bind(layoutConnectOtherNetworkBody);

            id = R.id.layout_connect_other_network_stack;
            View layoutConnectOtherNetworkStack = ViewBindings.findChildViewById(rootView, id);
            if (layoutConnectOtherNetworkStack == null) {
                break missingId;
            }
            // Same type as the select-network stack field bound last, but built here from the
            // connect-other-network stack id.
            LayoutFoldableStackBinding binding_layoutConnectOtherNetworkStack = LayoutFoldableStackBinding.bind(layoutConnectOtherNetworkStack);

            id = R.id.layout_select_network_body;
            View layoutSelectNetworkBody = ViewBindings.findChildViewById(rootView, id);
            if (layoutSelectNetworkBody == null) {
                break missingId;
            }
            LayoutSelectNetworkBinding binding_layoutSelectNetworkBody = LayoutSelectNetworkBinding.bind(layoutSelectNetworkBody);

            id = R.id.layout_select_network_stack;
            View layoutSelectNetworkStack = ViewBindings.findChildViewById(rootView, id);
            if (layoutSelectNetworkStack == null) {
                break missingId;
            }
            LayoutFoldableStackBinding binding_layoutSelectNetworkStack = LayoutFoldableStackBinding.bind(layoutSelectNetworkStack);

            // The root is cast to LinearLayout; any other root type throws ClassCastException, but
            // only after all four parts are bound.
            return new DialogBottomConnectOtherNetworkBinding((LinearLayout) rootView,
                    binding_layoutConnectOtherNetworkBody, binding_layoutConnectOtherNetworkStack,
                    binding_layoutSelectNetworkBody, binding_layoutSelectNetworkStack);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
