/*
 * Runs one of two static MemoryGaugeCollector methods with the stored collector and Timer, with
 * the choice fixed by the int given at construction.
 */
package perf.gauges;

import com.google.firebase.perf.session.gauges.MemoryGaugeCollector;
import com.google.firebase.perf.util.Timer;

public final class MemoryGaugeRunnable
implements Runnable {
    public final MemoryGaugeCollector collector;
    public final Timer timer;
    // Selects which collector task is run.
    public final int type;

    public MemoryGaugeRunnable(MemoryGaugeCollector memoryGaugeCollector, Timer timer, int n) {
        this.type = n;
        this.collector = memoryGaugeCollector;
        this.timer = timer;
    }

    @Override
    public final void run() {
        // The mapping is the reverse of CpuGaugeRunnable: here type 0 reaches a through its empty
        // case, and every other value calls b.
        switch (this.type) {
            default: {
                MemoryGaugeCollector.b(this.collector, this.timer);
                return;
            }
            case 0: 
        }
        MemoryGaugeCollector.a(this.collector, this.timer);
    }
}
