/*
 * Runnable that defers one of two bottom-loader notifications on a SystemsListAdapter until run is
 * called.
 */
package app.ui.listeners2;

import com.dalvaza.installer.view.sitelisting.SystemsListAdapter;

public final class SystemsAdapterTask implements Runnable {

    public final SystemsListAdapter adapter;
    public final int mode;


    public SystemsAdapterTask(SystemsListAdapter adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        // Mode 0 reports the loader as inserted and any other mode reports it as removed, so a
        // wrong mode quietly picks removal.
        switch (mode) {
            case 0:
            SystemsListAdapter.notifyBottomLoaderInserted(adapter);
                break;
            default:
            SystemsListAdapter.notifyBottomLoaderRemoved(adapter);
                break;
        }
    }
}
