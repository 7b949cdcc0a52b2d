/*
 * Radio group listener that switches the backup type section between the partial-home layout and
 * the whole-home image. Each time the partial button is chosen, the partial panel choice is also
 * reset.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.siteconfiguration.BackupTypeFragment

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.dalvaza.installer.R
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup


/**
 * Each access runs requireView, which throws if the fragment has no view, and then looks the view
 * up again by id.
 */
private val Fragment.llBackupType: View get() = requireView().findViewById(R.id.llBackupType)
private val View.rbPartial: RadioButton get() = findViewById(R.id.rbPartial)
private val View.rgPartialHomeBackupContainer: RadioGroup get() = findViewById(R.id.rgPartialHomeBackupContainer)
private val View.ivWholeHomeBackup: ImageView get() = findViewById(R.id.ivWholeHomeBackup)

class BackupTypeCheckedListener(private val fragment: BackupTypeFragment) :
    RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        val radioButton = group!!.findViewById<RadioButton>(checkedId)
        // The buttons are compared by reference, so only the exact rbPartial view found inside
        // llBackupType opens the partial options.
        if (radioButton == fragment.llBackupType.rbPartial) {
            fragment.llBackupType.rgPartialHomeBackupContainer.visibility =
                View.VISIBLE
            fragment.llBackupType.ivWholeHomeBackup.visibility = View.GONE
            // Clearing the sub choice means that, after switching to partial, the save listener
            // reports a missing consumption monitor until a panel is picked again.
            fragment.llBackupType.rgPartialHomeBackupContainer.clearCheck()
        } else {
            fragment.llBackupType.rgPartialHomeBackupContainer.visibility = View.GONE
            fragment.llBackupType.ivWholeHomeBackup.visibility = View.VISIBLE
        }
    }
}
