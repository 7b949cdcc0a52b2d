/*
 * Wraps the dialog_blackstart_success layout: a ConstraintLayout root with a TextView, an
 * ImageView, a RecyclerView, two AppCompatTextViews, a plain View and a field named pbProgressBar.
 * Instances come from the inflate overloads or straight from bind, which looks up each child by id
 * and throws a NullPointerException with the name of the first missing one. pbProgressBar is not a
 * looked-up child but the root itself, so it and getRoot() return the same object.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogBlackstartSuccessBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView btnDone;

    @NonNull
    public final ImageView ivStatus;

    /**
     * Holds the same object as rootView, not a separate child; see bind.
     */
    @NonNull
    public final ConstraintLayout pbProgressBar;

    @NonNull
    public final RecyclerView rvBlackstartStatus;

    @NonNull
    public final AppCompatTextView tvMessage;

    @NonNull
    public final AppCompatTextView tvNote;

    /**
     * Kept as a plain View, so code that uses it needs a cast for anything beyond View methods.
     */
    @NonNull
    public final View view1;

    /**
     * Private constructor; bind is its only caller and supplies the root twice, once as rootView
     * and once as pbProgressBar.
     */
    private DialogBlackstartSuccessBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView btnDone, @NonNull ImageView ivStatus,
            @NonNull ConstraintLayout pbProgressBar, @NonNull RecyclerView rvBlackstartStatus,
            @NonNull AppCompatTextView tvMessage, @NonNull AppCompatTextView tvNote,
            @NonNull View view1) {
        this.rootView = rootView;
        this.btnDone = btnDone;
        this.ivStatus = ivStatus;
        this.pbProgressBar = pbProgressBar;
        this.rvBlackstartStatus = rvBlackstartStatus;
        this.tvMessage = tvMessage;
        this.tvNote = tvNote;
        this.view1 = view1;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogBlackstartSuccessBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogBlackstartSuccessBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is passed for layout params only; the attach flag handled below must not be true
        // with a null parent, or addView throws.
        View root = inflater.inflate(R.layout.dialog_blackstart_success, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogBlackstartSuccessBinding bind(@NonNull View rootView) {
        // Any missing view leaves the block with its id for the error below.
        int id;
        missingId: {
            id = R.id.btnDone;
            // The typed assignment casts the found view, so a view of an unrelated class under
            // this id would throw ClassCastException here rather than yield null.
            TextView btnDone = ViewBindings.findChildViewById(rootView, id);
            if (btnDone == null) {
                break missingId;
            }

            id = R.id.ivStatus;
            ImageView ivStatus = ViewBindings.findChildViewById(rootView, id);
            if (ivStatus == null) {
                break missingId;
            }

            // No id lookup here, so this step never reports a missing id; a root that is not a
            // ConstraintLayout throws ClassCastException at this cast before the remaining lookups
            // run.
            ConstraintLayout pbProgressBar = (ConstraintLayout) rootView;

            id = R.id.rvBlackstartStatus;
            RecyclerView rvBlackstartStatus = ViewBindings.findChildViewById(rootView, id);
            if (rvBlackstartStatus == null) {
                break missingId;
            }

            id = R.id.tvMessage;
            AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }

            id = R.id.tvNote;
            AppCompatTextView tvNote = ViewBindings.findChildViewById(rootView, id);
            if (tvNote == null) {
                break missingId;
            }

            id = R.id.view1;
            View view1 = ViewBindings.findChildViewById(rootView, id);
            if (view1 == null) {
                break missingId;
            }

            return new DialogBlackstartSuccessBinding((ConstraintLayout) rootView, btnDone, ivStatus,
                    pbProgressBar, rvBlackstartStatus, tvMessage, tvNote, view1);
        }
        // If btnDone, ivStatus, rvBlackstartStatus and tvMessage are found but tvNote is not, id
        // holds R.id.tvNote here and the message ends with its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
