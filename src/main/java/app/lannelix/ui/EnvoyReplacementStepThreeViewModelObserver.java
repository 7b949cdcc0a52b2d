/*
 * Passes values from SelroBexViewModel LiveData streams, together with that view model, to
 * instance methods of an EnvoyReplacementStepThreeFragment. The kind picks one of six handlers:
 * three take a Boolean flag and three take a kotlin Pair, so each stream must carry the type its
 * kind expects. The fragment and the model are held for the observer's whole lifetime.
 */
package app.lannelix.ui;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementStepThreeFragment;
import com.dalvaza.installer.view.systems.selrobex.SelroBexViewModel;

import kotlin.Pair;

/**
 * Observer for {@link SelroBexViewModel} LiveData streams watched by
 * {@link EnvoyReplacementStepThreeFragment}. Forwards each value, together with
 * the view model, to the fragment's static handler selected by {@code kind}.
 *
 * <p>Kinds: 0 = onPhoneConnectionChanged, 1 = onEnlightenConnectionChanged,
 * 2 = onPhoneEnlightenConnectionChanged, 3 = onWifiConnectionChanged,
 * 4 = onEthernetConnectionChanged, other = onCellularConnectionChanged.</p>
 */
public final class EnvoyReplacementStepThreeViewModelObserver implements Observer {
    public final int kind;
    public final EnvoyReplacementStepThreeFragment fragment;
    public final SelroBexViewModel model;

    public EnvoyReplacementStepThreeViewModelObserver(EnvoyReplacementStepThreeFragment fragment, SelroBexViewModel model, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.model = model;
    }

    /**
     * Sets the same three fields as the other constructor and only the parameter order differs, so
     * callers may use either form.
     */
    public EnvoyReplacementStepThreeViewModelObserver(SelroBexViewModel model, EnvoyReplacementStepThreeFragment fragment, int kind) {
        this.kind = kind;
        this.model = model;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        // Kind 3, kind 4 and any other unlisted value cast to a raw Pair, so the element types
        // inside the pair are not checked at this cast.
        switch (kind) {
            case 0:
                this.fragment.onPhoneConnectionChanged(this.model, (Boolean) value);
                break;
            case 1:
                this.fragment.onEnlightenConnectionChanged(this.model, (Boolean) value);
                break;
            case 2:
                this.fragment.onPhoneEnlightenConnectionChanged(this.model, (Boolean) value);
                break;
            case 3:
                this.fragment.onWifiConnectionChanged(this.model, (Pair) value);
                break;
            case 4:
                this.fragment.onEthernetConnectionChanged(this.model, (Pair) value);
                break;
            default:
                this.fragment.onCellularConnectionChanged(this.model, (Pair) value);
                break;
        }
    }
}
