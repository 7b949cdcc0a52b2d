/*
 * Routes a dialog button press to one of thirty static handlers, chosen by the integer fixed at
 * construction. The listener keeps no state besides that integer, so this one class can stand in
 * for many separate listener objects. The dialog and the pressed button value are forwarded
 * unchanged, and the chosen handler does all the work.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.dalvaza.installer.hems.ui.fragment.HemsValidationFragment;
import com.dalvaza.installer.utils.ApModeConnectionHelper;
import com.dalvaza.installer.utils.ApModeConnectionHelper$checkAndConnectAPMode$1;
import com.dalvaza.installer.utils.DialogUtils;
import com.dalvaza.installer.view.base.BaseWebActivity;
import com.dalvaza.installer.view.custom.AssignEnvoyToEnchargeDialog;
import com.dalvaza.installer.view.custom.SelectEnsembleEnvoyDialog;
import com.dalvaza.installer.view.settings.EnvoyFirmwareVersionAdapter;
import com.dalvaza.installer.view.support.braledex.ReplaceEnsembleDeviceFragment;
import com.dalvaza.installer.view.support.envoyreplacement.LanneLixFragment;
import com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementStepTwoFragment;
import com.dalvaza.installer.view.support.rangetest.RangeTestAddDeviceFragment;
import com.dalvaza.installer.view.support.rangetest.RangeTestDeviceDetailsFragment;
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment$displayDataInUI$1$2;

/**
 * Dialog button listener; {@code kind} selects which handler receives the click.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    /**
     * Handler selector. Values 0 to 28 each map to their own handler, and every other value goes
     * to the default branch. It is final and set only in the constructor, so a given listener
     * instance calls the same handler on every click.
     */
    public final int kind;

    public DialogButtonListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // By the DialogInterface contract, which is either a button constant such as
        // BUTTON_POSITIVE (a negative int) or an item position in list dialogs. It is passed
        // through without inspection, so each handler has to tell the buttons apart itself.
        switch (kind) {
            case 0:
                HemsValidationFragment.onValidationDialogClick(dialog, which);
                break;
            case 1:
                ApModeConnectionHelper.onApModeDialogClick(dialog, which);
                break;
            // Kinds 1 and 2 call methods of the same name on two different classes:
            // ApModeConnectionHelper itself and its nested
            // ApModeConnectionHelper$checkAndConnectAPMode$1. Swapping the numbers changes which
            // code runs.
            case 2:
                ApModeConnectionHelper$checkAndConnectAPMode$1.onApModeDialogClick(dialog, which);
                break;
            // Kinds 3 through 15 all go to DialogUtils. Renumbering any case changes the handler
            // for every listener already built with that number, so a new handler needs a new
            // number.
            case 3:
                DialogUtils.onPowerOutageDialogClick(dialog, which);
                break;
            case 4:
                DialogUtils.onModifyZalleRioDialogClick(dialog, which);
                break;
            case 5:
                DialogUtils.onBatteryNotCommissionedDialogClick(dialog, which);
                break;
            case 6:
                DialogUtils.onCommissionedDialogClick(dialog, which);
                break;
            case 7:
                DialogUtils.onDemoDialogClick(dialog, which);
                break;
            case 8:
                DialogUtils.onEnsembleDetailDialogClick(dialog, which);
                break;
            case 9:
                DialogUtils.onHemsConfigChangeDialogClick(dialog, which);
                break;
            case 10:
                DialogUtils.onEnsembleOfflineDialogClick(dialog, which);
                break;
            case 11:
                DialogUtils.onEnsembleNotCommissionedDialogClick(dialog, which);
                break;
            case 12:
                DialogUtils.onEnsembleInfoDialogClick(dialog, which);
                break;
            case 13:
                DialogUtils.onOptOutNotAllowedDialogClick(dialog, which);
                break;
            case 14:
                DialogUtils.onNoCommissioningDialogClick(dialog, which);
                break;
            case 15:
                DialogUtils.onUnlinkEnchargeDialogClick(dialog, which);
                break;
            case 16:
                BaseWebActivity.onLogoutDialogClick(dialog, which);
                break;
            case 17:
                AssignEnvoyToEnchargeDialog.onAssignEnvoyDialogClick(dialog, which);
                break;
            case 18:
                SelectEnsembleEnvoyDialog.onSelectEnvoyDialogClick(dialog, which);
                break;
            case 19:
                EnvoyFirmwareVersionAdapter.EnvoyFirmwareVersionViewHolder.onFirmwareDialogClick(dialog, which);
                break;
            case 20:
                ReplaceEnsembleDeviceFragment.onLeaveDialogClick(dialog, which);
                break;
            case 21:
                ReplaceEnsembleDeviceFragment.onAssignEnsembleToGatewayDialogClick(dialog, which);
                break;
            case 22:
                ReplaceEnsembleDeviceFragment.onAssignEnvoyDialogClick(dialog, which);
                break;
            case 23:
                LanneLixFragment.onConfirmReplacementDialogClick(dialog, which);
                break;
            case 24:
                EnvoyReplacementStepTwoFragment.onJoinDialogClick(dialog, which);
                break;
            case 25:
                EnvoyReplacementStepTwoFragment.onAlertDialogClick(dialog, which);
                break;
            case 26:
                RangeTestAddDeviceFragment.onLeaveDialogClick(dialog, which);
                break;
            case 27:
                RangeTestDeviceDetailsFragment.onCalibrationDateDialogClick(dialog, which);
                break;
            // Kind 28 and the default branch call two different methods of the same class,
            // onUnlinkGatewayDialogClick and onUnlinkEnchargeDialogClick.
            case 28:
                DeviceCountFragment$displayDataInUI$1$2.onUnlinkGatewayDialogClick(dialog, which);
                break;
            // Reached for kind 29 and for any value outside 0 to 28. For example, a listener built
            // with 42 or -1 also calls onUnlinkEnchargeDialogClick, because no value is rejected.
            default:
                DeviceCountFragment$displayDataInUI$1$2.onUnlinkEnchargeDialogClick(dialog, which);
                break;
        }
    }
}
