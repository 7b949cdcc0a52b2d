/*
 * Holds only the interface and a kind. The deferred call therefore works on whatever state the
 * interface has when run executes, not on its state when the Runnable was created.
 */
package selrero;

import com.dalvaza.installer.view.systems.daltenor.evse.js.SelreRoWebJsInterface;

/**
 * Argument-free counterpart of SelreRoActionRunnable: one of eight SelreRoWebJsInterface
 * actions, chosen by kind.
 */
public final class SelreRoTaskRunnable implements Runnable {
    // selects which SelreRoWebJsInterface action runs
    public final int kind;
    /**
     * Passed explicitly to each static invoke method as its only argument.
     */
    public final SelreRoWebJsInterface charger;

    public SelreRoTaskRunnable(final SelreRoWebJsInterface o, final int kind) {
        this.kind = kind;
        this.charger = o;
    }

    @Override
    public final void run() {
        // Kind numbers here are independent of SelreRoActionRunnable: kind 0 here requests camera
        // permission, while there it connects a BLE device. Kinds 0 to 6 are distinct, and
        // anything else runs invokeSetBleStatus.
        switch (this.kind) {
            case 0:
                SelreRoWebJsInterface.invokeRequestCameraPermission(this.charger);
                break;
            case 1:
                SelreRoWebJsInterface.invokeCancelProvision(this.charger);
                break;
            case 2:
                SelreRoWebJsInterface.invokeGetBleStatus(this.charger);
                break;
            case 3:
                SelreRoWebJsInterface.invokeOnCompletion(this.charger);
                break;
            case 4:
                SelreRoWebJsInterface.invokeCancelScan(this.charger);
                break;
            case 5:
                SelreRoWebJsInterface.invokeScanWifiNetworks(this.charger);
                break;
            case 6:
                SelreRoWebJsInterface.invokeHandleBackButtonPress(this.charger);
                break;
            default:
                SelreRoWebJsInterface.invokeSetBleStatus(this.charger);
                break;
        }
    }
}
