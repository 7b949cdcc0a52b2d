/*
 * Passes observed value changes to static MeterDetailFragment handlers that navigate back, show a
 * message, update the connection ribbon, track loading or refresh meter readings. The selector
 * given at construction chooses which one.
 */
package app.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.meter.MeterDetailFragment;

import java.util.Map;

public final class MeterDetailObserver implements Observer {
    public final MeterDetailFragment fragment;
    public final int selector;

    public MeterDetailObserver(MeterDetailFragment meterDetailFragment, int i) {
        this.selector = i;
        this.fragment = meterDetailFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.selector;
        MeterDetailFragment meterDetailFragment = this.fragment;
        switch (i) {
            case 0:
                MeterDetailFragment.onSuccessNavigateBack(meterDetailFragment, (Boolean) obj);
                return;
            case 1:
                MeterDetailFragment.showMessageDialog(meterDetailFragment, (String) obj);
                return;
            case 2:
                MeterDetailFragment.updateConnectionRibbon(meterDetailFragment, (Boolean) obj);
                return;
            case 3:
                MeterDetailFragment.onLoadingStateChanged(meterDetailFragment, (String) obj);
                return;
            default:
                MeterDetailFragment.onMeterReadingsChanged(meterDetailFragment, (Map) obj);
                return;
        }
    }
}
