/*
 * Feeds values from observed data into one of six static EnvoySummaryFragment handlers, picked by
 * a selector, casting each value to the type that handler takes: a name, a system error, a
 * commissioned flag, rep details, network status or an error list.
 */
package app.summary.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.summary.EnvoySummaryFragment;

import java.util.List;

public final class EnvoySummaryObserver implements Observer {
    /**
     * Selects which observer callback of the fragment is called (0-4, anything else uses the last one).
     */
    public final int selector;
    public final EnvoySummaryFragment fragment;

    public EnvoySummaryObserver(EnvoySummaryFragment envoySummaryFragment, int i) {
        this.selector = i;
        this.fragment = envoySummaryFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.selector;
        EnvoySummaryFragment envoySummaryFragment = this.fragment;
        // Cases 0, 3 and 4 all cast to String, so the compiler cannot catch a mix-up among them;
        // only the selector decides which handler gets the text.
        switch (i) {
            case 0:
                EnvoySummaryFragment.onEnvoyNameChanged(envoySummaryFragment, (String) obj);
                return;
            case 1:
                // Written with its full name because a plain Error would resolve to
                // java.lang.Error.
                EnvoySummaryFragment.onSystemErrorChanged(envoySummaryFragment, (com.dalvaza.installer.model.data.Error) obj);
                return;
            case 2:
                EnvoySummaryFragment.onCommissionedChanged(envoySummaryFragment, (Boolean) obj);
                return;
            case 3:
                EnvoySummaryFragment.onActiveRepDetailsChanged(envoySummaryFragment, (String) obj);
                return;
            case 4:
                EnvoySummaryFragment.onNetworkStatusChanged(envoySummaryFragment, (String) obj);
                return;
            default:
                // Selector 5 and any value outside 0 to 4 land here, with the value cast to a raw
                // List.
                EnvoySummaryFragment.onSystemErrorListChanged(envoySummaryFragment, (List) obj);
                return;
        }
    }
}
