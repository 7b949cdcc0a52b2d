/*
 * Wraps a deferred call to one of two static GaugeManager methods, capturing the manager, a
 * session id string and an ApplicationProcessState for when it runs.
 */
package perf.gauges;

import com.google.firebase.perf.session.gauges.GaugeManager;
import com.google.firebase.perf.v1.ApplicationProcessState;

public final class GaugeManagerRunnable
implements Runnable {
    public final GaugeManager manager;
    public final ApplicationProcessState processState;
    public final String sessionId;
    // Selects which gauge manager task is run.
    public final int type;

    /**
     * The constructor takes the string before the process state, and run passes them in that same
     * order, sessionId then processState.
     */
    public GaugeManagerRunnable(GaugeManager gaugeManager, String string, ApplicationProcessState applicationProcessState, int n) {
        this.type = n;
        this.manager = gaugeManager;
        this.processState = applicationProcessState;
        this.sessionId = string;
    }

    @Override
    public final void run() {
        // Type 0 reaches c through its empty case. Every other value calls a.
        switch (this.type) {
            default: {
                GaugeManager.a(this.manager, this.sessionId, this.processState);
                return;
            }
            case 0: 
        }
        GaugeManager.c(this.manager, this.sessionId, this.processState);
    }
}
