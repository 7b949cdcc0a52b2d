package com.dalvaza.installer.view.systems

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import kotlinx.android.synthetic.main.fragment_backup_type.*
import kotlinx.android.synthetic.main.fragment_backup_type.view.*

class BackupTypeCheckedListener(private val fragment: BackupTypeFragment) :
    RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Compared by view identity against the partial option; any other checked id, including -1
        // from clearCheck, shows the whole-home state.
        val radioButton = group!!.findViewById<RadioButton>(checkedId)
        if (radioButton == fragment.llBackupType.rbPartial) {
            fragment.llBackupType.rgPartialHomeBackupContainer.visibility =
                View.VISIBLE
            fragment.llBackupType.ivWholeHomeBackup.visibility = View.GONE
            // Clearing forces the user to pick a consumption monitor again each time partial
            // backup is chosen.
            fragment.llBackupType.rgPartialHomeBackupContainer.clearCheck()
        } else {
            fragment.llBackupType.rgPartialHomeBackupContainer.visibility = View.GONE
            fragment.llBackupType.ivWholeHomeBackup.visibility = View.VISIBLE
        }
    }
}
