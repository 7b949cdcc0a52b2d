/*
 * Handles the toggle for whether solar and storage installation details differ. The checked state
 * is stored on the fragment. On checking, five fields are copied from the storage layout into the
 * solar layout: contract signed, permit submission, permit completion and hardware installation
 * dates, plus the permit AHJ. In both directions the fragment then refreshes its date-detail
 * visibility.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatEditText
import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.CustomEditText

class InstallationDetailsCheckListener(private val fragment: EditSystemDetailsFragment) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(view: CompoundButton?, isChecked: Boolean) {
        // Stored before anything else, so later fragment code sees the new value.
        fragment.solarAndStorageDifferent = isChecked
        // Unchecking copies nothing, so the solar fields keep whatever they already held.
        if (isChecked) {
            // Both layouts reuse the same field IDs. The parent layout is looked up first so each
            // ID resolves inside the right section. requireView throws if the fragment currently
            // has no view.
            fragment.requireView().findViewById<View>(R.id.layoutSolarDetails)
                .findViewById<CustomEditText>(R.id.etContractSignedDate).setText(
                    fragment.requireView().findViewById<View>(R.id.layoutStorageDetails)
                        .findViewById<CustomEditText>(R.id.etContractSignedDate).text.toString()
                )
            fragment.requireView().findViewById<View>(R.id.layoutSolarDetails)
                .findViewById<AppCompatEditText>(R.id.etPermitAHJ).setText(
                    fragment.requireView().findViewById<View>(R.id.layoutStorageDetails)
                        .findViewById<AppCompatEditText>(R.id.etPermitAHJ).text.toString()
                )
            fragment.requireView().findViewById<View>(R.id.layoutSolarDetails)
                .findViewById<CustomEditText>(R.id.etPermitCompleteDate).setText(
                    fragment.requireView().findViewById<View>(R.id.layoutStorageDetails)
                        .findViewById<CustomEditText>(R.id.etPermitCompleteDate).text.toString()
                )
            fragment.requireView().findViewById<View>(R.id.layoutSolarDetails)
                .findViewById<CustomEditText>(R.id.etPermitSubmissionDate).setText(
                    fragment.requireView().findViewById<View>(R.id.layoutStorageDetails)
                        .findViewById<CustomEditText>(R.id.etPermitSubmissionDate).text.toString()
                )
            fragment.requireView().findViewById<View>(R.id.layoutSolarDetails)
                .findViewById<CustomEditText>(R.id.etHardwareInstallationDate).setText(
                    fragment.requireView().findViewById<View>(R.id.layoutStorageDetails)
                        .findViewById<CustomEditText>(R.id.etHardwareInstallationDate).text.toString()
                )
        }
        // Runs for both checked and unchecked, after any copying, so the visible sections match
        // the new state.
        fragment.updateDateDetailsLayoutVisibility()
    }

}
