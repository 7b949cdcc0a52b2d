/*
 * Runs one of two static CpuGaugeCollector methods on a background executor or thread, passing it
 * the stored collector and Timer, with the method chosen by the int given at construction.
 */
package perf.gauges;

import com.google.firebase.perf.session.gauges.CpuGaugeCollector;
import com.google.firebase.perf.util.Timer;

public final class CpuGaugeRunnable
implements Runnable {
    public final CpuGaugeCollector collector;
    public final Timer timer;
    // Selects which collector task is run.
    public final int type;

    public CpuGaugeRunnable(CpuGaugeCollector cpuGaugeCollector, Timer timer, int n) {
        this.type = n;
        this.collector = cpuGaugeCollector;
        this.timer = timer;
    }

    @Override
    public final void run() {
        // Type 0 falls out of its empty case to b below. Every other value takes the default and
        // calls a.
        switch (this.type) {
            default: {
                CpuGaugeCollector.a(this.collector, this.timer);
                return;
            }
            case 0: 
        }
        CpuGaugeCollector.b(this.collector, this.timer);
    }
}
