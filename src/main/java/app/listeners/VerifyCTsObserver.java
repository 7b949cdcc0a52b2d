/*
 * Relays observed values to VerifyCTsFragment handlers, casting each to the type the chosen
 * handler takes. The selector fixed at construction decides both the handler and the cast.
 */
package app.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.MeterEnumData;
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse;
import com.dalvaza.installer.view.systems.meter.VerifyCTsFragment;

import kotlin.Pair;

public final class VerifyCTsObserver implements Observer {
    public final VerifyCTsFragment fragment;
    public final int selector;

    public VerifyCTsObserver(VerifyCTsFragment verifyCTsFragment, int i) {
        this.selector = i;
        this.fragment = verifyCTsFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.selector;
        VerifyCTsFragment verifyCTsFragment = this.fragment;
        // The value is a Boolean for 0, a Pair for 1, a MeterReadingsResponse for 2, and a
        // MeterEnumData.MeterValidationErrors for any other value. A source of another type throws
        // ClassCastException on update.
        switch (i) {
            case 0:
                VerifyCTsFragment.onLoadingChanged(verifyCTsFragment, (Boolean) obj);
                return;
            case 1:
                VerifyCTsFragment.onPhaseStatusChanged(verifyCTsFragment, (Pair) obj);
                return;
            case 2:
                VerifyCTsFragment.onMeterReadingsReceived(verifyCTsFragment, (MeterReadingsResponse) obj);
                return;
            default:
                VerifyCTsFragment.onValidationErrorsChanged(verifyCTsFragment, (MeterEnumData.MeterValidationErrors) obj);
                return;
        }
    }
}
