/*
 * Sends clicks on the MID steps screen to one of six static handlers on its fragment. Each
 * listener is built with the fragment and a kind, and every click passes both the fragment and the
 * clicked view to the handler that kind picks.
 */
package app.solrovo.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoMIDStepsFragment;

public final class SolrovoMIDStepsClickListener implements View.OnClickListener {
    // Selects which click handler of the fragment is called
    public final int kind;
    public final SolrovoMIDStepsFragment fragment;

    public SolrovoMIDStepsClickListener(SolrovoMIDStepsFragment solrovoMIDStepsFragment, int kind) {
        this.kind = kind;
        this.fragment = solrovoMIDStepsFragment;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        SolrovoMIDStepsFragment solrovoMIDStepsFragment = this.fragment;
        // Kinds 0 to 4 each map to one handler in order; for example, kind 2 runs the third.
        switch (kind) {
            case 0:
                SolrovoMIDStepsFragment.onFirstButtonClick(solrovoMIDStepsFragment, view);
                return;
            case 1:
                SolrovoMIDStepsFragment.onSecondButtonClick(solrovoMIDStepsFragment, view);
                return;
            case 2:
                SolrovoMIDStepsFragment.onThirdButtonClick(solrovoMIDStepsFragment, view);
                return;
            case 3:
                SolrovoMIDStepsFragment.onFourthButtonClick(solrovoMIDStepsFragment, view);
                return;
            case 4:
                SolrovoMIDStepsFragment.onFifthButtonClick(solrovoMIDStepsFragment, view);
                return;
            // Kind 5 and any other value, such as -1 or 6, run the sixth handler, so this branch
            // also takes any kind set wrongly.
            default:
                SolrovoMIDStepsFragment.onSixthButtonClick(solrovoMIDStepsFragment, view);
                return;
        }
    }
}
