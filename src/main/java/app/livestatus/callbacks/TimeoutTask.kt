/*
 * Forwards to one of two LiveStatusFragment scheduling functions, always with a fixed 3500 ms
 * value; which one depends on the constructor that built the instance. The first constructor sets
 * kind 0 and leads to scheduleDelayedPoll, with a BooleanRef and a DelayedPollTask. The second
 * sets kind 1 and leads to scheduleTimeoutCheck, with another TimeoutTask and a DelayedPollTask.
 * The Ref boxes are shared with other callbacks, so state changed through them carries across
 * tasks.
 */
package app.livestatus.callbacks

import android.os.Handler

import com.dalvaza.installer.databinding.DialogDischargeTestFunctionalValidationBinding
import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.IntRef

class TimeoutTask : Runnable {
    // Selects which fragment callback run() invokes
    private val kind: Int
    /**
     * Holds a BooleanRef for kind 0 and a DelayedPollTask for kind 1. run() casts it according to
     * kind, so a constructor must keep the two paired or the cast fails.
     */
    private val longObj: Any
    /**
     * Holds a DelayedPollTask for kind 0 and another TimeoutTask for kind 1.
     */
    private val secondTask: Runnable
    private val enviaRef: BooleanRef
    private val statusRef: IntRef
    private val hostFragment: LiveStatusFragment
    private val replyBinding: DialogDischargeTestFunctionalValidationBinding
    private val requestHandler: Handler

    companion object {
        private const val FIRMWARE_CHECK_RETRY_MILLIS = 3500L
    }

    constructor(
        flag: BooleanRef,
        counter: IntRef,
        flagStatus: BooleanRef,
        fragment: LiveStatusFragment,
        binding: DialogDischargeTestFunctionalValidationBinding,
        handler: Handler,
        next: DelayedPollTask
    ) {
        kind = 0
        enviaRef = flag
        statusRef = counter
        longObj = flagStatus
        hostFragment = fragment
        replyBinding = binding
        requestHandler = handler
        secondTask = next
    }

    /**
     * The flag and counter parameter types are swapped relative to the first constructor, yet each
     * still lands in the field of matching type.
     */
    constructor(
        flag: IntRef,
        counter: BooleanRef,
        fragment: LiveStatusFragment,
        binding: DialogDischargeTestFunctionalValidationBinding,
        handler: Handler,
        next: TimeoutTask,
        longObj: DelayedPollTask
    ) {
        kind = 1
        statusRef = flag
        enviaRef = counter
        this.longObj = longObj
        hostFragment = fragment
        replyBinding = binding
        requestHandler = handler
        secondTask = next
    }

    override fun run() {
        if (kind != 0) {
            // Here statusRef comes before enviaRef, the reverse of the order used in the kind 0
            // call below.
            LiveStatusFragment.scheduleTimeoutCheck(
                statusRef,
                enviaRef,
                hostFragment,
                replyBinding,
                requestHandler,
                secondTask,
                longObj as Runnable,
                FIRMWARE_CHECK_RETRY_MILLIS
            )
        } else {
            LiveStatusFragment.scheduleDelayedPoll(
                enviaRef,
                statusRef,
                longObj as BooleanRef,
                hostFragment,
                replyBinding,
                requestHandler,
                secondTask,
                FIRMWARE_CHECK_RETRY_MILLIS
            )
        }
    }
}
