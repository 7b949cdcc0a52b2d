/*
 * Runs one of two Uploader calls inside a synchronization-guard critical section, passing both the
 * same uploader and transport context. Kind 0 picks Uploader.b, and whatever the chosen call
 * returns is returned to the guard.
 */
package app.transport.jobs;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class UploaderCriticalSection implements SynchronizationGuard.CriticalSection {

    public final int kind;
    public final Uploader uploader;
    public final TransportContext context;

    public UploaderCriticalSection(Uploader uploader, TransportContext context, int kind) {
        this.kind = kind;
        this.uploader = uploader;
        this.context = context;
    }

    public final Object execute() {
        switch (kind) {
            case 0:
                return Uploader.b(uploader, context);
            // Every kind other than 0, including negative values, takes this branch.
            default:
                return Uploader.d(uploader, context);
        }
    }
}
