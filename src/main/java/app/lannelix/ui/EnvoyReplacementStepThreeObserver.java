/*
 * Dispatches values from LiveData streams to handlers of an EnvoyReplacementStepThreeFragment,
 * with one observer instance per stream and the stream identified by a kind fixed at construction.
 * Each value is cast to the type the chosen handler takes, so the kind must be paired with the
 * stream's element type when registering.
 */
package app.lannelix.ui;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.CellularResponse;
import com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementStepThreeFragment;

/**
 * Observer for the LiveData streams of {@link EnvoyReplacementStepThreeFragment}.
 * Forwards each value to the fragment's static handler selected by {@code kind}.
 *
 * <p>Kinds: 0 = onFirmwareVersionChanged, 1 = onErrorChanged,
 * 2 = onMessageChanged, other = onCellularInfoChanged.</p>
 */
public final class EnvoyReplacementStepThreeObserver implements Observer {
    public final int kind;
    public final EnvoyReplacementStepThreeFragment fragment;

    public EnvoyReplacementStepThreeObserver(EnvoyReplacementStepThreeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        // Kinds outside 0 to 2 reach onCellularInfoChanged, and a value of another type fails the
        // CellularResponse cast there.
        switch (kind) {
            case 0:
                EnvoyReplacementStepThreeFragment.onFirmwareVersionChanged(this.fragment, (String) value);
                break;
            case 1:
                EnvoyReplacementStepThreeFragment.onErrorChanged(this.fragment, (com.dalvaza.installer.model.data.Error) value);
                break;
            case 2:
                EnvoyReplacementStepThreeFragment.onMessageChanged(this.fragment, (String) value);
                break;
            default:
                EnvoyReplacementStepThreeFragment.onCellularInfoChanged(this.fragment, (CellularResponse) value);
                break;
        }
    }
}
