/*
 * Feeds LiveData values to CaseDetailsFragment, with the construction-time selector fixing both
 * the handler and the expected value type: 0 expects a String message, 1 an Error, and any other
 * value CaseDetails.
 */
package app.aldavo;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.CaseDetails;
import com.dalvaza.installer.view.support.cases.CaseDetailsFragment;

public final class CaseDetailsObserver implements Observer {
    public final CaseDetailsFragment fragment;
    // Chooses which callback this instance forwards to.
    public final int selector;

    public CaseDetailsObserver(CaseDetailsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.selector) {
            case 0:
                CaseDetailsFragment.showDialogMessage(this.fragment, (String) obj);
                return;
            case 1:
                CaseDetailsFragment.onErrorReceived(this.fragment, (com.dalvaza.installer.model.data.Error) obj);
                return;
            // The default also covers unplanned selectors, so such an observer casts every value
            // to CaseDetails and throws ClassCastException on anything else.
            default:
                CaseDetailsFragment.onCaseDetailsLoaded(this.fragment, (CaseDetails) obj);
                return;
        }
    }
}
