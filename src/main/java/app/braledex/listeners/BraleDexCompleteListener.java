/*
 * Adapts a CallCompleteListener callback into one of two static BraleDexViewModel handlers, picked
 * by the selector fixed at construction. The constructor captures the view model, context, device
 * type, device, label and system. onComplete forwards all six unchanged, together with the call's
 * two results, casting the second result to EnSystem.
 */
package app.braledex.listeners;

import android.app.Application;
import android.content.Context;

import com.dalvaza.installer.model.data.DeviceType;
import com.dalvaza.installer.model.data.EnSystem;
import com.dalvaza.installer.model.data.EnsembleDevice;
import com.dalvaza.installer.utils.listeners.CallCompleteListener;
import com.dalvaza.installer.view.support.braledex.BraleDexViewModel;

public final class BraleDexCompleteListener
        implements CallCompleteListener
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final BraleDexViewModel model;
    public final Context context;
    public final DeviceType type;
    public final EnsembleDevice device;
    public final String label;
    public final EnSystem system;

    // Initialization
    public BraleDexCompleteListener(BraleDexViewModel model, Application context, DeviceType type, EnsembleDevice device, String label, EnSystem system, int selector) {
        this.$$selector = selector;
        this.model = model;
        this.context = context;
        this.type = type;
        this.device = device;
        this.label = label;
        this.system = system;
    }

    @Override
    public final void onComplete(Boolean t1, Object t2) {
        // Selector 0 picks the retire handler; every other value, such as 1 or -1, falls to the
        // delete handler. A non-null second argument that is not an EnSystem throws
        // ClassCastException before either handler runs.
        switch ($$selector) {
        case 0: BraleDexViewModel.onRetireReplaceResult(model, context, type, device, label, system, t1, (EnSystem) t2); break;
        default: BraleDexViewModel.onDeleteReplaceResult(model, context, type, device, label, system, t1, (EnSystem) t2); break;
        }
    }
}
