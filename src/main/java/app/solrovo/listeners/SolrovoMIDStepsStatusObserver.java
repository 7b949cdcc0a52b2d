/*
 * Passes LiveData values to one of two handlers on the MID steps fragment, picked by the kind
 * fixed at construction: either a String message or a Pair.
 */
package app.solrovo.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoMIDStepsFragment;

import kotlin.Pair;

public final class SolrovoMIDStepsStatusObserver implements Observer {
    // Selects which handler of the fragment receives the value
    public final int kind;
    public final SolrovoMIDStepsFragment fragment;

    public SolrovoMIDStepsStatusObserver(SolrovoMIDStepsFragment solrovoMIDStepsFragment, int kind) {
        this.kind = kind;
        this.fragment = solrovoMIDStepsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                SolrovoMIDStepsFragment.onMessageChanged(this.fragment, (String) obj);
                return;
            // Any kind but 0 takes this branch and casts the value to the raw Pair type, so the
            // element types are not checked here.
            default:
                SolrovoMIDStepsFragment.onPairChanged(this.fragment, (Pair) obj);
                return;
        }
    }
}
