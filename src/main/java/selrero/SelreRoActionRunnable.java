/*
 * Captures the interface, a String payload and a kind at construction, then at run time passes the
 * payload unchanged to the action that kind selects. All three fields are final, so the selection
 * and payload cannot change between posting and running.
 */
package selrero;

import com.dalvaza.installer.view.systems.daltenor.evse.js.SelreRoWebJsInterface;

/**
 * Runs one SelreRoWebJsInterface action with a String argument, selected by kind; usable
 * wherever a Runnable is posted, such as a handler or the UI thread.
 */
public final class SelreRoActionRunnable implements Runnable {
    /**
     * The interface object, handed explicitly as the first argument to whichever static invoke
     * method runs.
     */
    public final SelreRoWebJsInterface charger;
    // selects which SelreRoWebJsInterface action runs with value
    public final int kind;
    /**
     * The payload is forwarded as is and never parsed or checked here, so null or an empty string
     * reaches the action unchanged.
     */
    public final String value;

    public SelreRoActionRunnable(final SelreRoWebJsInterface o, final String value, final int kind) {
        this.kind = kind;
        this.charger = o;
        this.value = value;
    }

    @Override
    public final void run() {
        // Kinds 0 to 8 map to distinct actions. 9 and any other value, including negatives, pass
        // the value to invokeSendPasscode instead of failing, so a wrong kind goes unnoticed here.
        switch (this.kind) {
            case 0:
                SelreRoWebJsInterface.invokeConnectBleDevice(this.charger, this.value);
                break;
            case 1:
                SelreRoWebJsInterface.invokeEvsescan(this.charger, this.value);
                break;
            case 2:
                SelreRoWebJsInterface.invokeOpenAppSettings(this.charger, this.value);
                break;
            case 3:
                SelreRoWebJsInterface.invokeReboot(this.charger, this.value);
                break;
            case 4:
                SelreRoWebJsInterface.invokeResetIdentity(this.charger, this.value);
                break;
            case 5:
                SelreRoWebJsInterface.invokeResetProvision(this.charger, this.value);
                break;
            case 6:
                SelreRoWebJsInterface.invokeResetProvisioningMode(this.charger, this.value);
                break;
            case 7:
                SelreRoWebJsInterface.invokeScanBleDevices(this.charger, this.value);
                break;
            case 8:
                SelreRoWebJsInterface.invokeSelectWifiNetwork(this.charger, this.value);
                break;
            default:
                SelreRoWebJsInterface.invokeSendPasscode(this.charger, this.value);
                break;
        }
    }
}
