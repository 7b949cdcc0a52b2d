/*
 * Implements seven callback interfaces in one object that holds a target and a kind. Each
 * interface method casts the target to the type it expects and forwards to a call on it. Four
 * methods switch on kind and send any unlisted value to their default branch, while a(), handle()
 * and then(Object) ignore kind. An instance works only through the interface its target was chosen
 * for; another method would cast the target to the wrong type and throw ClassCastException.
 */
package app.ui.actions;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.dalvaza.installer.view.systems.zallerio.RestartPageProcessWorker;
import com.dalvaza.installer.view.systems.zallerio.UploadMobilePackageFileWorker;
import com.dalvaza.installer.view.systems.zallerio.XApiVersionCheckWorker;
import com.dalvaza.installer.view.systems.meter.MeterSelectionFragment;
import com.dalvaza.installer.view.systems.meter.VerifyCTsFragment;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionFragment;
import com.dalvaza.installer.view.systems.summary.SummaryReportWorkManager;
import com.dalvaza.installer.view.systems.summary.workers.GetIntegratorGatewaySummaryWorker;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.salesforce.android.chat.ui.internal.chatfeed.ChatFeedTransferUIManager;
import com.salesforce.android.chat.ui.internal.chatfeed.model.ChatBotTransferWaitingIndicator;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Shared callback that forwards each interface call to the target selected by kind.
 */
public final class DeferredCallback implements CallbackToFutureAdapter.Resolver, ActivityResultCallback,
        SynchronizationGuard.CriticalSection, Deferred.DeferredHandler, Continuation,
        SuccessContinuation, ChatBotTransferWaitingIndicator.OnCancelListener {

    /**
     * The listed values do not overlap between methods (0, 1, 2 and 6 for completers, 3 and 4 for
     * activity results, 8, 9 and 10 for critical sections, 13 for the continuation), so each
     * listed value picks exactly one branch.
     */
    public final int kind;
    /**
     * Held as Object because its type depends on kind; nothing checks the pairing at construction,
     * so a mismatched target fails only when the callback fires.
     */
    public final Object target;

    public DeferredCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Ignores kind, so any instance receiving this call must hold a ChatFeedTransferUIManager
     * target.
     */
    @Override
    public final void a() {
        ChatFeedTransferUIManager.a((ChatFeedTransferUIManager) target);
    }

    /**
     * Whatever the selected worker method returns becomes the future's debug label under the
     * CallbackToFutureAdapter contract; an IOException from that method propagates out of this
     * call.
     */
    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) throws IOException {
        switch (kind) {
            case 0:
                return RestartPageProcessWorker.startWorkWithCompleter((RestartPageProcessWorker) target, completer);
            case 1:
                return UploadMobilePackageFileWorker.startWorkFromCallback((UploadMobilePackageFileWorker) target, completer);
            case 2:
                return XApiVersionCheckWorker.startWorkCallback((XApiVersionCheckWorker) target, completer);
            case 6:
                return SummaryReportWorkManager.GetMeterSummaryWorker.attachWorkCompleter(
                        (SummaryReportWorkManager.GetMeterSummaryWorker) target, completer);
            // Any kind not listed above, for example 5 or 7, is treated as a
            // GetIntegratorGatewaySummaryWorker target.
            default:
                return GetIntegratorGatewaySummaryWorker.attachWorkCompleter((GetIntegratorGatewaySummaryWorker) target, completer);
        }
    }

    /**
     * Kinds 8 and 10 call instance methods on an EventStore and a ClientHealthMetricsStore, kind 9
     * goes to Uploader.i and any other kind to WorkInitializer.a. The result is handed back to the
     * guard that runs the section.
     */
    @Override
    public final Object execute() {
        switch (kind) {
            case 8:
                return ((EventStore) target).cleanUp();
            case 9:
                return Uploader.i((Uploader) target);
            case 10:
                return ((ClientHealthMetricsStore) target).loadClientMetrics();
            default:
                return WorkInitializer.a((WorkInitializer) target);
        }
    }

    /**
     * Ignores kind; the target must be a CrashlyticsNativeComponentDeferredProxy.
     */
    @Override
    public final void handle(Provider provider) {
        CrashlyticsNativeComponentDeferredProxy.a((CrashlyticsNativeComponentDeferredProxy) target, provider);
    }

    /**
     * Kinds 3 and 4 cast the result to ActivityResult, but the default casts it to Map, so that
     * branch fits only a launcher whose contract produces a Map.
     */
    @Override
    public final void onActivityResult(Object result) {
        switch (kind) {
            case 3:
                MeterSelectionFragment.dispatchMeterConfigResult((MeterSelectionFragment) target, (ActivityResult) result);
                break;
            case 4:
                VerifyCTsFragment.handleActivityResult((VerifyCTsFragment) target, (ActivityResult) result);
                break;
            default:
                EnvoyProvisionFragment.handleActivityResult((EnvoyProvisionFragment) target, (Map) result);
                break;
        }
    }

    /**
     * Ignores kind; the target must be a FetchResponse and the task's success value a
     * ConfigContainer.
     */
    @Override
    public final Task then(Object container) {
        return ConfigFetchHandler.d((ConfigFetchHandler.FetchResponse) target, (ConfigContainer) container);
    }

    /**
     * Kind 13 needs a SessionReportingCoordinator target and any other kind a CountDownLatch; the
     * finished task is passed along unchanged.
     */
    @Override
    public final Object then(Task task) {
        switch (kind) {
            case 13:
                return SessionReportingCoordinator.a((SessionReportingCoordinator) target, task);
            default:
                return Utils.c((CountDownLatch) target, task);
        }
    }
}
