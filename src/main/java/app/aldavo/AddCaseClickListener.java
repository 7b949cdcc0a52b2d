/*
 * Forwards a view click to one of four static handlers on AddCaseFragment, picked by an integer
 * fixed at construction, so one listener class can serve several buttons of the same fragment. The
 * fragment and the clicked view are passed through unchanged.
 */
package app.aldavo;

import android.view.View;

import com.dalvaza.installer.view.support.cases.AddCaseFragment;

public final class AddCaseClickListener implements View.OnClickListener {
    public final AddCaseFragment fragment;
    // Chooses which callback this instance forwards to.
    public final int selector;

    public AddCaseClickListener(AddCaseFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Values 0 to 2 each map to their own handler; any other value, negatives included, falls
        // to retrySubmitCase.
        switch (this.selector) {
            case 0:
                AddCaseFragment.popBackStack(this.fragment, view);
                return;
            case 1:
                AddCaseFragment.onSubmitClicked(this.fragment, view);
                return;
            case 2:
                AddCaseFragment.onNavigationClicked(this.fragment, view);
                return;
            default:
                AddCaseFragment.retrySubmitCase(this.fragment, view);
                return;
        }
    }
}
