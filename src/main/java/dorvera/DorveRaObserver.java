/*
 * Routes LiveData values from the meter configuration screen to thirteen DorveRaConfigActivity
 * handlers, with the kind set at construction picking the handler and the cast. Each kind is bound
 * to a LiveData element type: String for 0, 7, 8 and the default; Boolean for 1, 2 and 9; Pair for
 * 10 and 11; and single kinds for LiveStatusResponse, Error, the live-status progress enum and
 * MeterResponse. Registering an observer on a stream of another type throws ClassCastException
 * when a value arrives.
 */
package dorvera;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.LiveStatusResponse;
import com.dalvaza.installer.model.data.envoy.MeterResponse;
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil;
import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigActivity;

import kotlin.Pair;

public final class DorveRaObserver implements Observer {
    // Selects which activity callback this observer forwards to
    public final int kind;
    public final DorveRaConfigActivity activity;

    @Override // androidx.lifecycle.Observer
    public void onChanged(Object obj) {
        int i = this.kind;
        DorveRaConfigActivity dorveRaConfigActivity = this.activity;
        // Kinds 0 to 11 are listed explicitly, and 12 or any other value reaches
        // updateReadingReport. Kind 0 and the default both take a String but call different
        // reading-report methods.
        switch (i) {
            case 0:
                dorveRaConfigActivity.showReadingReport((String) obj);
                return;
            case 1:
                dorveRaConfigActivity.showSkipWizardIfNeeded((Boolean) obj);
                return;
            case 2:
                dorveRaConfigActivity.handlePolarityFlipResult((Boolean) obj);
                return;
            case 3:
                dorveRaConfigActivity.handleLiveStatusResponse((LiveStatusResponse) obj);
                return;
            case 4:
                dorveRaConfigActivity.handleError((com.dalvaza.installer.model.data.Error) obj);
                return;
            case 5:
                dorveRaConfigActivity.handleLiveStatusProgress((LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE) obj);
                return;
            case 6:
                dorveRaConfigActivity.handleMeterResponse((MeterResponse) obj);
                return;
            case 7:
                dorveRaConfigActivity.showDialogForMessage((String) obj);
                return;
            case 8:
                dorveRaConfigActivity.showGatewayError((String) obj);
                return;
            case 9:
                dorveRaConfigActivity.handleSelroBex((Boolean) obj);
                return;
            case 10:
                // Pair is cast raw here, so its component types are not checked at this point.
                // Wrong pair contents would surface only inside the handler.
                dorveRaConfigActivity.handleMeterReadings((Pair) obj);
                return;
            case 11:
                dorveRaConfigActivity.forwardUpdatePhasePowerView((Pair) obj);
                return;
            default:
                dorveRaConfigActivity.updateReadingReport((String) obj);
                return;
        }
    }

    public DorveRaObserver(DorveRaConfigActivity dorveRaConfigActivity, int i) {
        this.kind = i;
        this.activity = dorveRaConfigActivity;
    }
}
