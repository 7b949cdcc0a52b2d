/*
 * Defers one of two SystemStatusFragment-related calls to a later run, carrying the argument that
 * call needs. Type 0 refreshes from an Intent through the broadcast receiver's helper. Any other
 * type refreshes a subscription record through the launchSync helper, using a Context.
 */
package app.ui.dispatch;

import android.content.Context;
import android.content.Intent;

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment;
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment$broadcastReceiver$1;
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment$launchSync$1$1$1;

public final class FragmentTaskRunnable
implements Runnable {
    public final SystemStatusFragment fragment;
    // An Intent for type 0, a Context otherwise.
    public final Object argument;
    // Selects which task is run.
    public final int type;

    /**
     * The argument is stored without checking it against n. Passing a Context with type 0, or an
     * Intent with any other type, makes the cast in run throw ClassCastException.
     */
    public FragmentTaskRunnable(SystemStatusFragment systemStatusFragment, Object object, int n) {
        this.type = n;
        this.fragment = systemStatusFragment;
        this.argument = object;
    }

    @Override
    public final void run() {
        // Type 0 falls out of its empty case to refreshFromIntent. Every other value takes the
        // default and calls refreshSubscriptionRecord.
        switch (this.type) {
            default: {
                SystemStatusFragment$launchSync$1$1$1.refreshSubscriptionRecord(this.fragment, (Context)this.argument);
                return;
            }
            case 0: 
        }
        SystemStatusFragment$broadcastReceiver$1.refreshFromIntent(this.fragment, (Intent)this.argument);
    }
}
