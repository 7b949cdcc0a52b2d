/*
 * Receives LiveData updates for AddCaseFragment and hands each value to one static handler chosen
 * by the selector given at construction. Each selector implies a value type, so an instance must
 * observe LiveData emitting that type: 0 Boolean, 1 String, 2 Error, 3 SystemsListData, any other
 * value CaseCreationResponse.
 */
package app.aldavo;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.CaseCreationResponse;
import com.dalvaza.installer.model.data.SystemsListData;
import com.dalvaza.installer.view.support.cases.AddCaseFragment;

public final class AddCaseObserver implements Observer {
    public final AddCaseFragment fragment;
    // Chooses which callback this instance forwards to.
    public final int selector;

    public AddCaseObserver(AddCaseFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // A value of the wrong type for the selector fails its cast with a ClassCastException,
        // while a null value passes the cast and reaches the handler as null.
        switch (this.selector) {
            case 0:
                AddCaseFragment.onLoadingChanged(this.fragment, (Boolean) obj);
                return;
            case 1:
                AddCaseFragment.showFeedbackSnackbar(this.fragment, (String) obj);
                return;
            case 2:
                AddCaseFragment.onErrorReceived(this.fragment, (com.dalvaza.installer.model.data.Error) obj);
                return;
            case 3:
                AddCaseFragment.onSearchResultReceived(this.fragment, (SystemsListData) obj);
                return;
            default:
                AddCaseFragment.onCaseCreated(this.fragment, (CaseCreationResponse) obj);
                return;
        }
    }
}
