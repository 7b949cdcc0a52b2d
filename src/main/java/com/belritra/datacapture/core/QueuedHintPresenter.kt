/*
 * Serializes hint show and hide requests: each call appends an operation to a queue and asks the
 * OperationPolicy whether one may start. A started operation is posted to the handler's thread,
 * the main looper by default, and then to the hint view's container, where the view is updated.
 * After a show, or after a hide's completion callback, processNext takes further operations until
 * the policy refuses, which returns the presenter to IDLE. If the weakly held view has been
 * collected, the chain stops and the state stays EXECUTING.
 */
package com.belritra.datacapture.core

import android.os.Handler
import android.os.Looper
import com.belritra.datacapture.core.internal.module.ui.NativeHintPresenter
import com.belritra.datacapture.core.internal.module.ui.NativeHintStyle
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hint presenter that queues show and hide operations and forwards them one by one to the hint holder.
 */
internal class QueuedHintPresenter(
    hintHolder: HintView,
    private val operationsHandler: OperationPolicy,
    private val handler: Handler = Handler(Looper.getMainLooper())
) : NativeHintPresenter() {

    /**
     * Every forwarding step reads this reference first and does nothing once the view is gone.
     */
    private val hintHolder: WeakReference<HintView> = WeakReference(hintHolder)
    /**
     * Appends happen without the lock in showHint and hideHint while removals happen under it, and
     * the copy-on-write list keeps these concurrent accesses consistent.
     */
    private val operations = CopyOnWriteArrayList<HintOperation>()

    private var state = PresenterState.IDLE

    override fun hideHint() {
        operations += HintOperation.HideHint
        tryExecuteNext()
    }

    override fun showHint(hint: String, style: NativeHintStyle) {
        operations += HintOperation.ShowHint(hint, style)
        tryExecuteNext()
    }

    @Synchronized
    private fun tryExecuteNext() {
        // When the policy declines, the new operation stays queued until a later call or
        // processNext picks it up.
        if (operationsHandler.canStart(state, operations)) {
            // The policy must allow a start only when the queue is non-empty, otherwise
            // removeFirst throws.
            val operation = operations.removeFirst()
            state = PresenterState.EXECUTING
            when (operation) {
                is HintOperation.ShowHint -> postShow(operation)
                is HintOperation.HideHint -> postProcessNext()
            }
        }
    }

    @Synchronized
    private fun processNext() {
        // canContinue is asked while the state is still EXECUTING, and only on refusal does the
        // state drop to IDLE so that a later call can start again.
        if (operationsHandler.canContinue(state, operations)) {
            val operation = operations.removeFirst()
            when (operation) {
                is HintOperation.ShowHint -> postShow(operation)
                is HintOperation.HideHint -> postProcessNext()
            }
        } else {
            state = PresenterState.IDLE
        }
    }

    private fun postProcessNext() {
        handler.post { forwardPostHideToHolder(this) }
    }

    private fun postShow(operation: HintOperation.ShowHint) {
        handler.post { forwardShowToHolder(this, operation) }
    }

    sealed class HintOperation {
        class ShowHint(val hint: String, val style: NativeHintStyle) : HintOperation() {
            override fun toString() = "Show(hint=$hint, style=$style)"

            /**
             * Value equality on hint text and style, consistent with hashCode below.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ShowHint) return false

                if (hint != other.hint) return false
                if (style != other.style) return false

                return true
            }

            override fun hashCode(): Int {
                var result = hint.hashCode()
                result = 31 * result + style.hashCode()
                return result
            }
        }

        object HideHint : HintOperation()
    }

    enum class PresenterState {
        IDLE, EXECUTING
    }

    private companion object {
        fun forwardShowToHolder(presenter: QueuedHintPresenter, operation: HintOperation.ShowHint) {
            presenter.hintHolder.get()?.run {
                // Two hops: the handler post first, then the container's own queue, so the view
                // update runs after work already posted to that view.
                getContainer().post { forwardShow(this, operation, presenter) }
            }
        }

        fun forwardPostHideToHolder(presenter: QueuedHintPresenter) {
            presenter.hintHolder.get()?.run {
                getContainer().post { forwardPostHide(this, presenter) }
            }
        }

        fun forwardShow(
            hintHolder: HintView,
            operation: HintOperation.ShowHint,
            presenter: QueuedHintPresenter
        ) {
            hintHolder.setHint(operation.hint, operation.style)
            hintHolder.show()
            // processNext runs right after show() returns, so a show does not wait for any
            // animation, unlike a hide.
            presenter.processNext()
        }

        fun forwardPostHide(hintHolder: HintView, presenter: QueuedHintPresenter) {
            // The queue advances only when the view invokes this callback, and if it never does
            // the state stays EXECUTING.
            hintHolder.hide {
                runProcessNext(presenter)
            }
        }

        fun runProcessNext(presenter: QueuedHintPresenter) {
            presenter.processNext()
        }
    }
}
