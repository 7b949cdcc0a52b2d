/*
 * Receives LiveData values for LiveStatusFragment where the handler also needs the
 * LiveStatusViewModel. Both objects are captured at construction and passed, with each emitted
 * value, to one of four static handlers chosen by kind.
 */
package app.livestatus.callbacks;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment;
import com.dalvaza.installer.view.systems.livestatus.LiveStatusViewModel;

import kotlin.Pair;

public final class LiveStatusObserver implements Observer {
    // selects which callback onChanged() dispatches to
    public final int kind;
    public final LiveStatusFragment fragment;
    public final LiveStatusViewModel viewModel;

    public LiveStatusObserver(LiveStatusFragment liveStatusFragment, LiveStatusViewModel liveStatusViewModel, int i) {
        this.kind = i;
        this.fragment = liveStatusFragment;
        this.viewModel = liveStatusViewModel;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        LiveStatusFragment liveStatusFragment = this.fragment;
        LiveStatusViewModel liveStatusViewModel = this.viewModel;
        // Kind 1 expects a kotlin Pair and every other kind expects a Boolean. Kinds 0 and 2 go to
        // the allow-update and relay-state handlers, and any value besides 0, 1 and 2 goes to
        // onConnectivityChanged. A Pair sent to a Boolean kind throws ClassCastException.
        switch (i) {
            case 0:
                LiveStatusFragment.onAllowUpdateChanged(liveStatusFragment, liveStatusViewModel, (Boolean) obj);
                return;
            case 1:
                LiveStatusFragment.onDeviceSerialPairChanged(liveStatusFragment, liveStatusViewModel, (Pair) obj);
                return;
            case 2:
                LiveStatusFragment.onRelayStateChanged(liveStatusFragment, liveStatusViewModel, (Boolean) obj);
                return;
            default:
                LiveStatusFragment.onConnectivityChanged(liveStatusFragment, liveStatusViewModel, (Boolean) obj);
                return;
        }
    }
}
