/*
 * Passes each click in a ZalriZoTwoFragment, together with the held fragment and the clicked view,
 * to one of two static handlers on ZalriZoTwoFragment chosen by the final id.
 */
package app.zalrizo.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.storage.ZalriZoTwoFragment;

public final class ZalriZoTwoClickListener implements View.OnClickListener {
    public final int id;
    public final ZalriZoTwoFragment fragment;

    public ZalriZoTwoClickListener(ZalriZoTwoFragment zalriZoTwoFragment, int id) {
        this.id = id;
        this.fragment = zalriZoTwoFragment;
    }

    @Override
    public final void onClick(View view) {
        int id = this.id;
        ZalriZoTwoFragment zalriZoTwoFragment = this.fragment;
        // Id 0 selects onFirstViewClicked. Any other value, such as 1 or -1, selects
        // onSecondViewClicked.
        switch (id) {
            case 0:
                ZalriZoTwoFragment.onFirstViewClicked(zalriZoTwoFragment, view);
                return;
            default:
                ZalriZoTwoFragment.onSecondViewClicked(zalriZoTwoFragment, view);
                return;
        }
    }
}
