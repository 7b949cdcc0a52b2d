/*
 * Forwards a dialog button press, with the dialog and button index, to one of three static
 * PreProvisionValidationFlowHelper handlers bound to the captured helper.
 */
package app.provision.callbacks;

import android.content.DialogInterface;

import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper;

/**
 * Dialog button listener for PreProvisionValidationFlowHelper. The
 * {@code selector} picks which of the helper's handlers is called.
 */
public final class ValidationDialogClickListener implements DialogInterface.OnClickListener {
    public final int selector;
    public final PreProvisionValidationFlowHelper helper;

    public ValidationDialogClickListener(PreProvisionValidationFlowHelper helper, int selector) {
        this.selector = selector;
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which index is passed on unchecked, so each handler decides what the button value
        // means. Selector 2 and any unknown value reach the validateMSeriesParameterView handler.
        switch (selector) {
            case 0: PreProvisionValidationFlowHelper.access$validateENCView$lambda$14(helper, dialog, which); return;
            case 1: PreProvisionValidationFlowHelper.access$validateENCView$lambda$15(helper, dialog, which); return;
            case 2: default: PreProvisionValidationFlowHelper.access$validateMSeriesParameterView$lambda$11(helper, dialog, which); return;
        }
    }
}
