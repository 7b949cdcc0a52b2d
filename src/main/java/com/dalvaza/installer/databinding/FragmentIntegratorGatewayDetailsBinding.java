/*
 * Connects the views of the fragment_integrator_gateway_details layout to typed fields, so a
 * screen can reach each child directly. inflate builds the tree from that layout and passes its
 * root to bind. bind looks up eighteen children by id in a fixed order, from btnChangeProfile
 * through tvIntegratorConnectivityTitle, and either returns a holder with all of them or throws
 * naming the first id not found. The fields are final and set once in the private constructor,
 * which only bind calls after its null checks, so a holder never carries a null view. getRoot
 * returns the root view cast to ConstraintLayout.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public final class FragmentIntegratorGatewayDetailsBinding implements ViewBinding {
    /**
     * Private and returned through getRoot; every public view field below is found somewhere
     * beneath this root.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton btnChangeProfile;

    @NonNull
    public final AppCompatButton btnRetire;

    @NonNull
    public final ConnectionRibbonView connectionRibbonView;

    /**
     * The three dividers are typed as plain View, so bind only checks that they exist and never
     * casts them to a narrower class.
     */
    @NonNull
    public final View dividerOne;

    @NonNull
    public final View dividerThree;

    @NonNull
    public final View dividerTwo;

    @NonNull
    public final AppCompatImageView ivNext;

    /**
     * Container views are held alongside the children they enclose, because bind searches the
     * whole tree under the root and not just its direct children.
     */
    @NonNull
    public final ReloadFrameLayout layoutPullToRefresh;

    @NonNull
    public final LinearLayout llItemContainer;

    @NonNull
    public final ConstraintLayout rlIntegratorConnectivityContainer;

    @NonNull
    public final RecyclerView rvIntegratorGateway;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final EnToolbar tbHome;

    @NonNull
    public final AppCompatTextView tvZalleRio;

    @NonNull
    public final AppCompatTextView tvZalleRioIEEE;

    @NonNull
    public final AppCompatTextView tvHowToCommissionLink;

    @NonNull
    public final AppCompatTextView tvIntegratorConnectivity;

    @NonNull
    public final AppCompatTextView tvIntegratorConnectivityTitle;

    /**
     * Receives every view already resolved by bind. The argument order must match the order bind
     * passes them in: many parameters share a type, such as the five AppCompatTextView ones, so a
     * swap would still compile but would fill the wrong fields.
     */
    private FragmentIntegratorGatewayDetailsBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton btnChangeProfile, @NonNull AppCompatButton btnRetire,
            @NonNull ConnectionRibbonView connectionRibbonView, @NonNull View dividerOne,
            @NonNull View dividerThree, @NonNull View dividerTwo, @NonNull AppCompatImageView ivNext,
            @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull LinearLayout llItemContainer,
            @NonNull ConstraintLayout rlIntegratorConnectivityContainer,
            @NonNull RecyclerView rvIntegratorGateway, @NonNull ScrollView scrollView,
            @NonNull EnToolbar tbHome, @NonNull AppCompatTextView tvZalleRio,
            @NonNull AppCompatTextView tvZalleRioIEEE,
            @NonNull AppCompatTextView tvHowToCommissionLink,
            @NonNull AppCompatTextView tvIntegratorConnectivity,
            @NonNull AppCompatTextView tvIntegratorConnectivityTitle) {
        this.rootView = rootView;
        this.btnChangeProfile = btnChangeProfile;
        this.btnRetire = btnRetire;
        this.connectionRibbonView = connectionRibbonView;
        this.dividerOne = dividerOne;
        this.dividerThree = dividerThree;
        this.dividerTwo = dividerTwo;
        this.ivNext = ivNext;
        this.layoutPullToRefresh = layoutPullToRefresh;
        this.llItemContainer = llItemContainer;
        this.rlIntegratorConnectivityContainer = rlIntegratorConnectivityContainer;
        this.rvIntegratorGateway = rvIntegratorGateway;
        this.scrollView = scrollView;
        this.tbHome = tbHome;
        this.tvZalleRio = tvZalleRio;
        this.tvZalleRioIEEE = tvZalleRioIEEE;
        this.tvHowToCommissionLink = tvHowToCommissionLink;
        this.tvIntegratorConnectivity = tvIntegratorConnectivity;
        this.tvIntegratorConnectivityTitle = tvIntegratorConnectivityTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentIntegratorGatewayDetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets parent supply layout parameters while inflate still
        // returns the layout's own root, which bind needs; inflating with true would return parent
        // instead.
        View root = inflater.inflate(R.layout.fragment_integrator_gateway_details, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // All lookups happen in bind, so inflate and a direct bind call fail in the same way when
        // the layout lacks one of the ids.
        return bind(root);
    }

    @NonNull
    public static FragmentIntegratorGatewayDetailsBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block with its id, which is then reported.
        int id;
        // Each step stores its id before searching, so after a break id names exactly the lookup
        // that failed. Lookups stop at the first missing view, and the ids after it are never
        // checked.
        missingId: {
            id = R.id.btnChangeProfile;
            // findChildViewById searches the children of rootView and their descendants, not
            // rootView itself, so these ids can sit at any depth below the root.
            AppCompatButton btnChangeProfile = ViewBindings.findChildViewById(rootView, id);
            if (btnChangeProfile == null) {
                break missingId;
            }

            id = R.id.btnRetire;
            AppCompatButton btnRetire = ViewBindings.findChildViewById(rootView, id);
            if (btnRetire == null) {
                break missingId;
            }

            id = R.id.connectionRibbonView;
            ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
            if (connectionRibbonView == null) {
                break missingId;
            }

            id = R.id.dividerOne;
            View dividerOne = ViewBindings.findChildViewById(rootView, id);
            if (dividerOne == null) {
                break missingId;
            }

            id = R.id.dividerThree;
            View dividerThree = ViewBindings.findChildViewById(rootView, id);
            if (dividerThree == null) {
                break missingId;
            }

            id = R.id.dividerTwo;
            View dividerTwo = ViewBindings.findChildViewById(rootView, id);
            if (dividerTwo == null) {
                break missingId;
            }

            id = R.id.ivNext;
            AppCompatImageView ivNext = ViewBindings.findChildViewById(rootView, id);
            if (ivNext == null) {
                break missingId;
            }

            // A pull-to-refresh container is still required like any other view: if it is absent,
            // bind fails even though the views inside it may exist.
            id = R.id.layoutPullToRefresh;
            ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
            if (layoutPullToRefresh == null) {
                break missingId;
            }

            id = R.id.llItemContainer;
            LinearLayout llItemContainer = ViewBindings.findChildViewById(rootView, id);
            if (llItemContainer == null) {
                break missingId;
            }

            id = R.id.rlIntegratorConnectivityContainer;
            ConstraintLayout rlIntegratorConnectivityContainer = ViewBindings.findChildViewById(rootView, id);
            if (rlIntegratorConnectivityContainer == null) {
                break missingId;
            }

            id = R.id.rvIntegratorGateway;
            RecyclerView rvIntegratorGateway = ViewBindings.findChildViewById(rootView, id);
            if (rvIntegratorGateway == null) {
                break missingId;
            }

            // ScrollView can hold only one direct child, but bind does not depend on that; it
            // finds the views under it by id, at whatever depth they sit.
            id = R.id.scrollView;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.tbHome;
            EnToolbar tbHome = ViewBindings.findChildViewById(rootView, id);
            if (tbHome == null) {
                break missingId;
            }

            id = R.id.tvZalleRio;
            AppCompatTextView tvZalleRio = ViewBindings.findChildViewById(rootView, id);
            if (tvZalleRio == null) {
                break missingId;
            }

            id = R.id.tvZalleRioIEEE;
            AppCompatTextView tvZalleRioIEEE = ViewBindings.findChildViewById(rootView, id);
            if (tvZalleRioIEEE == null) {
                break missingId;
            }

            id = R.id.tvHowToCommissionLink;
            AppCompatTextView tvHowToCommissionLink = ViewBindings.findChildViewById(rootView, id);
            if (tvHowToCommissionLink == null) {
                break missingId;
            }

            id = R.id.tvIntegratorConnectivity;
            AppCompatTextView tvIntegratorConnectivity = ViewBindings.findChildViewById(rootView, id);
            if (tvIntegratorConnectivity == null) {
                break missingId;
            }

            id = R.id.tvIntegratorConnectivityTitle;
            AppCompatTextView tvIntegratorConnectivityTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvIntegratorConnectivityTitle == null) {
                break missingId;
            }

            // rootView must be a ConstraintLayout; any other root fails this cast with a
            // ClassCastException even when all eighteen children exist.
            return new FragmentIntegratorGatewayDetailsBinding((ConstraintLayout) rootView,
                    btnChangeProfile, btnRetire, connectionRibbonView, dividerOne, dividerThree,
                    dividerTwo, ivNext, layoutPullToRefresh, llItemContainer,
                    rlIntegratorConnectivityContainer, rvIntegratorGateway, scrollView, tbHome,
                    tvZalleRio, tvZalleRioIEEE, tvHowToCommissionLink, tvIntegratorConnectivity,
                    tvIntegratorConnectivityTitle);
        }
        // For example, if btnChangeProfile is found but btnRetire is absent, id is R.id.btnRetire
        // at the break. The message then ends with that id's full resource name in
        // package:id/entry form, ending in id/btnRetire.
        String missingId = rootView.getResources().getResourceName(id);
        // bind throws rather than returning null, so a caller never receives a partly filled
        // holder.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
