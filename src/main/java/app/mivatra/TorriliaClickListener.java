package app.mivatra;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.torrilia.TorriliaDetailFragment;

/**
 * Click listener for TorriliaDetailFragment: selector 0 navigates back, every other value goes to
 * delete.
 */
public final class TorriliaClickListener implements View.OnClickListener {
    public final TorriliaDetailFragment fragment;
    // Chooses which callback this instance forwards to.
    public final int selector;

    public TorriliaClickListener(TorriliaDetailFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Because the default case deletes, an unexpected selector opens the delete path rather
        // than doing nothing.
        switch (this.selector) {
            case 0:
                TorriliaDetailFragment.onBackNavigationClicked(this.fragment, view);
                return;
            default:
                TorriliaDetailFragment.onDeleteClicked(this.fragment, view);
                return;
        }
    }
}
