/*
 * A Runnable that starts or stops polling on a CellularService. The service is captured at
 * construction and kind picks the action.
 */
package app.talletia.listeners;

import com.dalvaza.installer.utils.talletia.CellularService;

public final class CellularServiceTask implements Runnable {
    // selects which callback run() dispatches to
    public final int kind;
    public final CellularService service;

    public CellularServiceTask(CellularService service, int i) {
        this.kind = i;
        this.service = service;
    }

    @Override
    public final void run() {
        int i = this.kind;
        CellularService cellularService = this.service;
        // Kind 0 stops polling and any other value starts it, so a wrong kind starts polling
        // rather than stopping it.
        switch (i) {
            case 0:
                CellularService.invokeStopPolling(cellularService);
                return;
            default:
                CellularService.invokeStartPolling(cellularService);
                return;
        }
    }
}
