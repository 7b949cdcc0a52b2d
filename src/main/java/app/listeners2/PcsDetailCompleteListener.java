/*
 * Receives completion callbacks as a CallCompleteListener and forwards each to one of five static
 * PcsDetailViewModel handlers chosen by mode. Each handler also gets the view model and a Long
 * captured at construction. Mode 0 expects a kotlin Triple, mode 3 an AggregatePelSettingsData,
 * and modes 1, 2 and the default a PcsSettingData.
 */
package app.listeners2;

import com.dalvaza.installer.model.data.AggregatePelSettingsData;
import com.dalvaza.installer.model.data.PcsSettingData;
import com.dalvaza.installer.utils.listeners.CallCompleteListener;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.PcsDetailViewModel;

import kotlin.Triple;

public final class PcsDetailCompleteListener implements CallCompleteListener {
    public final PcsDetailViewModel model;
    /**
     * Captured when the listener is built and handed to whichever handler runs; as a boxed Long it
     * may be null.
     */
    public final Long value;
    public final int mode;

    public PcsDetailCompleteListener(PcsDetailViewModel model, Long value, int mode) {
        this.mode = mode;
        this.model = model;
        this.value = value;
    }

    @Override
    public final void onComplete(Boolean result, Object obj) {
        // The result flag and payload are forwarded unchanged, and obj is cast to the type the
        // mode expects. A null payload passes, but a payload of another type throws
        // ClassCastException. Mode 4 or any unlisted value reaches onPcsSettingFetched.
        switch (mode) {
            case 0:
                PcsDetailViewModel.onTripleLoaded(model, value, result, (Triple) obj);
                break;
            case 1:
                PcsDetailViewModel.onPcsSettingSaved(model, value, result, (PcsSettingData) obj);
                break;
            case 2:
                PcsDetailViewModel.onPcsSettingDeleted(model, value, result, (PcsSettingData) obj);
                break;
            case 3:
                PcsDetailViewModel.onAggregatePelSaved(model, value, result, (AggregatePelSettingsData) obj);
                break;
            default:
                PcsDetailViewModel.onPcsSettingFetched(model, value, result, (PcsSettingData) obj);
                break;
        }
    }
}
