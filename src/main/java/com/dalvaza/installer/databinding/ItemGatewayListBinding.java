/*
 * Wraps an already-inflated gateway list row: bind looks up the arrow and three text views under
 * the given root by id and returns an object holding direct references to them, so callers skip
 * repeated findViewById calls. Any absent child makes bind throw rather than return a partly
 * filled binding. The root doubles as rootLayout, and getRoot hands back that same view.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ItemGatewayListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView arrow;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final AppCompatTextView tvStatusRefreshHint;

    @NonNull
    public final AppCompatTextView tvSubTitle;

    @NonNull
    public final AppCompatTextView tvTitle;

    private ItemGatewayListBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView arrow,
            @NonNull ConstraintLayout rootLayout, @NonNull AppCompatTextView tvStatusRefreshHint,
            @NonNull AppCompatTextView tvSubTitle, @NonNull AppCompatTextView tvTitle) {
        this.rootView = rootView;
        this.arrow = arrow;
        this.rootLayout = rootLayout;
        this.tvStatusRefreshHint = tvStatusRefreshHint;
        this.tvSubTitle = tvSubTitle;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemGatewayListBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each lookup stores its id in id before searching, so breaking out of this block leaves
        // id naming the child that was not found. The order is arrow, tvStatusRefreshHint,
        // tvSubTitle, tvTitle, and the first miss wins.
        missingId: {
            id = R.id.arrow;
            AppCompatImageView arrow = ViewBindings.findChildViewById(rootView, id);
            if (arrow == null) {
                break missingId;
            }

            // The root itself is rootLayout, so no lookup is needed; a root that is not a
            // ConstraintLayout fails here with ClassCastException.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.tvStatusRefreshHint;
            AppCompatTextView tvStatusRefreshHint = ViewBindings.findChildViewById(rootView, id);
            if (tvStatusRefreshHint == null) {
                break missingId;
            }

            id = R.id.tvSubTitle;
            AppCompatTextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvSubTitle == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            return new ItemGatewayListBinding((ConstraintLayout) rootView, arrow, rootLayout,
                    tvStatusRefreshHint, tvSubTitle, tvTitle);
        }
        // Turns the numeric id into its full resource name, in package:type/entry form, so the
        // message says which view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
