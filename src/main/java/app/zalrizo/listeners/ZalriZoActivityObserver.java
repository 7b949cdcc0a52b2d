/*
 * Acts as one androidx Observer for twelve different observed values of a ZalriZoConfigActivity.
 * The id given at construction selects both the static handler on ZalriZoConfigActivity and the
 * type the incoming value is cast to. Those types range from Strings and Booleans to meter,
 * live-status and error responses and a kotlin Pair. Each source must be registered with the id
 * whose cast fits its values, because a mismatch only shows up as ClassCastException on delivery.
 */
package app.zalrizo.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.LiveStatusResponse;
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse;
import com.dalvaza.installer.model.data.envoy.MeterResponse;
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil;
import com.dalvaza.installer.view.systems.meter.storage.ZalriZoConfigActivity;

import kotlin.Pair;

public final class ZalriZoActivityObserver implements Observer {
    public final int id;
    public final ZalriZoConfigActivity activity;

    public ZalriZoActivityObserver(ZalriZoConfigActivity zalriZoConfigActivity, int id) {
        this.id = id;
        this.activity = zalriZoConfigActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        int id = this.id;
        ZalriZoConfigActivity zalriZoConfigActivity = this.activity;
        // A null value passes any of these casts and reaches its handler as null.
        switch (id) {
            case 0:
                ZalriZoConfigActivity.onFirstTextChanged(zalriZoConfigActivity, (String) obj);
                return;
            case 1:
                ZalriZoConfigActivity.onErrorChanged(zalriZoConfigActivity, (com.dalvaza.installer.model.data.Error) obj);
                return;
            case 2:
                ZalriZoConfigActivity.onProgressStateChanged(zalriZoConfigActivity, (LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE) obj);
                return;
            case 3:
                ZalriZoConfigActivity.onFirstFlagChanged(zalriZoConfigActivity, (Boolean) obj);
                return;
            case 4:
                ZalriZoConfigActivity.onSecondTextChanged(zalriZoConfigActivity, (String) obj);
                return;
            case 5:
                ZalriZoConfigActivity.onSecondFlagChanged(zalriZoConfigActivity, (Boolean) obj);
                return;
            case 6:
                ZalriZoConfigActivity.onThirdFlagChanged(zalriZoConfigActivity, (Boolean) obj);
                return;
            case 7:
                ZalriZoConfigActivity.onMeterReadingsChanged(zalriZoConfigActivity, (MeterReadingsResponse) obj);
                return;
            case 8:
                // The Pair is cast raw, so its element types are not checked here and only matter
                // where the handler reads them.
                ZalriZoConfigActivity.onPairChanged(zalriZoConfigActivity, (Pair) obj);
                return;
            case 9:
                ZalriZoConfigActivity.onThirdTextChanged(zalriZoConfigActivity, (String) obj);
                return;
            case 10:
                ZalriZoConfigActivity.onMeterResponseChanged(zalriZoConfigActivity, (MeterResponse) obj);
                return;
            // Id 11, and any other unlisted id including negatives, expects a LiveStatusResponse.
            default:
                ZalriZoConfigActivity.onLiveStatusChanged(zalriZoConfigActivity, (LiveStatusResponse) obj);
                return;
        }
    }
}
