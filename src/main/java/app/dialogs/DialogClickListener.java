/*
 * Routes a dialog button click to one of 27 numbered static handlers on installer screens, or to a
 * fallback handler for any other number. A caller gives an instance a fixed kind and hands it to a
 * dialog. The platform later calls onClick with the dialog and the code of the pressed button, and
 * both values pass through unchanged. The listener holds no reference to any screen, so every
 * target is a static method that takes only the dialog and the button code. Nothing changes after
 * construction, so repeated clicks on the same instance always reach the same handler.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeListFragment;
import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeListFragmentOld;
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment$launchPLSInitDialog$2;
import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment;
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment;
import com.dalvaza.installer.view.systems.daltenor.scan.CameraXPreviewActivity;
import com.dalvaza.installer.view.systems.meter.MeterSelectionFragment;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterConfigActivity;
import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigActivity;
import com.dalvaza.installer.view.systems.meter.storage.ZalriZoConfigActivity;
import com.dalvaza.installer.view.systems.ixrolia.IxroLiaFragment;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionFragment;
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenBaseDetailFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenSheddingConfigurationFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenValidationFragment$onViewCreated$4;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.MainPanelCompatibilityFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.PVOversubscriptionFragment;
import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment;
import com.salesforce.android.chat.ui.internal.dialog.ChatEndSessionAlertDialog;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    // selects which dialog callback onClick forwards to
    public final int kind;

    /**
     * No range check is made here, so any int is accepted; a value outside 0 to 26 does not fail
     * at construction and instead reaches the default branch of onClick.
     */
    public DialogClickListener(int i) {
        this.kind = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Each case makes exactly one call and then returns, so no case falls through into the
        // next; for example, kind 10 calls
        // ConsumptionMeterConfigActivity.showPolarityFlipDialog$lambda$17 and nothing else.
        switch (this.kind) {
            case 0:
                EnchargeListFragment.showErrorDialog$lambda$20(dialogInterface, i);
                return;
            case 1:
                EnchargeListFragmentOld.showAppErrorDialog$lambda$20(dialogInterface, i);
                return;
            // Kinds 2 and 3 both target methods on EnvoyDetailsFragment$launchPLSInitDialog$2, so
            // only the number, not the target class, tells those two buttons apart.
            case 2:
                EnvoyDetailsFragment$launchPLSInitDialog$2.launchPLSInitDialog$lambda$60$lambda$56(dialogInterface, i);
                return;
            case 3:
                EnvoyDetailsFragment$launchPLSInitDialog$2.launchPLSInitDialog$lambda$61$lambda$59(dialogInterface, i);
                return;
            // Kinds 4–5 and 16–17 reach similarly named generator-model and auto-entry handlers on
            // two different screens, GeneratorEditDetailsFragment and EnvoyProvisionFragment; the
            // number alone decides which screen's handler runs.
            case 4:
                GeneratorEditDetailsFragment.showGeneratorModelDialog$lambda$92(dialogInterface, i);
                return;
            case 5:
                GeneratorEditDetailsFragment.showGeneratorAutoEntryDialog$lambda$96(dialogInterface, i);
                return;
            case 6:
                AddDeviceSerialNumbersFragment.showDuplicateSerialNumberDialog$lambda$18(dialogInterface, i);
                return;
            case 7:
                CameraXPreviewActivity.displayMessage$lambda$45(dialogInterface, i);
                return;
            case 8:
                MeterSelectionFragment.showConfirmationDialogForGeneratorMeter$lambda$28$lambda$26(dialogInterface, i);
                return;
            case 9:
                ConsumptionMeterConfigActivity.showWarningDialog$lambda$20(dialogInterface, i);
                return;
            // Kinds 9 and 10 both go to ConsumptionMeterConfigActivity, while 11 and 12 go to
            // polarity-flip handlers on two other meter activities; renumbering any of these
            // changes which activity reacts to the click.
            case 10:
                ConsumptionMeterConfigActivity.showPolarityFlipDialog$lambda$17(dialogInterface, i);
                return;
            case 11:
                DorveRaConfigActivity.showPolarityFlipWarningDialog$lambda$29(dialogInterface, i);
                return;
            case 12:
                ZalriZoConfigActivity.showPolarityFlipWarningDialog$lambda$27(dialogInterface, i);
                return;
            case 13:
                IxroLiaFragment.showGridFormIssuePresentLoader$lambda$63(dialogInterface, i);
                return;
            case 14:
                EnvoyProvisionFragment.showGridIssueToastAndExit$lambda$112$lambda$111(dialogInterface, i);
                return;
            case 15:
                EnvoyProvisionFragment.showCopyStatusDialog$lambda$42(dialogInterface, i);
                return;
            case 16:
                EnvoyProvisionFragment.showGeneratorModelDialog$lambda$73(dialogInterface, i);
                return;
            case 17:
                EnvoyProvisionFragment.showGeneratorAutoEntryDialog$lambda$77(dialogInterface, i);
                return;
            // Kinds 18 to 20 all route to PreProvisionValidationFlowHelper, each to a different
            // error-dialog handler.
            case 18:
                PreProvisionValidationFlowHelper.showEnchargeRatioErrorDialog$lambda$35(dialogInterface, i);
                return;
            case 19:
                PreProvisionValidationFlowHelper.showMSeriesInvertersNotPairedError$lambda$38(dialogInterface, i);
                return;
            case 20:
                PreProvisionValidationFlowHelper.showMSeriesMLTMissingError$lambda$40(dialogInterface, i);
                return;
            case 21:
                ObteRenBaseDetailFragment.showEnablePairingDialog$lambda$19(dialogInterface, i);
                return;
            case 22:
                ObteRenSheddingConfigurationFragment.showEditDeviceDialog$lambda$30$lambda$29(dialogInterface, i);
                return;
            case 23:
                ObteRenValidationFragment$onViewCreated$4.showDCMErrorDialog$lambda$15(dialogInterface, i);
                return;
            case 24:
                MainPanelCompatibilityFragment.showMCBWarningDialog$lambda$26(dialogInterface, i);
                return;
            case 25:
                PVOversubscriptionFragment.showOversubBlockedDialog$lambda$16(dialogInterface, i);
                return;
            case 26:
                EditSystemDetailsFragment.showExitUnsavedAlertDialog$lambda$20(dialogInterface, i);
                return;
            // Any kind not listed above, including negative numbers and values from 27 up, lands
            // here, so an unlisted number reaches ChatEndSessionAlertDialog.b without raising any
            // error.
            default:
                ChatEndSessionAlertDialog.b(dialogInterface, i);
                return;
        }
    }
}
