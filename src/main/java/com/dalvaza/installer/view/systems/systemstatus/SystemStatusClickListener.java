/*
 * Sends a click to one of seven static handlers, chosen by the integer fixed at construction, so
 * one listener class can serve several views.
 */
package com.dalvaza.installer.view.systems.systemstatus;

import android.view.View;

/**
 * Shared click listener; the action index selects which handler runs.
 */
public final class SystemStatusClickListener implements View.OnClickListener {

    /**
     * Set once in the constructor and read on every click; being final, a listener never changes
     * which handler it calls.
     */
    public final int action;

    public SystemStatusClickListener(int action) {
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                SystemStatusFragment$openLiveVitalsLiveStatusOrDialog$1$2.onClick(v);
                break;
            case 1:
                SystemStatusFragment.onStatusViewClicked(v);
                break;
            case 2:
                SystemStatusFragment.onStatusRowClicked(v);
                break;
            case 3:
                SystemStatusFragment.onStatusInfoClicked(v);
                break;
            case 4:
                SystemStatusFragment.onStatusHelpClicked(v);
                break;
            case 5:
                SystemStatusFragment.onStatusRefreshClicked(v);
                break;
            // Any action outside 0 to 5, negatives included, lands here, so an unexpected value
            // runs the close handler rather than doing nothing.
            default:
                SystemStatusFragment.onStatusCloseClicked(v);
                break;
        }
    }
}
