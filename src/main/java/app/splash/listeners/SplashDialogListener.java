/*
 * Routes a splash screen dialog button to SplashScreenActivity's retry or exit handler and
 * forwards the dialog and the button index.
 */
package app.splash.listeners;

import android.content.DialogInterface;

import com.dalvaza.installer.view.splash.SplashScreenActivity;

public final class SplashDialogListener implements DialogInterface.OnClickListener {
    /**
     * The selector value controls which method is called:
     * 0 -> {@link SplashScreenActivity#onRetryDialogClick(SplashScreenActivity, DialogInterface, int)}
     * anything else -> {@link SplashScreenActivity#onExitDialogClick(SplashScreenActivity, DialogInterface, int)}
     */
    public final int selector;
    /**
     * The activity passed as the first argument to whichever handler runs.
     */
    public final SplashScreenActivity activity;

    public SplashDialogListener(SplashScreenActivity splashScreenActivity, int i) {
        this.selector = i;
        this.activity = splashScreenActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int i = this.selector;
        SplashScreenActivity splashScreenActivity = this.activity;
        // 0 retries; every other value exits.
        switch (i) {
            case 0:
                SplashScreenActivity.onRetryDialogClick(splashScreenActivity, dialogInterface, which);
                return;
            default:
                SplashScreenActivity.onExitDialogClick(splashScreenActivity, dialogInterface, which);
                return;
        }
    }
}
