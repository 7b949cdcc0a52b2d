/*
 * Routes a click to CaseFragment: selector 0 goes to onCreateCaseClicked and every other value to
 * onBackClicked, each receiving the fragment and the clicked view.
 */
package app.aldavo;

import android.view.View;

import com.dalvaza.installer.view.support.cases.CaseFragment;

public final class CaseClickListener implements View.OnClickListener {
    public final CaseFragment fragment;
    // Chooses which callback this instance forwards to.
    public final int selector;

    public CaseClickListener(CaseFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                CaseFragment.onCreateCaseClicked(this.fragment, view);
                return;
            // Because this branch is the catch-all, an unexpected selector triggers the back
            // handler instead of failing.
            default:
                CaseFragment.onBackClicked(this.fragment, view);
                return;
        }
    }
}
