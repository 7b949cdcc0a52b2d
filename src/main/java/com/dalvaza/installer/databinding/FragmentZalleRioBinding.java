/*
 * Holds typed references to the views of fragment_grid_profile, even though the class and several
 * fields use other names. inflate builds the view tree and passes its root to bind. bind looks up
 * twelve required ids in declaration order, breaking out at the first missing one to throw with
 * its resource name. When every lookup succeeds, the private constructor stores the views and the
 * binding keeps no other state. Two fields use app view classes, ClearEditText and EnToolbar, so
 * the layout must declare views of exactly those types under etSearch and tbZalleRio.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ClearEditText;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * All fields are final and set only through bind, so an instance reflects the view tree found at
 * bind time; a new inflate gives a new instance.
 */
public final class FragmentZalleRioBinding implements ViewBinding {
    @NonNull
    public final AppCompatButton btRefresh;
    @NonNull
    public final CardView cvSearch;
    @NonNull
    public final ClearEditText etSearch;
    @NonNull
    public final ImageView ivDownloaded;
    @NonNull
    public final ImageView ivMoreOptions;
    @NonNull
    public final TextView labelDefault;
    @NonNull
    public final LinearLayout noDataLayout;
    /**
     * Filled from the id rv_grid_profile, so searching the layout for the field's name will not
     * find this view.
     */
    @NonNull
    public final RecyclerView rvZalleRio;
    @NonNull
    public final EnToolbar tbZalleRio;
    @NonNull
    public final TextView tvNoZalleRio;
    @NonNull
    public final TextView tvProfileName;
    @NonNull
    public final TextView tvUpdated;
    /**
     * Typed ConstraintLayout because bind casts its argument to that class; getRoot returns this
     * object.
     */
    @NonNull
    private final ConstraintLayout rootView;

    private FragmentZalleRioBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatButton btRefresh,
            @NonNull CardView cvSearch, @NonNull ClearEditText etSearch, @NonNull ImageView ivDownloaded,
            @NonNull ImageView ivMoreOptions, @NonNull TextView labelDefault, @NonNull LinearLayout noDataLayout,
            @NonNull RecyclerView rvZalleRio, @NonNull EnToolbar tbZalleRio,
            @NonNull TextView tvNoZalleRio, @NonNull TextView tvProfileName, @NonNull TextView tvUpdated) {
        this.rootView = rootView;
        this.btRefresh = btRefresh;
        this.cvSearch = cvSearch;
        this.etSearch = etSearch;
        this.ivDownloaded = ivDownloaded;
        this.ivMoreOptions = ivMoreOptions;
        this.labelDefault = labelDefault;
        this.noDataLayout = noDataLayout;
        this.rvZalleRio = rvZalleRio;
        this.tbZalleRio = tbZalleRio;
        this.tvNoZalleRio = tvNoZalleRio;
        this.tvProfileName = tvProfileName;
        this.tvUpdated = tvUpdated;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentZalleRioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates fragment_grid_profile with attach set to false, so parent only supplies layout
        // parameters and attaching happens below.
        View root = inflater.inflate(R.layout.fragment_grid_profile, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The search order decides which id is reported; for example, if both cvSearch and tvUpdated
     * were absent, only cvSearch would appear in the exception.
     */
    @NonNull
    public static FragmentZalleRioBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // Each failed lookup leaves this labeled block with id still set to the missing id; only
        // the return at the end exits without a break.
        missingId: {
            id = R.id.btRefresh;
            AppCompatButton btRefresh = ViewBindings.findChildViewById(rootView, id);
            if (btRefresh == null) {
                break missingId;
            }

            id = R.id.cvSearch;
            CardView cvSearch = ViewBindings.findChildViewById(rootView, id);
            if (cvSearch == null) {
                break missingId;
            }

            id = R.id.etSearch;
            ClearEditText etSearch = ViewBindings.findChildViewById(rootView, id);
            if (etSearch == null) {
                break missingId;
            }

            id = R.id.iv_downloaded;
            ImageView ivDownloaded = ViewBindings.findChildViewById(rootView, id);
            if (ivDownloaded == null) {
                break missingId;
            }

            id = R.id.ivMoreOptions;
            ImageView ivMoreOptions = ViewBindings.findChildViewById(rootView, id);
            if (ivMoreOptions == null) {
                break missingId;
            }

            id = R.id.labelDefault;
            TextView labelDefault = ViewBindings.findChildViewById(rootView, id);
            if (labelDefault == null) {
                break missingId;
            }

            id = R.id.no_data_layout;
            LinearLayout noDataLayout = ViewBindings.findChildViewById(rootView, id);
            if (noDataLayout == null) {
                break missingId;
            }

            // The id looked up is rv_grid_profile while the local and field are named rvZalleRio;
            // renaming one side means updating this line.
            id = R.id.rv_grid_profile;
            RecyclerView rvZalleRio = ViewBindings.findChildViewById(rootView, id);
            if (rvZalleRio == null) {
                break missingId;
            }

            id = R.id.tbZalleRio;
            EnToolbar tbZalleRio = ViewBindings.findChildViewById(rootView, id);
            if (tbZalleRio == null) {
                break missingId;
            }

            id = R.id.tvNoZalleRio;
            TextView tvNoZalleRio = ViewBindings.findChildViewById(rootView, id);
            if (tvNoZalleRio == null) {
                break missingId;
            }

            id = R.id.tvProfileName;
            TextView tvProfileName = ViewBindings.findChildViewById(rootView, id);
            if (tvProfileName == null) {
                break missingId;
            }

            id = R.id.tvUpdated;
            TextView tvUpdated = ViewBindings.findChildViewById(rootView, id);
            if (tvUpdated == null) {
                break missingId;
            }

            // The cast requires the root to be a ConstraintLayout; any other root type gives a
            // ClassCastException after all lookups pass.
            return new FragmentZalleRioBinding((ConstraintLayout) rootView, btRefresh, cvSearch, etSearch,
                    ivDownloaded, ivMoreOptions, labelDefault, noDataLayout, rvZalleRio, tbZalleRio,
                    tvNoZalleRio, tvProfileName, tvUpdated);
        }
        // getResourceName yields a name of the form package:id/entry, so the message points at the
        // exact view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here means a caller never holds a binding with a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
