/*
 * Forwards LiveData updates to a SiteConfigurationFragment's instance methods, one observer per
 * stream, with kind fixing both the cast and the method called. A value whose runtime type does
 * not match the kind's cast throws ClassCastException on delivery.
 */
package siteconfig;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.NamePlateRating;
import com.dalvaza.installer.model.data.PcsSettingData;
import com.dalvaza.installer.view.systems.siteconfiguration.SiteConfigurationFragment;

import java.util.ArrayList;

public final class SiteConfigurationObserver implements Observer {
    public final int kind;
    public final SiteConfigurationFragment fragment;

    public SiteConfigurationObserver(SiteConfigurationFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // Kinds 0 and 5 carry a Boolean; kinds 1 and 6 and the default carry a String; kind 2
        // carries PcsSettingData and kind 3 a NamePlateRating. Kind 4 casts to a raw ArrayList, so
        // element types are not checked here and a wrong element type surfaces only when the
        // fragment reads the list. Any kind above 6 goes to onUnexpectedError.
        switch (this.kind) {
            case 0:
                this.fragment.onConnectionStatusChanged((Boolean)obj);
                break;
            case 1:
                this.fragment.onObteRenMessage((String)obj);
                break;
            case 2:
                this.fragment.onPcsSettingChanged((PcsSettingData)obj);
                break;
            case 3:
                this.fragment.onMaximumImportLimitChanged((NamePlateRating)obj);
                break;
            case 4:
                this.fragment.onSiteConfigListChanged((ArrayList)obj);
                break;
            case 5:
                this.fragment.onQuaviLioUpdated((Boolean)obj);
                break;
            case 6:
                this.fragment.onErrorDialogMessage((String)obj);
                break;
            default:
                this.fragment.onUnexpectedError((String)obj);
                break;
        }
    }

}
