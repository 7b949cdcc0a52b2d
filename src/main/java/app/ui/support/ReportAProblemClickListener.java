/*
 * Routes clicks to one of three static handlers of a report-a-problem fragment. The selector fixed
 * at creation picks the handler, which is passed the fragment and the clicked view.
 */
package app.ui.support;

import android.view.View;

import com.dalvaza.installer.view.support.ReportAProblemFragment;

public final class ReportAProblemClickListener implements View.OnClickListener {
    public final int selector;
    public final ReportAProblemFragment fragment;
    public ReportAProblemClickListener(ReportAProblemFragment reportAProblemFragment, int i) {
        this.selector = i;
        this.fragment = reportAProblemFragment;
    }
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                ReportAProblemFragment.f(fragment, view);
                break;
            case 1:
                ReportAProblemFragment.e(fragment, view);
                break;
            // Anything other than 0 or 1 ends here.
            default:
                ReportAProblemFragment.d(fragment, view);
        }
    }
}
