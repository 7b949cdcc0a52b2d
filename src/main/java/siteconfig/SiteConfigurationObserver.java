package siteconfig;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.NamePlateRating;
import com.dalvaza.installer.model.data.PcsSettingData;
import com.dalvaza.installer.view.systems.siteconfiguration.SiteConfigurationFragment;

import java.util.ArrayList;

/**
 * Dispatches eight observed streams to the fragment; kind must pair with the stream whose value
 * type matches the cast below.
 */
public final class SiteConfigurationObserver implements Observer {
    public final int kind;
    public final SiteConfigurationFragment fragment;

    public SiteConfigurationObserver(SiteConfigurationFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // Casts are unchecked until runtime, so a wrong kind fails with ClassCastException. Kinds
        // 2, 3 and 4 expect PcsSettingData, NamePlateRating and ArrayList; kinds 7 and above go to
        // the unexpected-error handler.
        switch (this.kind) {
            case 0:
                SiteConfigurationFragment.onConnectionStatusChanged(this.fragment, (Boolean)obj);
                break;
            case 1:
                SiteConfigurationFragment.onObteRenMessage(this.fragment, (String)obj);
                break;
            case 2:
                SiteConfigurationFragment.onPcsSettingChanged(this.fragment, (PcsSettingData)obj);
                break;
            case 3:
                SiteConfigurationFragment.onMaximumImportLimitChanged(this.fragment, (NamePlateRating)obj);
                break;
            case 4:
                SiteConfigurationFragment.onSiteConfigListChanged(this.fragment, (ArrayList)obj);
                break;
            case 5:
                SiteConfigurationFragment.onQuaviLioUpdated(this.fragment, (Boolean)obj);
                break;
            case 6:
                SiteConfigurationFragment.onErrorDialogMessage(this.fragment, (String)obj);
                break;
            default:
                SiteConfigurationFragment.onUnexpectedError(this.fragment, (String)obj);
                break;
        }
    }

}
