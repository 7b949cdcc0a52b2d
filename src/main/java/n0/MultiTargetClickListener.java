/*
 * Sends a click to a static handler on one of four classes, with the untyped target cast to the
 * class the integer id selects, so one listener type serves several unrelated targets.
 */
package n0;

import android.view.View;

import com.dalvaza.installer.view.custom.AdvancedAutoScanDialog;
import com.dalvaza.installer.view.custom.FirmwareUpdateStepsDialog;
import com.dalvaza.installer.view.custom.ProvisioningHelperDialog;
import com.dalvaza.installer.view.custom.SerialNumberEditText;

public final class MultiTargetClickListener implements View.OnClickListener {

    // selects which handler receives the click and how the target is cast
    public final int id;
    /**
     * Held as Object because its class depends on the id; for id 0 it must be a View, not a
     * dialog, and a mismatch throws ClassCastException.
     */
    public final Object target;

    public MultiTargetClickListener(Object obj, int id) {
        this.id = id;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        // Ids 0 and 1 both call AdvancedAutoScanDialog but expect different targets; 4 and any
        // other value go to SerialNumberEditText.
        switch (this.id) {
            case 0:
                AdvancedAutoScanDialog.onCapturedViewClick((View) this.target, view);
                return;
            case 1:
                AdvancedAutoScanDialog.onDialogClick((AdvancedAutoScanDialog) this.target, view);
                return;
            case 2:
                FirmwareUpdateStepsDialog.handleClick((FirmwareUpdateStepsDialog) this.target, view);
                return;
            case 3:
                ProvisioningHelperDialog.handleClick((ProvisioningHelperDialog) this.target, view);
                return;
            default:
                SerialNumberEditText.handleClick((SerialNumberEditText) this.target, view);
                return;
        }
    }
}
