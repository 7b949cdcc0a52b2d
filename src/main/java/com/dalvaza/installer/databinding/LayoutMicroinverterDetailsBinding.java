/*
 * Wraps an already-inflated layout whose root is a ConstraintLayout and exposes twelve TextView
 * children as public final fields. The static bind is the only way to build an instance here: it
 * looks each child up by id in a fixed order, then either passes all of them to the private
 * constructor or throws on the first one that is absent. getRoot returns the same root view that
 * bind received, so callers show that view and write values through the fields.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutMicroinverterDetailsBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, which returns it typed as ConstraintLayout
     * rather than as a plain View.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each TextView field is final and set once in the constructor, so a binding keeps pointing at
     * the views found when bind ran; a rebuilt view hierarchy needs a fresh bind call.
     */
    @NonNull
    public final TextView tvAcCurrent;
    @NonNull
    public final TextView tvAcFrequency;
    @NonNull
    public final TextView tvAcVoltage;
    @NonNull
    public final TextView tvDcCurrent;
    @NonNull
    public final TextView tvDcFrequency;
    @NonNull
    public final TextView tvDcVoltage;
    @NonNull
    public final TextView tvDmirVersion;
    @NonNull
    public final TextView tvMicroinverterSnNumber;
    @NonNull
    public final TextView tvPcuError;
    @NonNull
    public final TextView tvPlcCommunicationStatus;
    @NonNull
    public final TextView tvReactivePower;
    @NonNull
    public final TextView tvState;

    private LayoutMicroinverterDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvAcCurrent,
            @NonNull TextView tvAcFrequency, @NonNull TextView tvAcVoltage, @NonNull TextView tvDcCurrent,
            @NonNull TextView tvDcFrequency, @NonNull TextView tvDcVoltage, @NonNull TextView tvDmirVersion,
            @NonNull TextView tvMicroinverterSnNumber, @NonNull TextView tvPcuError,
            @NonNull TextView tvPlcCommunicationStatus, @NonNull TextView tvReactivePower,
            @NonNull TextView tvState) {
        this.rootView = rootView;
        this.tvAcCurrent = tvAcCurrent;
        this.tvAcFrequency = tvAcFrequency;
        this.tvAcVoltage = tvAcVoltage;
        this.tvDcCurrent = tvDcCurrent;
        this.tvDcFrequency = tvDcFrequency;
        this.tvDcVoltage = tvDcVoltage;
        this.tvDmirVersion = tvDmirVersion;
        this.tvMicroinverterSnNumber = tvMicroinverterSnNumber;
        this.tvPcuError = tvPcuError;
        this.tvPlcCommunicationStatus = tvPlcCommunicationStatus;
        this.tvReactivePower = tvReactivePower;
        this.tvState = tvState;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * A successful run returns from inside the labelled block missingId, so the code after the
     * block is reached only through a break, with id still holding the id whose lookup failed.
     */
    @NonNull
    public static LayoutMicroinverterDetailsBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        missingId: {
            // The lookups run top to bottom and stop at the first miss: if tv_ac_current is found
            // but tv_ac_frequency is not, the break happens with id equal to R.id.tv_ac_frequency,
            // and tv_ac_voltage and every later id are never checked.
            id = R.id.tv_ac_current;
            TextView tvAcCurrent = ViewBindings.findChildViewById(rootView, id);
            if (tvAcCurrent == null) {
                break missingId;
            }

            id = R.id.tv_ac_frequency;
            TextView tvAcFrequency = ViewBindings.findChildViewById(rootView, id);
            if (tvAcFrequency == null) {
                break missingId;
            }

            id = R.id.tv_ac_voltage;
            TextView tvAcVoltage = ViewBindings.findChildViewById(rootView, id);
            if (tvAcVoltage == null) {
                break missingId;
            }

            id = R.id.tv_dc_current;
            TextView tvDcCurrent = ViewBindings.findChildViewById(rootView, id);
            if (tvDcCurrent == null) {
                break missingId;
            }

            id = R.id.tv_dc_frequency;
            TextView tvDcFrequency = ViewBindings.findChildViewById(rootView, id);
            if (tvDcFrequency == null) {
                break missingId;
            }

            id = R.id.tv_dc_voltage;
            TextView tvDcVoltage = ViewBindings.findChildViewById(rootView, id);
            if (tvDcVoltage == null) {
                break missingId;
            }

            id = R.id.tv_dmir_version;
            TextView tvDmirVersion = ViewBindings.findChildViewById(rootView, id);
            if (tvDmirVersion == null) {
                break missingId;
            }

            id = R.id.tv_microinverter_sn_number;
            TextView tvMicroinverterSnNumber = ViewBindings.findChildViewById(rootView, id);
            if (tvMicroinverterSnNumber == null) {
                break missingId;
            }

            id = R.id.tv_pcu_error;
            TextView tvPcuError = ViewBindings.findChildViewById(rootView, id);
            if (tvPcuError == null) {
                break missingId;
            }

            id = R.id.tv_plc_communication_status;
            TextView tvPlcCommunicationStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvPlcCommunicationStatus == null) {
                break missingId;
            }

            id = R.id.tv_reactive_power;
            TextView tvReactivePower = ViewBindings.findChildViewById(rootView, id);
            if (tvReactivePower == null) {
                break missingId;
            }

            id = R.id.tv_state;
            TextView tvState = ViewBindings.findChildViewById(rootView, id);
            if (tvState == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, because any other root type makes this cast
            // throw ClassCastException even when all twelve children were found.
            return new LayoutMicroinverterDetailsBinding((ConstraintLayout) rootView, tvAcCurrent, tvAcFrequency,
                    tvAcVoltage, tvDcCurrent, tvDcFrequency, tvDcVoltage, tvDmirVersion, tvMicroinverterSnNumber,
                    tvPcuError, tvPlcCommunicationStatus, tvReactivePower, tvState);
        }
        // getResourceName gives the full package:type/entry form, so a missing tv_state produces a
        // message ending in id/tv_state.
        String missingId = rootView.getResources().getResourceName(id);
        // Because a NullPointerException is thrown here, a layout lacking any of these ids fails
        // inside bind and not later, when a field would be read.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
