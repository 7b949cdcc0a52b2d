/*
 * Relays Observer updates to ExpertModeMeterErrorDialog handlers, casting the untyped value to the
 * type each handler takes. The selector fixed at construction decides both the handler and the
 * cast.
 */
package app.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse;
import com.dalvaza.installer.view.systems.meter.ExpertModeMeterErrorDialog;

import kotlin.Pair;

public final class ExpertModeMeterErrorObserver implements Observer {
    public final ExpertModeMeterErrorDialog dialog;
    public final int selector;

    public ExpertModeMeterErrorObserver(ExpertModeMeterErrorDialog expertModeMeterErrorDialog, int i) {
        this.selector = i;
        this.dialog = expertModeMeterErrorDialog;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.selector;
        ExpertModeMeterErrorDialog expertModeMeterErrorDialog = this.dialog;
        // 0 handles error state (Pair), 1 handles meter readings and any other value handles
        // warning state (Pair).
        switch (i) {
            case 0:
                ExpertModeMeterErrorDialog.onErrorStateChanged(expertModeMeterErrorDialog, (Pair) obj);
                return;
            case 1:
                ExpertModeMeterErrorDialog.onMeterReadingsUpdated(expertModeMeterErrorDialog, (MeterReadingsResponse) obj);
                return;
            default:
                ExpertModeMeterErrorDialog.onWarningStateChanged(expertModeMeterErrorDialog, (Pair) obj);
                return;
        }
    }
}
