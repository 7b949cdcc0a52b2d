/*
 * Wraps a single TransportManager so that running this task calls one of two of its static
 * methods, with that manager as the argument.
 */
package app.perf.tasks;

import com.google.firebase.perf.transport.TransportManager;

public final class TransportManagerRunnable implements Runnable {
    public final int kind;
    public final TransportManager manager;

    public TransportManagerRunnable(TransportManager transportManager, int i) {
        this.kind = i;
        this.manager = transportManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        TransportManager transportManager = this.manager;
        // Kind 0 selects b; any other value selects d.
        switch (i) {
            case 0:
                TransportManager.b(transportManager);
                return;
            default:
                TransportManager.d(transportManager);
                return;
        }
    }
}
