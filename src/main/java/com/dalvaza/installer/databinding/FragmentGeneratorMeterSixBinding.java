/*
 * Holds typed references to the views of fragment_generator_meter_six so callers can reach them
 * without their own lookups. inflate builds the view tree and passes its root to bind. bind looks
 * up each required id in a fixed order and stops at the first one it cannot find, throwing with
 * that id's resource name. Three ids point at included layouts, so bind wraps those views in
 * LayoutMeterStepInfoBinding or ItemCheckListBinding, and the fields hold those bindings instead
 * of raw views. A finished instance only keeps these references and holds no other state.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.github.ybq.android.spinkit.SpinKitView;

/**
 * Every field is final and set once in the private constructor, so an instance keeps pointing at
 * the views found when bind ran; inflating again yields a new instance.
 */
public final class FragmentGeneratorMeterSixBinding implements ViewBinding {
    @NonNull
    public final LinearLayout btMeterActionOff;
    @NonNull
    public final LinearLayout btOnGrid;
    @NonNull
    public final Button btnEnable;
    @NonNull
    public final View divider;
    /**
     * layoutInfo and layoutInfoGenOff share one binding type, so both included sections expose the
     * same inner fields and differ only in which view they were bound from.
     */
    @NonNull
    public final LayoutMeterStepInfoBinding layoutInfo;
    @NonNull
    public final LayoutMeterStepInfoBinding layoutInfoGenOff;
    /**
     * Holds the binding of the view with id ll_checkbox_layout, not a LinearLayout, even though
     * the name starts with ll.
     */
    @NonNull
    public final ItemCheckListBinding llCheckboxLayout;
    @NonNull
    public final LinearLayout llContainer;
    @NonNull
    public final LinearLayout llOnGrid;
    @NonNull
    public final LinearLayout llautoGenerator;
    @NonNull
    public final SpinKitView progressIndicator;
    @NonNull
    public final SpinKitView progressIndicatorGenOff;
    @NonNull
    public final TextView tvBtOnGrid;
    @NonNull
    public final TextView tvInfo;
    @NonNull
    public final TextView tvInfoOnGrid;
    @NonNull
    public final TextView tvMeterActionOff;
    @NonNull
    public final AppCompatTextView tvMultiModeGeneratorOff;
    /**
     * Typed ConstraintLayout because bind casts the view it is given to that class; getRoot hands
     * back this same object.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Private, so instances come only from bind, which calls this only after every lookup has
     * returned a non-null view.
     */
    private FragmentGeneratorMeterSixBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout btMeterActionOff,
            @NonNull LinearLayout btOnGrid,
            @NonNull Button btnEnable,
            @NonNull View divider,
            @NonNull LayoutMeterStepInfoBinding layoutInfo,
            @NonNull LayoutMeterStepInfoBinding layoutInfoGenOff,
            @NonNull ItemCheckListBinding llCheckboxLayout,
            @NonNull LinearLayout llContainer,
            @NonNull LinearLayout llOnGrid,
            @NonNull LinearLayout llautoGenerator,
            @NonNull SpinKitView progressIndicator,
            @NonNull SpinKitView progressIndicatorGenOff,
            @NonNull TextView tvBtOnGrid,
            @NonNull TextView tvInfo,
            @NonNull TextView tvInfoOnGrid,
            @NonNull TextView tvMeterActionOff,
            @NonNull AppCompatTextView tvMultiModeGeneratorOff) {
        this.rootView = rootView;
        this.btMeterActionOff = btMeterActionOff;
        this.btOnGrid = btOnGrid;
        this.btnEnable = btnEnable;
        this.divider = divider;
        this.layoutInfo = layoutInfo;
        this.layoutInfoGenOff = layoutInfoGenOff;
        this.llCheckboxLayout = llCheckboxLayout;
        this.llContainer = llContainer;
        this.llOnGrid = llOnGrid;
        this.llautoGenerator = llautoGenerator;
        this.progressIndicator = progressIndicator;
        this.progressIndicatorGenOff = progressIndicatorGenOff;
        this.tvBtOnGrid = tvBtOnGrid;
        this.tvInfo = tvInfo;
        this.tvInfoOnGrid = tvInfoOnGrid;
        this.tvMeterActionOff = tvMeterActionOff;
        this.tvMultiModeGeneratorOff = tvMultiModeGeneratorOff;
    }

    /**
     * Returns the view that was handed to bind, the top of the tree whose descendants the public
     * fields point at.
     */
    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentGeneratorMeterSixBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not passed to the inflater, so parent here only supplies layout
        // parameters; attaching is done by hand below, which keeps the view from being added
        // twice.
        View root = inflater.inflate(R.layout.fragment_generator_meter_six, parent, false);
        // With attachToParent true, parent must be non-null because addView is called on it; with
        // false, a null parent is allowed.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after any attach, so a failed lookup throws with the view already added
        // to parent.
        return bind(root);
    }

    /**
     * Ids are checked in the order of the fields; if both divider and tvInfo were absent, only
     * divider would be named, because the search stops at the first failure.
     */
    @NonNull
    public static FragmentGeneratorMeterSixBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // Each failed lookup breaks out of this labeled block with id still holding the failing
        // id, which the code after the block turns into a message; the return at the end is the
        // only way out without a break.
        missingId: {
            id = R.id.btMeterActionOff;
            LinearLayout btMeterActionOff = ViewBindings.findChildViewById(rootView, id);
            if (btMeterActionOff == null) {
                break missingId;
            }

            id = R.id.btOnGrid;
            LinearLayout btOnGrid = ViewBindings.findChildViewById(rootView, id);
            if (btOnGrid == null) {
                break missingId;
            }

            id = R.id.btnEnable;
            Button btnEnable = ViewBindings.findChildViewById(rootView, id);
            if (btnEnable == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.layout_info;
            // layout_info names an included layout, so the lookup yields that layout's root view,
            // which is then handed to its own binding class.
            View layoutInfo = ViewBindings.findChildViewById(rootView, id);
            if (layoutInfo == null) {
                break missingId;
            }
            LayoutMeterStepInfoBinding binding_layoutInfo = LayoutMeterStepInfoBinding.bind(layoutInfo);

            id = R.id.layout_info_gen_off;
            View layoutInfoGenOff = ViewBindings.findChildViewById(rootView, id);
            if (layoutInfoGenOff == null) {
                break missingId;
            }
            LayoutMeterStepInfoBinding binding_layoutInfoGenOff = LayoutMeterStepInfoBinding.bind(layoutInfoGenOff);

            id = R.id.ll_checkbox_layout;
            View llCheckboxLayout = ViewBindings.findChildViewById(rootView, id);
            if (llCheckboxLayout == null) {
                break missingId;
            }
            ItemCheckListBinding binding_llCheckboxLayout = ItemCheckListBinding.bind(llCheckboxLayout);

            id = R.id.ll_container;
            LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
            if (llContainer == null) {
                break missingId;
            }

            id = R.id.llOnGrid;
            LinearLayout llOnGrid = ViewBindings.findChildViewById(rootView, id);
            if (llOnGrid == null) {
                break missingId;
            }

            id = R.id.llautoGenerator;
            LinearLayout llautoGenerator = ViewBindings.findChildViewById(rootView, id);
            if (llautoGenerator == null) {
                break missingId;
            }

            id = R.id.progressIndicator;
            SpinKitView progressIndicator = ViewBindings.findChildViewById(rootView, id);
            if (progressIndicator == null) {
                break missingId;
            }

            // The id is progress_IndicatorGenOff while the field is progressIndicatorGenOff;
            // renaming either side means editing this lookup to match.
            id = R.id.progress_IndicatorGenOff;
            SpinKitView progressIndicatorGenOff = ViewBindings.findChildViewById(rootView, id);
            if (progressIndicatorGenOff == null) {
                break missingId;
            }

            id = R.id.tvBtOnGrid;
            TextView tvBtOnGrid = ViewBindings.findChildViewById(rootView, id);
            if (tvBtOnGrid == null) {
                break missingId;
            }

            id = R.id.tvInfo;
            TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvInfo == null) {
                break missingId;
            }

            id = R.id.tvInfoOnGrid;
            TextView tvInfoOnGrid = ViewBindings.findChildViewById(rootView, id);
            if (tvInfoOnGrid == null) {
                break missingId;
            }

            id = R.id.tvMeterActionOff;
            TextView tvMeterActionOff = ViewBindings.findChildViewById(rootView, id);
            if (tvMeterActionOff == null) {
                break missingId;
            }

            id = R.id.tvMultiModeGeneratorOff;
            AppCompatTextView tvMultiModeGeneratorOff = ViewBindings.findChildViewById(rootView, id);
            if (tvMultiModeGeneratorOff == null) {
                break missingId;
            }

            // The cast needs the bound view to be a ConstraintLayout; any other root type gives a
            // ClassCastException, but only after all lookups have succeeded.
            return new FragmentGeneratorMeterSixBinding((ConstraintLayout) rootView, btMeterActionOff, btOnGrid,
                    btnEnable, divider, binding_layoutInfo, binding_layoutInfoGenOff, binding_llCheckboxLayout,
                    llContainer, llOnGrid, llautoGenerator, progressIndicator, progressIndicatorGenOff, tvBtOnGrid,
                    tvInfo, tvInfoOnGrid, tvMeterActionOff, tvMultiModeGeneratorOff);
        }
        // getResourceName gives the full name in the form package:id/entry, for example ending in
        // id/btnEnable, so the message names the exact missing view.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means a caller never receives a binding with some
        // fields left empty.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
