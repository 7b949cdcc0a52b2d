/*
 * Observes values for a ZalriZoConfigActivity while also carrying a ZalriZoConfigViewModel, so
 * each update reaches a static handler on the activity together with both objects. The id fixed at
 * construction picks both the handler and the type of the cast.
 */
package app.zalrizo.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.meter.storage.ZalriZoConfigActivity;
import com.dalvaza.installer.view.systems.meter.storage.ZalriZoConfigViewModel;

public final class ZalriZoActivityModelObserver implements Observer {
    public final int id;
    public final ZalriZoConfigActivity activity;
    public final ZalriZoConfigViewModel model;

    public ZalriZoActivityModelObserver(ZalriZoConfigActivity zalriZoConfigActivity, ZalriZoConfigViewModel zalriZoConfigViewModel, int id) {
        this.id = id;
        this.activity = zalriZoConfigActivity;
        this.model = zalriZoConfigViewModel;
    }

    @Override
    public final void onChanged(Object obj) {
        int id = this.id;
        ZalriZoConfigActivity zalriZoConfigActivity = this.activity;
        ZalriZoConfigViewModel zalriZoConfigViewModel = this.model;
        // Id 0 expects Boolean updates, and any other id expects Integer. A value of the wrong
        // type throws ClassCastException when it arrives.
        switch (id) {
            case 0:
                ZalriZoConfigActivity.onModelFlagChanged(zalriZoConfigActivity, zalriZoConfigViewModel, (Boolean) obj);
                return;
            default:
                ZalriZoConfigActivity.onModelValueChanged(zalriZoConfigActivity, zalriZoConfigViewModel, (Integer) obj);
                return;
        }
    }
}
