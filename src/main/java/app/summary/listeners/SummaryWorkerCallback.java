/*
 * Serves as both a CallbackToFutureAdapter resolver and a Play services Continuation. As a
 * resolver, it hands the completer and the stored timestamp to one of three worker fetch methods
 * and returns their result, which the adapter uses as its debug tag. As a continuation, it passes
 * the timestamp and the finished task to ConfigFetchHandler.b.
 */
package app.summary.listeners;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.dalvaza.installer.view.systems.summary.SummaryReportWorkManager;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

public final class SummaryWorkerCallback implements CallbackToFutureAdapter.Resolver, Continuation {
    /**
     * Selects the worker used by {@link #attachCompleter}:
     * <ol start=0>
     *     <li>{@link SummaryReportWorkManager.GetGridVoltageSummaryWorker}</li>
     *     <li>{@link SummaryReportWorkManager.GetPELSettingsWorker}</li>
     *     <li>{@link SummaryReportWorkManager.GetSystemsWorker} (any other value)</li>
     * </ol>
     */
    public final int selector;
    /**
     * The worker for {@link #attachCompleter}, or the {@link ConfigFetchHandler} for {@link #then}.
     */
    public final Object target;
    /**
     * Passed unchanged to whichever call runs, in either role.
     */
    public final long timestamp;

    public SummaryWorkerCallback(Object target, long timestamp, int i) {
        this.selector = i;
        this.target = target;
        this.timestamp = timestamp;
    }

    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        int i = this.selector;
        long timestamp = this.timestamp;
        Object target = this.target;
        // The target is cast to the worker class that matches the selector, so an instance built
        // with a worker of another kind throws ClassCastException here rather than fetching.
        switch (i) {
            case 0:
                return SummaryReportWorkManager.GetGridVoltageSummaryWorker.fetchGridVoltageSummary((SummaryReportWorkManager.GetGridVoltageSummaryWorker) target, timestamp, completer);
            case 1:
                return SummaryReportWorkManager.GetPELSettingsWorker.fetchPelSettings((SummaryReportWorkManager.GetPELSettingsWorker) target, timestamp, completer);
            default:
                return SummaryReportWorkManager.GetSystemsWorker.fetchSystems((SummaryReportWorkManager.GetSystemsWorker) target, timestamp, completer);
        }
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        // The selector is ignored here, and the target must be a ConfigFetchHandler; an instance
        // built around a worker would throw ClassCastException if used as a continuation.
        return ConfigFetchHandler.b((ConfigFetchHandler) this.target, this.timestamp, task);
    }
}
