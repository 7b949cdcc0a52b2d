/*
 * Carries the context needed to finish one of three asynchronous settings calls. On completion, it
 * forwards that context, the result flag and the payload to the matching static handler. The
 * generic constructor accepts any kind with untyped target and extra, so its caller must supply
 * the types onComplete casts to for that kind. The second constructor fixes kind 1 and takes typed
 * arguments.
 */
package app.settings.listeners;

import android.content.Context;

import com.dalvaza.installer.firmwaredownload.FirmwareVersions;
import com.dalvaza.installer.model.data.PcsSettingData;
import com.dalvaza.installer.utils.listeners.CallCompleteListener;
import com.dalvaza.installer.view.settings.SettingsRepo;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterConfigActivity;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterConfigViewModel;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.PcsDetailViewModel;

/** Routes a completed call to the settings repo (kind 0), generator meter config (kind 1) or PCS detail handler. */
public final class SettingsCallCompleteListener implements CallCompleteListener {

    public final int kind;

    /**
     * How this field is read depends on kind: a Context for 0, a GeneratorMeterConfigViewModel for
     * 1, and a PcsDetailViewModel for any other kind.
     */
    public final Object target;
    /**
     * How this field is read depends on kind: a SettingsRepo for 0, a GeneratorMeterConfigActivity
     * for 1, and a Long for any other kind.
     */
    public final Object extra;
    public final boolean flag;

    public SettingsCallCompleteListener(int kind, Object target, boolean flag, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.flag = flag;
    }

    public SettingsCallCompleteListener(GeneratorMeterConfigViewModel target, boolean flag,
                                        GeneratorMeterConfigActivity activity) {
        this.kind = 1;
        this.target = target;
        this.flag = flag;
        this.extra = activity;
    }

    @Override
    public final void onComplete(Boolean bool, Object obj) {
        // Types are checked only here. An instance from the generic constructor whose arguments do
        // not match its kind fails with ClassCastException when the call completes, not when it is
        // built; for example, kind 2 with a non-Long extra fails this way.
        switch (kind) {
            case 0:
                SettingsRepo.onFirmwareVersionsLoaded((Context) target, (SettingsRepo) extra, flag, bool,
                        (FirmwareVersions) obj);
                break;
            case 1:
                GeneratorMeterConfigActivity.onGeneratorMeterConfigComplete((GeneratorMeterConfigViewModel) target,
                        flag, (GeneratorMeterConfigActivity) extra, bool, (Boolean) obj);
                break;
            default:
                PcsDetailViewModel.onPcsSettingDataLoaded((PcsDetailViewModel) target, (Long) extra,
                        flag, bool, (PcsSettingData) obj);
        }
    }
}
