/*
 * Routes values observed for a SettingsFragment to eight static display handlers. The kind set at
 * construction selects both the handler and the type the value is cast to.
 */
package app.settings.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.GridProfilesResponse;
import com.dalvaza.installer.model.data.Profile;
import com.dalvaza.installer.view.settings.SettingsFragment;

import java.util.ArrayList;
import java.util.Date;

/** Routes an observed value to the SettingsFragment handler chosen by {@code kind}. */
public final class SettingsObserver implements Observer {

    public final int kind;

    public final SettingsFragment target;

    public SettingsObserver(SettingsFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        // Kinds 0 to 6 are matched explicitly, and anything else reaches
        // showFilePermissionRequiredAlert. Kind 1 casts to a raw ArrayList, so its element type is
        // not checked here. A value whose type does not match its kind throws ClassCastException
        // before any handler runs.
        switch (kind) {
            case 0:
                SettingsFragment.showError2(target, (com.dalvaza.installer.model.data.Error) obj);
                return;
            case 1:
                SettingsFragment.updateFirmwareVersionList(target, (ArrayList) obj);
                return;
            case 2:
                SettingsFragment.showLastUpdatedDate(target, (Date) obj);
                return;
            case 3:
                SettingsFragment.showDownloadedProfileCount(target, (Integer) obj);
                return;
            case 4:
                SettingsFragment.showZalleRioName(target, (GridProfilesResponse.ZalleRio) obj);
                return;
            case 5:
                SettingsFragment.showConnectionErrorDialog(target, (String) obj);
                return;
            case 6:
                SettingsFragment.showUserProfile(target, (Profile) obj);
                return;
            default:
                SettingsFragment.showFilePermissionRequiredAlert(target, (String) obj);
        }
    }
}
