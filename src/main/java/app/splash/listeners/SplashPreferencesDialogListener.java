/*
 * Forwards a dialog press to SplashScreenActivity's accept or decline handler, together with a
 * PreferencesManager captured at construction along with the activity.
 */
package app.splash.listeners;

import android.content.DialogInterface;

import com.dalvaza.installer.model.local.preference.PreferencesManager;
import com.dalvaza.installer.view.splash.SplashScreenActivity;

public final class SplashPreferencesDialogListener implements DialogInterface.OnClickListener {
    /**
     * The selector value controls which method is called:
     * 0 -> {@link SplashScreenActivity#onAcceptDialogClick(PreferencesManager, SplashScreenActivity, DialogInterface, int)}
     * anything else -> {@link SplashScreenActivity#onDeclineDialogClick(PreferencesManager, SplashScreenActivity, DialogInterface, int)}
     */
    public final int selector;
    /**
     * Passed as the first argument to both handlers, ahead of the activity.
     */
    public final PreferencesManager preferencesManager;
    public final SplashScreenActivity activity;

    public SplashPreferencesDialogListener(PreferencesManager preferencesManager, SplashScreenActivity splashScreenActivity, int i) {
        this.selector = i;
        this.preferencesManager = preferencesManager;
        this.activity = splashScreenActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int i = this.selector;
        SplashScreenActivity splashScreenActivity = this.activity;
        PreferencesManager preferencesManager = this.preferencesManager;
        switch (i) {
            case 0:
                // Both handlers receive the same manager, activity, dialog and index; only the
                // selector decides the outcome, so 0 accepts and 1 or any other value declines.
                SplashScreenActivity.onAcceptDialogClick(preferencesManager, splashScreenActivity, dialogInterface, which);
                return;
            default:
                SplashScreenActivity.onDeclineDialogClick(preferencesManager, splashScreenActivity, dialogInterface, which);
                return;
        }
    }
}
