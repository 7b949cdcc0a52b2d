package app.mivatra;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.EnSystem;
import com.dalvaza.installer.view.systems.daltenor.torrilia.TorriliaDetailFragment;

/**
 * Routes TorriliaDetailFragment LiveData updates by selector. Cases 4 and the default both take
 * Boolean values but reach different handlers, so their numbers are not interchangeable.
 */
public final class TorriliaObserver implements Observer {
    public final TorriliaDetailFragment fragment;
    // Chooses which callback this instance forwards to.
    public final int selector;

    public TorriliaObserver(TorriliaDetailFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // The loading callback receives a String value, not a Boolean; the observed LiveData must
        // emit Strings or the cast throws.
        switch (this.selector) {
            case 0:
                TorriliaDetailFragment.onLoadingChanged(this.fragment, (String) obj);
                return;
            case 1:
                TorriliaDetailFragment.showApiError(this.fragment, (String) obj);
                return;
            case 2:
                TorriliaDetailFragment.showSuccessMessage(this.fragment, (String) obj);
                return;
            case 3:
                TorriliaDetailFragment.handleSystemUpdate(this.fragment, (EnSystem) obj);
                return;
            case 4:
                TorriliaDetailFragment.onConnectionStateChanged(this.fragment, (Boolean) obj);
                return;
            default:
                TorriliaDetailFragment.handleEnvoyChangeResult(this.fragment, (Boolean) obj);
                return;
        }
    }
}
