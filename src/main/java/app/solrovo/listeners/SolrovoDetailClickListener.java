/*
 * Dispatches clicks on the detail screen to one of five static handlers on its fragment. The kind
 * given at construction picks the handler, and the fragment and the clicked view are passed
 * straight through, so one listener class serves all five buttons.
 */
package app.solrovo.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment;

public final class SolrovoDetailClickListener implements View.OnClickListener {
    // Selects which click handler of the fragment is called
    public final int kind;
    public final SolrovoDetailFragment fragment;

    public SolrovoDetailClickListener(SolrovoDetailFragment solrovoDetailFragment, int kind) {
        this.kind = kind;
        this.fragment = solrovoDetailFragment;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        SolrovoDetailFragment solrovoDetailFragment = this.fragment;
        // Kind 0 maps to the first handler, kind 1 to the second, and so on up to kind 3.
        switch (kind) {
            case 0:
                SolrovoDetailFragment.onFirstButtonClick(solrovoDetailFragment, view);
                return;
            case 1:
                SolrovoDetailFragment.onSecondButtonClick(solrovoDetailFragment, view);
                return;
            case 2:
                SolrovoDetailFragment.onThirdButtonClick(solrovoDetailFragment, view);
                return;
            case 3:
                SolrovoDetailFragment.onFourthButtonClick(solrovoDetailFragment, view);
                return;
            // Kind 4, as well as any kind below 0 or above 4, runs the fifth handler, so a
            // mistyped kind calls it silently.
            default:
                SolrovoDetailFragment.onFifthButtonClick(solrovoDetailFragment, view);
                return;
        }
    }
}
