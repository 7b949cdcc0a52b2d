package app.settings.listeners;

import android.view.View;

import com.dalvaza.installer.view.settings.SettingsFragment;

/** Routes a view click to the SettingsFragment handler chosen by {@code kind}. */
public final class SettingsClickListener implements View.OnClickListener {

    /**
     * Ten values, zero through nine, each pick one handler, and any other value falls through to
     * navigation back.
     */
    public final int kind;

    public final SettingsFragment target;

    public SettingsClickListener(SettingsFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Each case returns right away, so exactly one handler runs for each click.
        switch (kind) {
            case 0:
                SettingsFragment.onLogoutClicked(target, view);
                return;
            case 1:
                SettingsFragment.onZalleRioUpdateClicked(target, view);
                return;
            case 2:
                SettingsFragment.openVersionHistory(target, view);
                return;
            case 3:
                SettingsFragment.openAccountPage(target, view);
                return;
            case 4:
                SettingsFragment.openAboutToolkit(target, view);
                return;
            case 5:
                SettingsFragment.openPrivacyPolicy(target, view);
                return;
            case 6:
                SettingsFragment.openPlayStoreForRating(target, view);
                return;
            case 7:
                SettingsFragment.openZalleRioScreen(target, view);
                return;
            case 8:
                SettingsFragment.onToolkitVersionClicked(target, view);
                return;
            case 9:
                SettingsFragment.onFirmwareDownloadClicked(target, view);
                return;
            // This branch catches every value outside zero to nine, so a mistyped kind is not
            // rejected and still leaves the screen.
            default:
                SettingsFragment.onNavigationBackClicked(target, view);
        }
    }
}
