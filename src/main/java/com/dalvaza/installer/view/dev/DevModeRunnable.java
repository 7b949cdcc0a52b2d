/*
 * Defers one of three DevModeActivity actions as a Runnable, passing only the activity. Id 0 shows
 * the authentication progress dialog, id 1 shows the logout confirmation, and any other id runs
 * the options-menu handler.
 */
package com.dalvaza.installer.view.dev;

public final class DevModeRunnable implements Runnable {
    public final int actionId;
    public final DevModeActivity activity;

    public DevModeRunnable(DevModeActivity devModeActivity, int i) {
        this.actionId = i;
        this.activity = devModeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.actionId;
        DevModeActivity devModeActivity = this.activity;
        // Values above 1 all take the default branch.
        switch (i) {
            case 0:
                DevModeActivity$authenticate$1.showProgressDialog(devModeActivity);
                return;
            case 1:
                DevModeActivity$initSecondaryLogin$2$1.showLogoutConfirmation(devModeActivity);
                return;
            default:
                DevModeActivity.onOptionsItemSelectedLambda(devModeActivity);
                return;
        }
    }
}
