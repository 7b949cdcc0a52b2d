/*
 * Binds a layout with a LinearLayout root to four children: a plain View, two TextViews and a
 * nested LinearLayout. No inflate method is declared, so a binding only comes from bind on a view
 * inflated elsewhere. bind resolves the ids in field order and either builds the binding or throws
 * a NullPointerException naming the first id it could not find. getRoot returns that root typed as
 * LinearLayout.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutMoveMicroinvertersHintBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as a plain View, so only general View operations are available on it without a cast.
     */
    @NonNull
    public final View tpaDivider;
    @NonNull
    public final TextView tvGoToArrayBuilderText;
    @NonNull
    public final TextView tvMoveMicroInverters;
    @NonNull
    public final LinearLayout viewInfo;

    private LayoutMoveMicroinvertersHintBinding(@NonNull LinearLayout rootView, @NonNull View tpaDivider,
            @NonNull TextView tvGoToArrayBuilderText, @NonNull TextView tvMoveMicroInverters,
            @NonNull LinearLayout viewInfo) {
        this.rootView = rootView;
        this.tpaDivider = tpaDivider;
        this.tvGoToArrayBuilderText = tvGoToArrayBuilderText;
        this.tvMoveMicroInverters = tvMoveMicroInverters;
        this.viewInfo = viewInfo;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutMoveMicroinvertersHintBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.tpa_divider;
            View tpaDivider = ViewBindings.findChildViewById(rootView, id);
            if (tpaDivider == null) {
                break missingId;
            }

            id = R.id.tv_go_to_array_builder_text;
            TextView tvGoToArrayBuilderText = ViewBindings.findChildViewById(rootView, id);
            if (tvGoToArrayBuilderText == null) {
                break missingId;
            }

            id = R.id.tv_move_micro_inverters;
            TextView tvMoveMicroInverters = ViewBindings.findChildViewById(rootView, id);
            if (tvMoveMicroInverters == null) {
                break missingId;
            }

            id = R.id.view_info;
            // The lookup's result is cast to the type of the local it is assigned to, so if
            // view_info resolves to a view that is not a LinearLayout, this line throws
            // ClassCastException rather than taking the missingId path.
            LinearLayout viewInfo = ViewBindings.findChildViewById(rootView, id);
            if (viewInfo == null) {
                break missingId;
            }

            // The root itself must also be a LinearLayout for this cast to succeed.
            return new LayoutMoveMicroinvertersHintBinding((LinearLayout) rootView, tpaDivider,
                    tvGoToArrayBuilderText, tvMoveMicroInverters, viewInfo);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
