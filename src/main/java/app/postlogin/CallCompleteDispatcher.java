/*
 * Turns a CallCompleteListener callback into a call on one of twelve static completion handlers
 * spread across repositories, view models and fragments. The caller supplies the receiver as an
 * untyped target together with an id. When the call completes, onComplete casts the target and the
 * result to the types the chosen handler expects and hands over the success flag. Nothing checks
 * either type before the casts, so both must match the id.
 */
package app.postlogin;

import android.content.Context;

import com.dalvaza.installer.core.data.envoy.CellularResponse;
import com.dalvaza.installer.core.data.envoy.GridRelayResponse;
import com.dalvaza.installer.model.data.EnSystem;
import com.dalvaza.installer.model.data.Profile;
import com.dalvaza.installer.model.data.SystemConfig;
import com.dalvaza.installer.utils.listeners.CallCompleteListener;
import com.dalvaza.installer.view.postloginsetup.AutoDownloadFragment;
import com.dalvaza.installer.view.systems.SelroBexBaseRepo;
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayRepo;
import com.dalvaza.installer.view.systems.daltenor.DeviceListRepo;
import com.dalvaza.installer.view.systems.daltenor.encharge.IQBatteryPhaseValidationViewModel;
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailViewModel;
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment;
import com.dalvaza.installer.view.systems.selrobex.SelroBexRepo;
import com.dalvaza.installer.view.systems.qrelayvalidation.TorriLiaValidationRepo;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.PcsDetailViewModel;
import com.dalvaza.installer.view.systems.summary.EnvoySummaryRepo;
import com.dalvaza.installer.view.systems.validation.ValidationRepo;

import java.util.List;

import okhttp3.ResponseBody;

public final class CallCompleteDispatcher implements CallCompleteListener {
    /**
     * Selects the handler and so fixes what target and result must be. For example, id 2 needs a
     * DeviceAndArrayRepo and a SystemConfig, and id 8 needs a TorriLiaValidationRepo and a List.
     * Ids 11 and above, and negative ids, all go to ValidationRepo with a GridRelayResponse.
     */
    public final int classId;
    public final Object target;

    public CallCompleteDispatcher(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override // com.dalvaza.installer.utils.listeners.CallCompleteListener
    public final void onComplete(Boolean bool, Object obj) {
        int i = this.classId;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                // Here the target only has to be a Context, not a fragment.
                AutoDownloadFragment.onProfileLoaded((Context) obj2, bool, (Profile) obj);
                return;
            case 1:
                SelroBexBaseRepo.onNotifyComplete((SelroBexBaseRepo.StatusListener) obj2, bool, (Boolean) obj);
                return;
            case 2:
                DeviceAndArrayRepo.onEnvoySystemConfigLoaded((DeviceAndArrayRepo) obj2, bool, (SystemConfig) obj);
                return;
            case 3:
                DeviceListRepo.onSystemConfigLoaded((DeviceListRepo) obj2, bool, (EnSystem) obj);
                return;
            case 4:
                IQBatteryPhaseValidationViewModel.onResponseReceived((IQBatteryPhaseValidationViewModel) obj2, bool, (ResponseBody) obj);
                return;
            case 5:
                EnvoyDetailViewModel.onResponseReceived((EnvoyDetailViewModel) obj2, bool, (ResponseBody) obj);
                return;
            case 6:
                EnvoyDetailsFragment.onEnvoySystemConfigFetched((EnvoyDetailsFragment) obj2, bool, (SystemConfig) obj);
                return;
            case 7:
                SelroBexRepo.onEnvoyCellularLoaded((SelroBexRepo) obj2, bool, (CellularResponse) obj);
                return;
            case 8:
                // The raw List cast does not check element types, so a wrong element fails only
                // when the handler reads it.
                TorriLiaValidationRepo.onTorriLiaPatched((TorriLiaValidationRepo) obj2, bool, (List) obj);
                return;
            case 9:
                PcsDetailViewModel.onSystemConfigLoaded((PcsDetailViewModel) obj2, bool, (SystemConfig) obj);
                return;
            case 10:
                // The only case that passes the result without a cast, so it accepts any object
                // type.
                EnvoySummaryRepo.onSystemFetched((EnvoySummaryRepo) obj2, bool, obj);
                return;
            default:
                ValidationRepo.onEnchargePatched((ValidationRepo) obj2, bool, (GridRelayResponse) obj);
                return;
        }
    }
}
