/*
 * Wraps one of two static StatusViewHolder calls in a Runnable, so the start or the finish of a
 * status update can be handed to anything that runs Runnables.
 */
package app.integrator.listeners;

import com.dalvaza.installer.integratorgateway.IntegratorGatewayValidationAdapter;

public final class ValidationStatusRunnable implements Runnable {
    /**
     * The selector value controls which method is called:
     * 0 -> {@link IntegratorGatewayValidationAdapter.StatusViewHolder#startStatusUpdate}
     * anything else -> {@link IntegratorGatewayValidationAdapter.StatusViewHolder#finishStatusUpdate}
     */
    public final int selector;
    /**
     * Captured at construction, so run acts on this holder whenever it executes.
     */
    public final IntegratorGatewayValidationAdapter.StatusViewHolder holder;

    public ValidationStatusRunnable(IntegratorGatewayValidationAdapter.StatusViewHolder statusViewHolder, int i) {
        this.selector = i;
        this.holder = statusViewHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.selector;
        IntegratorGatewayValidationAdapter.StatusViewHolder statusViewHolder = this.holder;
        // Only 0 starts the update; every other value, such as 1, finishes it.
        switch (i) {
            case 0:
                IntegratorGatewayValidationAdapter.StatusViewHolder.startStatusUpdate(statusViewHolder);
                return;
            default:
                IntegratorGatewayValidationAdapter.StatusViewHolder.finishStatusUpdate(statusViewHolder);
                return;
        }
    }
}
