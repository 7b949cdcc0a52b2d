/*
 * Adapts DialogInterface.OnClickListener to twenty-three static handlers spread across activities,
 * fragments, utilities and two chat dialog classes. The constructor stores an untyped target and
 * an integer kind. onClick switches on kind, casts target to the type that handler declares, and
 * passes it on with the dialog and the clicked button index unchanged. Because target is an
 * Object, a mismatch between kind and target type is not caught at construction. It surfaces at
 * the click, as a ClassCastException from the cast.
 */
package app.dialog.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.widget.AppCompatEditText;

import com.dalvaza.installer.utils.DialogUtils;
import com.dalvaza.installer.utils.EnsembleCertificateVerification;
import com.dalvaza.installer.utils.MicrosFirmwareUpdateMsgListener;
import com.dalvaza.installer.utils.device.IQ8InCompatibleListner;
import com.dalvaza.installer.view.base.BaseWebActivity;
import com.dalvaza.installer.view.home.ContainerFragment;
import com.dalvaza.installer.view.sitelisting.SystemsListFragment;
import com.dalvaza.installer.view.support.braledex.ReplaceEnsembleDeviceFragment;
import com.dalvaza.installer.view.support.envoyreplacement.LanneLixFragment;
import com.dalvaza.installer.view.support.rangetest.RangeTestDeviceListFragment;
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment;
import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment;
import com.dalvaza.installer.view.systems.daltenor.quavilio.QuaviLioFragment;
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterConfigViewModel;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterFiveFragment;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterOneFragment;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.SiteConfigurationFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.der.DerConfigurationFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenBaseDetailFragment;
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment;
import com.salesforce.android.chat.ui.internal.dialog.ChatEndSessionAlertDialog;
import com.salesforce.android.chat.ui.internal.dialog.ChatImageSourceAlertDialog;

/**
 * Dialog click listener that forwards the target to the handler selected by {@code kind}.
 */
public final class DialogDispatchClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the handler. Values 0 to 21 each map to one case, and every other value reaches the
     * default branch.
     */
    public final int kind;
    /**
     * Its runtime type must match what the chosen case casts to, for example an Activity for kind
     * 0 or a ReplaceEnsembleDeviceFragment for kind 6. Null passes every cast, so the handler
     * itself would receive null.
     */
    public final Object target;

    public DialogDispatchClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Both fields are read into locals once, so the switch and the casts work on the same pair
        // of values.
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                // The button index i is passed through as DialogInterface gives it. It is
                // BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) or BUTTON_NEUTRAL (-3) for buttons,
                // or a list position when the dialog shows items.
                DialogUtils.onActivityDialogClick((Activity) target, dialogInterface, i);
                return;
            case 1:
                DialogUtils.onIQ8IncompatibleClick((IQ8InCompatibleListner) target, dialogInterface, i);
                return;
            case 2:
                DialogUtils.onMicrosFirmwareUpdateClick((MicrosFirmwareUpdateMsgListener) target, dialogInterface, i);
                return;
            case 3:
                EnsembleCertificateVerification.onCertificationConfirmClick((EnsembleCertificateVerification.CertificationConfirmationListener) target, dialogInterface, i);
                return;
            case 4:
                BaseWebActivity.confirmExit((BaseWebActivity) target, dialogInterface, i);
                return;
            case 5:
                SystemsListFragment.onSystemsDialogClick((SystemsListFragment) target, dialogInterface, i);
                return;
            case 6:
                ReplaceEnsembleDeviceFragment.onClearSerialConfirmed((ReplaceEnsembleDeviceFragment) target, dialogInterface, i);
                return;
            case 7:
                LanneLixFragment.onConfirmationOkClicked((LanneLixFragment) target, dialogInterface, i);
                return;
            case 8:
                RangeTestDeviceListFragment.onRangeTestDialogClick((RangeTestDeviceListFragment) target, dialogInterface, i);
                return;
            case 9:
                EnvoyDetailsFragment.onAdvancePowerLineScanConfirmed((EnvoyDetailsFragment) target, dialogInterface, i);
                return;
            case 10:
                GeneratorEditDetailsFragment.onGeneratorDialogClick((GeneratorEditDetailsFragment) target, dialogInterface, i);
                return;
            case 11:
                // Unlike its neighbours, this case takes an AppCompatEditText as target rather
                // than the fragment that declares the handler.
                GeneratorEditDetailsFragment.onEditTextDialogClick((AppCompatEditText) target, dialogInterface, i);
                return;
            case 12:
                QuaviLioFragment.onUnlockConfirmed((QuaviLioFragment) target, dialogInterface, i);
                return;
            case 13:
                SelroBexFragment.onConnectivityDialogClick((SelroBexFragment) target, dialogInterface, i);
                return;
            case 14:
                // The target is a ConsumptionMeterConfigViewModel, not the
                // ConsumptionMeterFiveFragment whose static handler runs.
                ConsumptionMeterFiveFragment.onGoBackDialogClicked((ConsumptionMeterConfigViewModel) target, dialogInterface, i);
                return;
            case 15:
                GeneratorMeterOneFragment.onFirmwareDialogConfirmed((GeneratorMeterOneFragment) target, dialogInterface, i);
                return;
            case 16:
                EnvoyProvisionFragment.onProvisionDialogClick((EnvoyProvisionFragment) target, dialogInterface, i);
                return;
            case 17:
                SiteConfigurationFragment.onObteRenConfirmed((SiteConfigurationFragment) target, dialogInterface, i);
                return;
            case 18:
                DerConfigurationFragment.onDerDialogClick((DerConfigurationFragment) target, dialogInterface, i);
                return;
            case 19:
                ObteRenBaseDetailFragment.onDisableConfirmed((ObteRenBaseDetailFragment) target, dialogInterface, i);
                return;
            case 20:
                // The handler lives in SystemStatusFragment, but the target is cast only to
                // ContainerFragment, so any ContainerFragment instance passes the cast.
                SystemStatusFragment.onContainerDialogClick((ContainerFragment) target, dialogInterface, i);
                return;
            case 21:
                // Kind 21 requires the target to be a ChatEndSessionAlertDialog.
                ChatEndSessionAlertDialog.a((ChatEndSessionAlertDialog) target, dialogInterface, i);
                return;
            // Reached for kind 22 and any value outside 0 to 21. The target must then be a
            // ChatImageSourceAlertDialog, or the cast throws.
            default:
                ChatImageSourceAlertDialog.a((ChatImageSourceAlertDialog) target, dialogInterface, i);
                return;
        }
    }
}
