/*
 * Runs one of five unrelated static callbacks on a stored target object, so a single Runnable
 * class can stand in for several posted tasks. The target's runtime type must match the chosen
 * branch, or the cast in run throws ClassCastException.
 */
package app.dispatch2;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.belritra.datacapture.core.C0;
import com.belritra.datacapture.core.common.feedback.Feedback;
import com.belritra.datacapture.core.n0_2;
import com.belritra.datacapture.core.ui.DataCaptureView;

import kotlin.jvm.functions.Function0;

public final class DispatchRunnable implements Runnable {
    /**
     * This is a fixed branch index. Values 0 to 3 each have their own case, and any other value,
     * negative included, falls to the DataCaptureView call.
     */
    public final int selector;
    public final Object target;
    public DispatchRunnable(Object target, int i) {
        this.selector = i;
        this.target = target;
    }
    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                AppStartTrace.a((AppStartTrace) target);
                break;
            case 1:
                C0.c((C0) target);
                break;
            case 2:
                Feedback.c((Feedback) target);
                break;
            case 3:
                n0_2.b((Function0) target);
                break;
            default:
                DataCaptureView.b((DataCaptureView) target);
        }
    }
}
