/*
 * Checks whether the presenter is in a given state and still has hint operations queued. Each
 * check is true only when the state matches and the list is not empty.
 */
package com.belritra.datacapture.core

internal class OperationStateChecker : OperationPolicy {
    override fun isExecutingWithOperations(
        state: HintPresenter.PresenterState,
        operations: List<HintPresenter.HintOperation>
    ): Boolean {
        return state == HintPresenter.PresenterState.EXECUTING && operations.isNotEmpty()
    }

    override fun isIdleWithOperations(
        state: HintPresenter.PresenterState,
        operations: List<HintPresenter.HintOperation>
    ): Boolean {
        return state == HintPresenter.PresenterState.IDLE && operations.isNotEmpty()
    }
}
