/*
 * Receives (task, value) pairs from a range test flow and mirrors them into the shared repo's
 * observable state. Each handled update is written on the main dispatcher, whatever context the
 * flow emits from. Once the repo marks the process stopped, every later update is dropped.
 */
package com.dalvaza.installer.view.support.rangetest

import com.dalvaza.installer.utils.service.RangeTestManager.Companion.RangeTestTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class PerformRangeTestCollector(private val repo: RangeTestRepo) :
    FlowCollector<Pair<RangeTestTask, Int>> {
    override suspend fun emit(value: Pair<RangeTestTask, Int>) {
        // ignore updates once the range test process has been stopped
        if (repo.isRangeTestProcessStopped) return
        when (value.first) {
            RangeTestTask.RANGE_TEST_COMPLETE -> {
                withContext(Dispatchers.Main) {
                    // Advances the step before publishing completion, treating an unset step as 0,
                    // so a first completion moves to step 1.
                    repo.updateStep((repo.currentStep.value ?: 0) + 1)
                    repo.rangeTestTask.value = RangeTestTask.RANGE_TEST_COMPLETE
                }
            }
            RangeTestTask.RANGE_TEST_FAILED -> {
                withContext(Dispatchers.Main) {
                    Timber.i("Range Test Failed")
                    repo.rangeTestTask.value = RangeTestTask.RANGE_TEST_FAILED
                }
            }
            // Only progress updates use the pair's Int, which is stored unchanged.
            RangeTestTask.RANGE_TEST_PROGRESS_UPDATE -> {
                withContext(Dispatchers.Main) {
                    repo.rangeTestProgress.value = value.second
                }
            }
            else -> {
                // other tasks are not handled here
            }
        }
    }
}
