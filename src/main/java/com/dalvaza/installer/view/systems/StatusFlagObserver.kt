/*
 * Reacts to Boolean status flags for LiveStatusFragment, with `kind` choosing the flag; null
 * values are ignored in every kind. Kinds 1 and 2 continue the MID override check started by
 * ActionClickListener kind 1. The firmware update state leads to the override status request, and
 * the override status opens either SolrovoMIDStepsFragment or functional validation.
 * `isMIDOverridecheckTriggered` gates that chain and is cleared when it ends. Kind 3 handles the
 * full backup result with a bounded retry. Kind 0 stores the meter flag, and kind 4 triggers a
 * refresh.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoMIDStepsFragment

import android.app.Application
import androidx.lifecycle.Observer
import com.dalvaza.installer.utils.LiveStatusUtil
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber

class StatusFlagObserver(val kind: Int, val target:Any) : Observer<Any?> {

    override fun onChanged(flag: Any?) {
        when(kind) {
            0-> {
                val flag = flag as Boolean?
                flag?.let {
                    Timber.i("Are both meters Enabled : $flag")
                    with(target as LiveStatusFragment) {
                        metersEnabled = flag
                    }
                }
            }
            1-> {
                val flag = flag as Boolean?
                flag?.let {
                    Timber.i("isFirmwareUpdateInProgress : $flag")
                    with(target as LiveStatusFragment) {
                        // Stored on every emission, whether or not a check is running.
                        // PreConditionObserver passes this value on its ensemble retry.
                        firmwareUpdateInProgress = flag
                        // Without a pending override check, the flag is only recorded.
                        if(isMIDOverridecheckTriggered) {
                            if(!flag) {
                                // With no update running, ask for the manual override status of
                                // the first solroVo, which arrives as kind 2. No solroVo, serial
                                // or view model means nothing further happens.
                                system?.solroVo?.get(0)?.serialNumber?.let { serialNumber ->
                                    viewModel?.let {
                                        it.liveStatusRepo.getManualOverrideStatus(
                                            it.getApplication<Application>(),
                                            serialNumber
                                        )
                                    }
                                }
                            } else {
                                // An update is in progress, so the check is dropped and validation
                                // starts straight away.
                                isMIDOverridecheckTriggered = false
                                startFunctionalValidationUI()
                            }
                        }
                    }
                }
            }
            2-> {
                val flag = flag as Boolean?
                flag?.let {
                    Timber.i("isSolrovoManualOverrideEnabled : $flag")
                    with(target as LiveStatusFragment) {
                        // Cleared on either outcome, so later firmware state emissions do not
                        // restart the request chain.
                        isMIDOverridecheckTriggered = false
                        if(flag) {
                            // The serial comes from the first solroVo and may be null, in which
                            // case the steps screen receives null.
                            val solrovoSerial = system?.solroVo?.get(0)?.serialNumber
                            // If the fragment is detached or the host is not a MainActivity,
                            // neither the steps screen nor validation starts.
                            if (context != null) {
                                (activity as? MainActivity)?.let {
                                    val fragment = SolrovoMIDStepsFragment()
                                    fragment.solrovoSN = solrovoSerial
                                    it.addFragment(fragment, true, true)
                                }
                            }
                        } else {
                            startFunctionalValidationUI()
                        }
                    }
                }
            }
            3-> {
                val flag = flag as Boolean?
                flag?.let {
                    Timber.i("isfullBackupForEssUpgraded : $flag")
                    with(target as LiveStatusFragment) {
                        // Cleared on every result, success or failure.
                        fullBackupRequestInProgress = false
                        if(flag) {
                            fullBackupSetCompleted = true
                            // Resetting the counters gives a later full backup run its full set of
                            // retries.
                            retryCountForFullBackup = 0
                            retryForFullBackupInProgress = false
                            displayCommissionCompleteAlert()
                        } else {
                            // Worked example: failures seen at counts 0, 1 and 2 each trigger a
                            // retry. After the third failed retry the count is 3, retrying stops,
                            // and no completion alert is shown.
                            if (retryCountForFullBackup < 3) {
                                retryCountForFullBackup++
                                retryForFullBackupInProgress = true
                                viewModel?.updateFullBackupForEssUpgrade()
                            } else {
                                retryForFullBackupInProgress = false
                            }
                        }
                    }
                }
            }
            4-> {
                val flag = flag as Boolean?
                flag?.let {
                    with(target as LiveStatusFragment) {
                        // Any non-null value, true or false, triggers a user-sourced refresh; the
                        // flag's value itself is not used.
                        autoRefresh(LiveStatusUtil.LOADING_SOURCE.USER)
                    }
                }
            }
        }
    }
}
