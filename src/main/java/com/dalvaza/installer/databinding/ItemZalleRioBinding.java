/*
 * Binds a profile list row: inflate creates the item_grid_profile layout and passes its root to
 * bind, which finds the divider, the downloaded and options icons and three text views by id. The
 * resulting object keeps direct references to all six plus the ConstraintLayout root. bind throws
 * with the missing resource name if any child is absent.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ItemZalleRioBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View divider;

    @NonNull
    public final AppCompatImageView ivDownloaded;

    @NonNull
    public final AppCompatImageView ivMoreOptions;

    @NonNull
    public final AppCompatTextView tvDefaultORRecommended;

    @NonNull
    public final AppCompatTextView tvProfileName;

    @NonNull
    public final AppCompatTextView tvState;

    /**
     * Private, so instances exist only after bind has found every child.
     */
    private ItemZalleRioBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
            @NonNull AppCompatImageView ivDownloaded, @NonNull AppCompatImageView ivMoreOptions,
            @NonNull AppCompatTextView tvDefaultORRecommended, @NonNull AppCompatTextView tvProfileName,
            @NonNull AppCompatTextView tvState) {
        this.rootView = rootView;
        this.divider = divider;
        this.ivDownloaded = ivDownloaded;
        this.ivMoreOptions = ivMoreOptions;
        this.tvDefaultORRecommended = tvDefaultORRecommended;
        this.tvProfileName = tvProfileName;
        this.tvState = tvState;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemZalleRioBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but without attaching lets the parent's layout parameters
        // shape the root; the optional addView below then attaches it.
        View root = inflater.inflate(R.layout.item_grid_profile, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if parent is null while attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemZalleRioBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Six lookups run in the order divider, ivDownloaded, ivMoreOptions,
        // tvDefaultORRecommended, tvProfileName, tvState, and id is reassigned before each one.
        // When, say, ivMoreOptions is absent, the break leaves id on it and the first two finds
        // are discarded.
        missingId: {
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.ivDownloaded;
            AppCompatImageView ivDownloaded = ViewBindings.findChildViewById(rootView, id);
            if (ivDownloaded == null) {
                break missingId;
            }

            id = R.id.ivMoreOptions;
            AppCompatImageView ivMoreOptions = ViewBindings.findChildViewById(rootView, id);
            if (ivMoreOptions == null) {
                break missingId;
            }

            id = R.id.tvDefaultORRecommended;
            AppCompatTextView tvDefaultORRecommended = ViewBindings.findChildViewById(rootView, id);
            if (tvDefaultORRecommended == null) {
                break missingId;
            }

            id = R.id.tvProfileName;
            AppCompatTextView tvProfileName = ViewBindings.findChildViewById(rootView, id);
            if (tvProfileName == null) {
                break missingId;
            }

            id = R.id.tvState;
            AppCompatTextView tvState = ViewBindings.findChildViewById(rootView, id);
            if (tvState == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root and throws ClassCastException otherwise;
            // it happens only after all six children were found.
            return new ItemZalleRioBinding((ConstraintLayout) rootView, divider, ivDownloaded,
                    ivMoreOptions, tvDefaultORRecommended, tvProfileName, tvState);
        }
        // getResourceName resolves the id to its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
