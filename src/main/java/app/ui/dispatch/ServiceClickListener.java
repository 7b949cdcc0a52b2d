/*
 * Dispatches clicks inside a service row of SystemStatusAdapter to one of three ServiceViewHolder
 * handlers. The handler is picked by the int given at construction, and the stored
 * ServiceSelectionListener and the clicked View are passed along.
 */
package app.ui.dispatch;

import android.view.View;

import com.dalvaza.installer.utils.listeners.ServiceSelectionListener;
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusAdapter;

public final class ServiceClickListener implements View.OnClickListener {

    // Selects which ServiceViewHolder handler receives the click.
    public final int type;

    public final ServiceSelectionListener listener;

    public ServiceClickListener(ServiceSelectionListener serviceSelectionListener, int n2) {
        this.type = n2;
        this.listener = serviceSelectionListener;
    }

    @Override
    public final void onClick(View view) {
        // Code 0 reaches onReturnClick through its empty case, and code 1 goes to
        // onCreateCaseClick. Every other value goes to onSystemRecoveryClick.
        switch (this.type) {
            default: {
                SystemStatusAdapter.ServiceViewHolder.onSystemRecoveryClick(this.listener, view);
                return;
            }
            case 1: {
                SystemStatusAdapter.ServiceViewHolder.onCreateCaseClick(this.listener, view);
                return;
            }
            case 0: 
        }
        SystemStatusAdapter.ServiceViewHolder.onReturnClick(this.listener, view);
    }
}
