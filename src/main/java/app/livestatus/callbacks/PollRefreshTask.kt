/*
 * Runnable that forwards nine captured values, including counters and flags held in shared Ref
 * boxes, to LiveStatusFragment.runValidationPoll. Repeated runs of one instance see whatever
 * earlier runs left in those boxes.
 */
package app.livestatus.callbacks

import com.dalvaza.installer.databinding.DialogDischargeTestFunctionalValidationBinding
import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.DoubleRef
import kotlin.jvm.internal.Ref.IntRef

class PollRefreshTask(
    private val circuitsRef: IntRef,
    private val pollCntr: IntRef,
    private val retry: BooleanRef,
    private val ownerFragment: LiveStatusFragment,
    private val selectorBinding: DialogDischargeTestFunctionalValidationBinding,
    private val limitRef: BooleanRef,
    private val executionRef: IntRef,
    private val pollLimitRef: IntRef,
    private val stateRef: DoubleRef
) : Runnable {
    override fun run() {
        // Unlike DelayedPollTask and TimeoutTask, no fixed millisecond value is appended to this
        // call.
        LiveStatusFragment.runValidationPoll(
            circuitsRef, pollCntr, retry, ownerFragment, selectorBinding,
            limitRef, executionRef, pollLimitRef, stateRef
        )
    }
}
