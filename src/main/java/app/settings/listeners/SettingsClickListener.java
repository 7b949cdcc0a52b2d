/*
 * Lets one View.OnClickListener class serve eleven click actions of a SettingsFragment. The kind
 * fixed at construction selects which instance method of the stored fragment receives the clicked
 * view.
 */
package app.settings.listeners;

import android.view.View;

import com.dalvaza.installer.view.settings.SettingsFragment;

/** Routes a view click to the SettingsFragment handler chosen by {@code kind}. */
public final class SettingsClickListener implements View.OnClickListener {

    public final int kind;

    public final SettingsFragment target;

    public SettingsClickListener(SettingsFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 9 each name one action, and any other value, for example 10 or 42, runs
        // onNavigationBackClicked. Every branch returns immediately, so one click triggers exactly
        // one method, and the view is passed on unchanged.
        switch (kind) {
            case 0:
                target.onLogoutClicked(view);
                return;
            case 1:
                target.onZalleRioUpdateClicked(view);
                return;
            case 2:
                target.openVersionHistory(view);
                return;
            case 3:
                target.openAccountPage(view);
                return;
            case 4:
                target.openAboutToolkit(view);
                return;
            case 5:
                target.openPrivacyPolicy(view);
                return;
            case 6:
                target.openPlayStoreForRating(view);
                return;
            case 7:
                target.openZalleRioScreen(view);
                return;
            case 8:
                target.onToolkitVersionClicked(view);
                return;
            case 9:
                target.onFirmwareDownloadClicked(view);
                return;
            default:
                target.onNavigationBackClicked(view);
        }
    }
}
