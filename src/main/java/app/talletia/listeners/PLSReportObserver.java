/*
 * Receives LiveData values for PLSService where the handler also needs the PowerScanRepo. Each
 * emitted value is cast and passed, with both captured objects, to a static handler chosen by
 * kind.
 */
package app.talletia.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.EnvoyReport;
import com.dalvaza.installer.utils.talletia.PLSService;
import com.dalvaza.installer.view.systems.PowerScanRepo;

public final class PLSReportObserver implements Observer {
    // selects which callback onChanged() dispatches to
    public final int kind;
    public final PLSService service;
    public final PowerScanRepo repo;

    public PLSReportObserver(PLSService pLSService, PowerScanRepo powerScanRepo, int i) {
        this.kind = i;
        this.service = pLSService;
        this.repo = powerScanRepo;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        PLSService pLSService = this.service;
        PowerScanRepo powerScanRepo = this.repo;
        // Kind 0 expects a PowerScanRepo.ScanStatusCodes value and goes to onScanStatusUpdated.
        // Any other kind expects an EnvoyReport and goes to onEnvoyReportChanged.
        switch (i) {
            case 0:
                PLSService.onScanStatusUpdated(pLSService, powerScanRepo, (PowerScanRepo.ScanStatusCodes) obj);
                return;
            default:
                PLSService.onEnvoyReportChanged(pLSService, powerScanRepo, (EnvoyReport) obj);
                return;
        }
    }
}
