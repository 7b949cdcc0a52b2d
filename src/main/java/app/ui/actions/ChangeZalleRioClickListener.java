/*
 * Routes a click to a static handler on ChangeZalleRioFragment, passing the stored fragment and
 * the clicked view. Kind 0 selects onScrollToTopClick, 1 selects onBackButtonClick and any other
 * value selects onInfoButtonClick.
 */
package app.ui.actions;

import android.view.View;

import com.dalvaza.installer.view.systems.zallerio.ChangeZalleRioFragment;

/**
 * One listener class covers three ChangeZalleRioFragment controls, chosen by the kind given at
 * construction.
 */
public final class ChangeZalleRioClickListener implements View.OnClickListener {

    public final int kind;
    public final ChangeZalleRioFragment fragment;

    public ChangeZalleRioClickListener(ChangeZalleRioFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ChangeZalleRioFragment.onScrollToTopClick(fragment, view);
                break;
            case 1:
                ChangeZalleRioFragment.onBackButtonClick(fragment, view);
                break;
            // As the default, this branch also catches an unexpected kind, which still triggers
            // the info handler rather than doing nothing.
            default:
                ChangeZalleRioFragment.onInfoButtonClick(fragment, view);
                break;
        }
    }
}
