/*
 * Adapts a two-argument Kotlin function into a CallCompleteListener so one class serves two
 * screens: the stored kind picks whose static invokeCallback receives the stored callback, the
 * completion flag and the result object.
 */
package meter.listeners;

import com.dalvaza.installer.utils.listeners.CallCompleteListener;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterConfigActivity;
import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigActivity;

import kotlin.jvm.functions.Function2;

public final class ConfigCompleteListener implements CallCompleteListener {
    /**
     * Fixed at construction; 0 targets the consumption meter activity, and every other value, not
     * just 1, goes to the activity in the production package.
     */
    public final int kind;

    public ConfigCompleteListener(Function2 function2, int i) {
        this.kind = i;
        this.callback = function2;
    }

    public final Function2 callback;

    @Override
    public final void onComplete(Boolean bool, Object obj) {
        int i = this.kind;
        Function2 function2 = this.callback;
        switch (i) {
            case 0:
                ConsumptionMeterConfigActivity.invokeCallback(function2, bool, obj);
                return;
            default:
                DorveRaConfigActivity.invokeCallback(function2, bool, obj);
                return;
        }
    }
}
