/*
 * Forwards clicks in a ZalriZoOneFragment to one of two static handlers on that fragment class,
 * picked by the id set at construction. The held fragment and the clicked view are passed as
 * arguments.
 */
package app.zalrizo.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.storage.ZalriZoOneFragment;

public final class ZalriZoOneClickListener implements View.OnClickListener {
    public final int id;
    public final ZalriZoOneFragment fragment;

    public ZalriZoOneClickListener(ZalriZoOneFragment zalriZoOneFragment, int id) {
        this.id = id;
        this.fragment = zalriZoOneFragment;
    }

    @Override
    public final void onClick(View view) {
        int id = this.id;
        ZalriZoOneFragment zalriZoOneFragment = this.fragment;
        // Only id 0 reaches onFirstViewClicked. All other ids go to onSecondViewClicked.
        switch (id) {
            case 0:
                ZalriZoOneFragment.onFirstViewClicked(zalriZoOneFragment, view);
                return;
            default:
                ZalriZoOneFragment.onSecondViewClicked(zalriZoOneFragment, view);
                return;
        }
    }
}
