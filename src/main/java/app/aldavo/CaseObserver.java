/*
 * Dispatches LiveData updates for CaseFragment to one of five static handlers, chosen by the
 * selector stored at construction. Selectors 0 to 3 expect Boolean, String, Error and
 * SearchCaseResponse in turn, and every other value expects RecentCaseResponse, so each instance
 * must observe LiveData of the matching type.
 */
package app.aldavo;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.RecentCaseResponse;
import com.dalvaza.installer.model.data.SearchCaseResponse;
import com.dalvaza.installer.view.support.cases.CaseFragment;

public final class CaseObserver implements Observer {
    public final CaseFragment fragment;
    // Chooses which callback this instance forwards to.
    public final int selector;

    public CaseObserver(CaseFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // The numbering is shared with the code that creates these observers; renumbering a case
        // here alone would send values to the wrong handler or fail the cast.
        switch (this.selector) {
            case 0:
                CaseFragment.showLoadingDialog(this.fragment, (Boolean) obj);
                return;
            case 1:
                CaseFragment.showSnackbarMessage(this.fragment, (String) obj);
                return;
            case 2:
                CaseFragment.handleViewModelError(this.fragment, (com.dalvaza.installer.model.data.Error) obj);
                return;
            case 3:
                CaseFragment.onSearchResponse(this.fragment, (SearchCaseResponse) obj);
                return;
            default:
                CaseFragment.onRecentCasesLoaded(this.fragment, (RecentCaseResponse) obj);
                return;
        }
    }
}
