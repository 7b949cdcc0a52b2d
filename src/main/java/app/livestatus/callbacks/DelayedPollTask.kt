/*
 * Runnable that hands its captured Ref boxes, fragment, dialog binding, Handler and
 * PollRefreshTask to LiveStatusFragment.scheduleValidationPoll with a fixed 7000 ms value. The
 * boxes are shared mutable holders, so changes made through them are seen by every other callback
 * holding the same box.
 */
package app.livestatus.callbacks

import android.os.Handler

import com.dalvaza.installer.databinding.DialogDischargeTestFunctionalValidationBinding
import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.DoubleRef
import kotlin.jvm.internal.Ref.IntRef

class DelayedPollTask(
    private val identifierRef: IntRef,
    private val statusCode: IntRef,
    private val hostFragment: LiveStatusFragment,
    private val currentDrawable: DoubleRef,
    private val firmwarePair: BooleanRef,
    private val refreshSwitch: DialogDischargeTestFunctionalValidationBinding,
    private val pollHandler: Handler,
    private val primePollingTask: PollRefreshTask
) : Runnable {
    override fun run() {
        // The PollRefreshTask is only passed along here and is not run by this task itself.
        LiveStatusFragment.scheduleValidationPoll(
            identifierRef,
            statusCode,
            hostFragment,
            currentDrawable,
            firmwarePair,
            refreshSwitch,
            pollHandler,
            primePollingTask,
            7000L
        )
    }
}
