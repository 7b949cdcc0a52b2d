/*
 * Forwards LiveData emissions to PLSService, passing the captured service and the cast value to
 * one of two static handlers chosen by kind.
 */
package app.talletia.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.EnvoyScanResponse;
import com.dalvaza.installer.utils.talletia.PLSService;

public final class PLSServiceObserver implements Observer {
    // selects which callback onChanged() dispatches to
    public final int kind;
    public final PLSService service;

    public PLSServiceObserver(PLSService pLSService, int i) {
        this.kind = i;
        this.service = pLSService;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        PLSService pLSService = this.service;
        // Kind 0 expects an EnvoyScanResponse and every other kind a Boolean progress flag. A
        // value of the wrong type throws ClassCastException.
        switch (i) {
            case 0:
                PLSService.onScanDataReceived(pLSService, (EnvoyScanResponse) obj);
                return;
            default:
                PLSService.onScanProgressChanged(pLSService, (Boolean) obj);
                return;
        }
    }
}
