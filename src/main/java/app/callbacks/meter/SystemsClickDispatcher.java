/*
 * One click listener class serves eighteen handlers across many systems screens. Each instance
 * stores two untyped values and a kind. On click, the kind picks a static handler, both values are
 * cast to the types it needs, and the clicked view is added as the third argument. Because the
 * fields are Object, a wrong pairing compiles and only fails with ClassCastException when the
 * button is pressed.
 */
package app.callbacks.meter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalvaza.installer.databinding.DialogBottomSmartControlModeBinding;
import com.dalvaza.installer.databinding.FragmentEnchargeOversubscriptionBinding;
import com.dalvaza.installer.databinding.FragmentIntegratedGatewayProvisionBinding;
import com.dalvaza.installer.databinding.ViewObteRenLoadSheddingBinding;
import com.dalvaza.installer.model.data.EnSystem;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterConfigViewModel;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterThreeFragment;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterTwoFragment;
import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigActivity;
import com.dalvaza.installer.view.systems.meter.storage.ZalriZoOneFragment;
import com.dalvaza.installer.view.systems.meter.storage.ZalriZoTwoFragment;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionFragment;
import com.dalvaza.installer.view.systems.provision.integratedgateway.IntegratedGatewayProvisionFragment;
import com.dalvaza.installer.view.systems.qrelayvalidation.TorriLiaPhaseSelectionFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.BottomLoadControlModeFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenConfigurationFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenSheddingConfigurationFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.SunlightBackupGuidanceDialog;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.EnchargeOversubscriptionFragment;
import com.dalvaza.installer.view.systems.summary.EnvoySummaryFragment;
import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment;

import java.util.ArrayList;
import java.util.List;

// Shared click listener for several systems screens; kind picks the handler,
// target and argument are the two values that handler receives before the view.
public final class SystemsClickDispatcher implements View.OnClickListener {

    /**
     * Chosen at construction and read on every click; it must agree with the types stored in
     * target and argument.
     */
    public final int kind;
    /**
     * Usually holds the screen whose handler runs. For kinds 4 to 7, 12 and 16 it holds a view,
     * toolbar or EnSystem instead, and the screen goes in argument.
     */
    public final Object target;
    /**
     * Holds the extra value the handler needs: a view, a binding, a list or the view model, or the
     * screen itself for the swapped kinds.
     */
    public final Object argument;

    /**
     * Callers must pick target and argument types that match the table in onClick; nothing is
     * checked at construction.
     */
    public SystemsClickDispatcher(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            // Both casts are evaluated before the handler is entered, so a mismatch stops the
            // click before any handler code runs. For example, kind 0 with a LinearLayout argument
            // fails here.
            case 0: GeneratorMeterThreeFragment.onNextClick((GeneratorMeterThreeFragment) target, (GeneratorMeterConfigViewModel) argument, view); break;
            case 1: GeneratorMeterTwoFragment.nextStepClick((GeneratorMeterTwoFragment) target, (LinearLayout) argument, view); break;
            // The raw ArrayList cast checks only the container type, not the types of its
            // elements.
            case 2: DorveRaConfigActivity.showNonCommunicatingInverters((DorveRaConfigActivity) target, (ArrayList) argument, view); break;
            case 3: ZalriZoOneFragment.onNextClicked((ZalriZoOneFragment) target, (LinearLayout) argument, view); break;
            // From this case on, several handlers take the view-like value first and the fragment
            // second, so target and argument swap roles.
            case 4: ZalriZoOneFragment.bindEnableMeterAlertListener((TextView) target, (ZalriZoOneFragment) argument, view); break;
            case 5: ZalriZoTwoFragment.onNextButtonClick((LinearLayout) target, (ZalriZoTwoFragment) argument, view); break;
            case 6: ZalriZoTwoFragment.bindAlertDialogClick((TextView) target, (ZalriZoTwoFragment) argument, view); break;
            case 7: EnvoyProvisionFragment.onContainerClicked((ConstraintLayout) target, (EnvoyProvisionFragment) argument, view); break;
            case 8: IntegratedGatewayProvisionFragment.onProvisionButtonClicked((IntegratedGatewayProvisionFragment) target, (FragmentIntegratedGatewayProvisionBinding) argument, view); break;
            case 9: TorriLiaPhaseSelectionFragment.onNextClicked((TorriLiaPhaseSelectionFragment) target, (LinearLayout) argument, view); break;
            case 10: BottomLoadControlModeFragment.onApplyClick((BottomLoadControlModeFragment) target, (DialogBottomSmartControlModeBinding) argument, view); break;
            // This cast accepts any List implementation, not only ArrayList.
            case 11: ObteRenConfigurationFragment.onResetUnlockClicked((ObteRenConfigurationFragment) target, (List) argument, view); break;
            // This case carries an EnSystem as target and the fragment as argument.
            case 12: ObteRenConfigurationFragment.onScanDeviceClicked((EnSystem) target, (ObteRenConfigurationFragment) argument, view); break;
            case 13: ObteRenSheddingConfigurationFragment.onLoadIconClick((ObteRenSheddingConfigurationFragment) target, (ViewObteRenLoadSheddingBinding) argument, view); break;
            case 14: SunlightBackupGuidanceDialog.onLearnMoreClick((SunlightBackupGuidanceDialog) target, (AppCompatTextView) argument, view); break;
            case 15: EnchargeOversubscriptionFragment.onDoneClick((EnchargeOversubscriptionFragment) target, (FragmentEnchargeOversubscriptionBinding) argument, view); break;
            case 16: EnvoySummaryFragment.onToolbarClicked((EnToolbar) target, (EnvoySummaryFragment) argument, view); break;
            // Handles 17 and any other value outside 0 to 16; its argument is cast as a raw
            // ArrayList.
            default: EditSystemDetailsFragment.onOptionsClicked((EditSystemDetailsFragment) target, (ArrayList) argument, view);
        }
    }
}
