/*
 * Observes ten kinds of LiveData value for IxroLiaFragment, using the constructor integer to pick
 * both the static callback and the cast. Four types (2, 3, 4, 7) expect a String, two (5, 6) a raw
 * List, and the rest a Pair, Integer, Boolean or ScreenTypes. Pairing a type with a LiveData of
 * another value class fails only when a value arrives, as a ClassCastException.
 */
package app.ixrolia;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.ixrolia.IxroLiaFragment;
import com.dalvaza.installer.view.systems.validation.ScreenTypes;

import java.util.List;

import kotlin.Pair;

public final class IxroLiaFragmentObserver implements Observer {
    // Selects which fragment callback the observed value is forwarded to
    public final int type;
    public final IxroLiaFragment fragment;

    public IxroLiaFragmentObserver(int i, IxroLiaFragment ixroLiaFragment) {
        this.type = i;
        this.fragment = ixroLiaFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.type;
        IxroLiaFragment ixroLiaFragment = this.fragment;
        switch (i) {
            case 0:
                IxroLiaFragment.onPairChanged(ixroLiaFragment, (Pair) obj);
                return;
            // The Integer cast does not unbox, so a null value reaches onIntegerChanged as null
            // rather than failing here.
            case 1:
                IxroLiaFragment.onIntegerChanged(ixroLiaFragment, (Integer) obj);
                return;
            case 2:
                IxroLiaFragment.onTitleChanged(ixroLiaFragment, (String) obj);
                return;
            case 3:
                IxroLiaFragment.onSubtitleChanged(ixroLiaFragment, (String) obj);
                return;
            case 4:
                IxroLiaFragment.onMessageChanged(ixroLiaFragment, (String) obj);
                return;
            case 5:
                // Raw List cast: element types are not checked until the callback uses them.
                IxroLiaFragment.onItemsChanged(ixroLiaFragment, (List) obj);
                return;
            case 6:
                IxroLiaFragment.onOptionsChanged(ixroLiaFragment, (List) obj);
                return;
            case 7:
                IxroLiaFragment.onTextChanged(ixroLiaFragment, (String) obj);
                return;
            case 8:
                IxroLiaFragment.onVisibilityChanged(ixroLiaFragment, (Boolean) obj);
                return;
            // Types 9 and above, or negative, land here and expect a ScreenTypes value.
            default:
                IxroLiaFragment.onScreenChanged(ixroLiaFragment, (ScreenTypes) obj);
                return;
        }
    }
}
