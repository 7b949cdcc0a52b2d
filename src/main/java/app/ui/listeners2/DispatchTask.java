/*
 * Holds four untyped arguments and an int mode set at construction. On run it casts the arguments
 * to the parameter types of the call the mode selects and forwards them in order. The caller must
 * pack the arguments to match that mode, because the casts are checked only when run executes.
 */
package app.ui.listeners2;

import com.dalvaza.installer.view.sitelisting.SystemsListFragment$getITKSyncPushListener$1;
import com.dalvaza.installer.view.systems.daltenor.evse.js.SelreRoWebJsInterface;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;

/** Runs one of several unrelated deferred calls; the mode picks the target and how the four arguments are cast. */
public final class DispatchTask implements Runnable {

    public final Object fourth;
    public final Object third;
    public final Object second;
    /**
     * The arguments are stored as Object so one class can serve calls with different signatures;
     * what each one means depends only on mode.
     */
    public final Object first;
    public final int mode;


    public DispatchTask(Object first, Object second, Object third, Object fourth, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        // Modes 0 and 1 must match exactly; any other value, for example 2 or -1, runs the
        // DefaultScheduler branch.
        switch (mode) {
            case 0:
            // A wrong argument type throws ClassCastException here, at run time rather than at
            // construction, while a null argument passes the cast.
            SystemsListFragment$getITKSyncPushListener$1.finishWithoutActions((com.dalvaza.installer.model.data.EnSystem)first, (com.dalvaza.installer.model.remote.ErrorResponse)second, (com.dalvaza.installer.view.sitelisting.SystemsListFragment)third, (com.dalvaza.installer.view.custom.MarkerInformationDialog.OnSyncCompleteListener)fourth);
                break;
            case 1:
            // All three trailing arguments must be String or null for this branch.
            SelreRoWebJsInterface.invokeSendNonce((com.dalvaza.installer.view.systems.daltenor.evse.js.SelreRoWebJsInterface)first, (java.lang.String)second, (java.lang.String)third, (java.lang.String)fourth);
                break;
            default:
            DefaultScheduler.a((com.google.android.datatransport.runtime.scheduling.DefaultScheduler)first, (com.google.android.datatransport.runtime.TransportContext)second, (com.google.android.datatransport.TransportScheduleCallback)third, (com.google.android.datatransport.runtime.EventInternal)fourth);
                break;
        }
    }
}
