/*
 * Dispatches view clicks to one of six static MeterDetailFragment handlers, picked by the selector
 * passed in at construction.
 */
package app.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.MeterDetailFragment;

public final class MeterDetailClickListener implements View.OnClickListener {
    public final MeterDetailFragment fragment;
    /**
     * 0 is the action button, and 1 to 4 are the production, consumption, generator and storage
     * video handlers in that order. Any other value goes to the back handler.
     */
    public final int selector;

    public MeterDetailClickListener(MeterDetailFragment meterDetailFragment, int i) {
        this.selector = i;
        this.fragment = meterDetailFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.selector;
        MeterDetailFragment meterDetailFragment = this.fragment;
        // Only one handler runs per click, because each case returns instead of falling through.
        switch (i) {
            case 0:
                MeterDetailFragment.onActionButtonClick(meterDetailFragment, view);
                return;
            case 1:
                MeterDetailFragment.onProductionVideoClick(meterDetailFragment, view);
                return;
            case 2:
                MeterDetailFragment.onConsumptionVideoClick(meterDetailFragment, view);
                return;
            case 3:
                MeterDetailFragment.onGeneratorVideoClick(meterDetailFragment, view);
                return;
            case 4:
                MeterDetailFragment.onStorageVideoClick(meterDetailFragment, view);
                return;
            default:
                MeterDetailFragment.onBackClick(meterDetailFragment, view);
                return;
        }
    }
}
