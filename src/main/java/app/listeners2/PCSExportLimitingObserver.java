/*
 * Serves six LiveData streams of PCSExportLimitingFragment with one observer type, picking the
 * static handler by mode. Modes 0 through 4 cover, in order, the connection ribbon, the
 * blank-checked dialog, PcsSettingData, AggregatePelSettingsData and a message dialog. Any other
 * mode treats the value as unexpected error text.
 */
package app.listeners2;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.AggregatePelSettingsData;
import com.dalvaza.installer.model.data.PcsSettingData;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.PCSExportLimitingFragment;

public final class PCSExportLimitingObserver implements Observer {
    public final PCSExportLimitingFragment fragment;
    public final int mode;

    public PCSExportLimitingObserver(PCSExportLimitingFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object it) {
        // Modes 1 and 4 and the default all carry Strings, so mixing them up casts cleanly but
        // shows the text in the wrong dialog. Mode 5, 6 or any unlisted value reaches the
        // unexpected error dialog.
        switch (mode) {
            case 0:
                PCSExportLimitingFragment.updateConnectionRibbon(fragment, (Boolean) it);
                break;
            case 1:
                PCSExportLimitingFragment.showBlankCheckedDialog(fragment, (String) it);
                break;
            case 2:
                PCSExportLimitingFragment.onPcsSettingChanged(fragment, (PcsSettingData) it);
                break;
            case 3:
                PCSExportLimitingFragment.onAggregatePelSettingsChanged(fragment, (AggregatePelSettingsData) it);
                break;
            case 4:
                PCSExportLimitingFragment.showMessageDialog(fragment, (String) it);
                break;
            default:
                PCSExportLimitingFragment.showUnexpectedErrorDialog(fragment, (String) it);
                break;
        }
    }
}
