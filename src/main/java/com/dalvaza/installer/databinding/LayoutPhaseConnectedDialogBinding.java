/*
 * Binds a dialog layout rooted in a ScrollView to two AppCompatTextView buttons, a heading, a
 * title and a SubsamplingScaleImageView from the subsampling-scale-image-view library. inflate
 * inflates the layout resource, optionally adds it to parent, then calls bind, and bind can also
 * be used alone on an existing view. Lookups run negative button, positive button, image, heading,
 * then title, and the first one missing aborts binding with a NullPointerException.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dalvaza.installer.R;

public final class LayoutPhaseConnectedDialogBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final AppCompatTextView btnNegative;
    @NonNull
    public final AppCompatTextView btnPositive;
    @NonNull
    public final SubsamplingScaleImageView imageDiagram;
    @NonNull
    public final AppCompatTextView tvHeading;
    @NonNull
    public final AppCompatTextView tvTitle;

    private LayoutPhaseConnectedDialogBinding(@NonNull ScrollView rootView, @NonNull AppCompatTextView btnNegative,
            @NonNull AppCompatTextView btnPositive, @NonNull SubsamplingScaleImageView imageDiagram,
            @NonNull AppCompatTextView tvHeading, @NonNull AppCompatTextView tvTitle) {
        this.rootView = rootView;
        this.btnNegative = btnNegative;
        this.btnPositive = btnPositive;
        this.imageDiagram = imageDiagram;
        this.tvHeading = tvHeading;
        this.tvTitle = tvTitle;
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutPhaseConnectedDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params from parent
        // without adding the view. Adding happens only in the next branch, and a true
        // attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.layout_phase_connected_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after any attach, so a missing id throws while the root is already
        // inside parent.
        return bind(root);
    }

    @NonNull
    public static LayoutPhaseConnectedDialogBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.btn_negative;
            AppCompatTextView btnNegative = ViewBindings.findChildViewById(rootView, id);
            if (btnNegative == null) {
                break missingId;
            }

            id = R.id.btn_positive;
            AppCompatTextView btnPositive = ViewBindings.findChildViewById(rootView, id);
            if (btnPositive == null) {
                break missingId;
            }

            id = R.id.image_diagram;
            // Assigning the lookup result to this type means a view of another class under
            // image_diagram throws ClassCastException here instead of a missing-view error.
            SubsamplingScaleImageView imageDiagram = ViewBindings.findChildViewById(rootView, id);
            if (imageDiagram == null) {
                break missingId;
            }

            id = R.id.tv_heading;
            AppCompatTextView tvHeading = ViewBindings.findChildViewById(rootView, id);
            if (tvHeading == null) {
                break missingId;
            }

            id = R.id.tv_title;
            AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root must be a ScrollView for this cast to succeed; a layout whose root is
            // another container fails here.
            return new LayoutPhaseConnectedDialogBinding((ScrollView) rootView, btnNegative, btnPositive,
                    imageDiagram, tvHeading, tvTitle);
        }
        // For example, a missing tv_heading yields a name ending in id/tv_heading, and tv_title is
        // then never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
