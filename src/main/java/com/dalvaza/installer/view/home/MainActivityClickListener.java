/*
 * Routes a View click on MainActivity to one of four static handlers, chosen by actionId, passing
 * the activity and the clicked view. Id 0 handles a view click from onCreate, id 1 logout, and id
 * 2 a retry of the location permission. Any other id cancels the app-relaunch snackbar.
 */
package com.dalvaza.installer.view.home;

import android.view.View;

public final class MainActivityClickListener implements View.OnClickListener {
    public final int actionId;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity mainActivity, int i) {
        this.actionId = i;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.actionId;
        MainActivity mainActivity = this.activity;
        // Any id of 3 or above lands in the snackbar-cancel branch.
        switch (i) {
            case 0:
                MainActivity$onCreate$5$1$1.onViewClick(mainActivity, view);
                return;
            case 1:
                MainActivity.onLogoutButtonClickLambda(mainActivity, view);
                return;
            case 2:
                MainActivity.onLocationPermissionRetryLambda(mainActivity, view);
                return;
            default:
                MainActivity.onAppRelaunchSnackBarCancelLambda(mainActivity, view);
                return;
        }
    }
}
