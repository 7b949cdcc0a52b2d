/*
 * Captures four values for one of two callback interfaces. The Uploader constructor fills the
 * fields for execute(), which runs as a synchronization-guard critical section and passes them to
 * Uploader.e. The String constructor fills them for handle(), which forwards them with the
 * supplied Provider to CrashlyticsNativeComponentDeferredProxy.b. An instance suits only the
 * method that matches the constructor that built it.
 */
package app.transport.jobs;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * Holds captured arguments for either an upload critical section or a deferred
 * native-component handler; which one applies depends on the constructor used.
 */
public final class SessionUploadTask implements SynchronizationGuard.CriticalSection,
        Deferred.DeferredHandler {

    public final Object first;
    public final Object second;
    public final Object third;
    public final long timestamp;

    /**
     * Only execute() matches this argument set; handle() on such an instance fails its String
     * cast.
     */
    public SessionUploadTask(Uploader first, Iterable second, TransportContext third,
                             long timestamp) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.timestamp = timestamp;
    }

    public SessionUploadTask(String first, String second, long timestamp, StaticSessionData third) {
        this.first = first;
        this.second = second;
        this.timestamp = timestamp;
        this.third = third;
    }

    @Override
    public Object execute() {
        // On an instance built with the String constructor, the cast to Uploader throws
        // ClassCastException.
        return Uploader.e((Uploader) first, (Iterable) second, (TransportContext) third, timestamp);
    }

    @Override
    public void handle(Provider provider) {
        // Needs an instance from the String constructor; the timestamp is forwarded unchanged next
        // to the provider.
        CrashlyticsNativeComponentDeferredProxy.b((String) first, (String) second, timestamp,
                (StaticSessionData) third, provider);
    }
}
