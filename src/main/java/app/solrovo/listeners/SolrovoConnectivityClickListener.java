/*
 * Dispatches clicks to one of eight static handlers on the connectivity fragment. The fragment
 * builds one listener per clickable view, each with its own kind from 0 to 7, and every click
 * passes the fragment and the clicked view to the matching handler. Nothing is stored besides the
 * two final fields set in the constructor.
 */
package app.solrovo.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoConnectivityFragment;

public final class SolrovoConnectivityClickListener implements View.OnClickListener {
    // Selects which click handler of the fragment is called
    public final int kind;
    /**
     * Held for the listener's life, so the listener keeps this fragment reachable while a view
     * refers to it.
     */
    public final SolrovoConnectivityFragment fragment;

    public SolrovoConnectivityClickListener(SolrovoConnectivityFragment solrovoConnectivityFragment, int kind) {
        this.kind = kind;
        this.fragment = solrovoConnectivityFragment;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        SolrovoConnectivityFragment solrovoConnectivityFragment = this.fragment;
        // Each kind maps to one handler, in order: kind 0 runs the first, kind 5 the sixth.
        switch (kind) {
            case 0:
                SolrovoConnectivityFragment.onFirstButtonClick(solrovoConnectivityFragment, view);
                return;
            case 1:
                SolrovoConnectivityFragment.onSecondButtonClick(solrovoConnectivityFragment, view);
                return;
            case 2:
                SolrovoConnectivityFragment.onThirdButtonClick(solrovoConnectivityFragment, view);
                return;
            case 3:
                SolrovoConnectivityFragment.onFourthButtonClick(solrovoConnectivityFragment, view);
                return;
            case 4:
                SolrovoConnectivityFragment.onFifthButtonClick(solrovoConnectivityFragment, view);
                return;
            case 5:
                SolrovoConnectivityFragment.onSixthButtonClick(solrovoConnectivityFragment, view);
                return;
            case 6:
                SolrovoConnectivityFragment.onSeventhButtonClick(solrovoConnectivityFragment, view);
                return;
            // Kind 7 and every value outside 0 to 6 reach the eighth handler; a kind of 8 does not
            // fail but runs this one too.
            default:
                SolrovoConnectivityFragment.onEighthButtonClick(solrovoConnectivityFragment, view);
                return;
        }
    }
}
