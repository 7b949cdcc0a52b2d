/*
 * Observer of String values that hands both the fragment and its SystemsListViewModel to one of
 * two fragment handlers selected by mode.
 */
package app.ui.listeners2;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.sitelisting.SystemsListFragment;
import com.dalvaza.installer.view.sitelisting.SystemsListViewModel;

public final class SystemsListStringObserver implements Observer<Object> {

    public final SystemsListViewModel viewModel;
    public final SystemsListFragment fragment;
    public final int mode;


    public SystemsListStringObserver(SystemsListFragment fragment, SystemsListViewModel viewModel, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    @Override
    public final void onChanged(Object output) {
        // Mode 0 treats the value as a search query and any other mode treats it as a filter
        // value; a non-String value fails the cast, while null is passed through.
        switch (mode) {
            case 0:
            SystemsListFragment.onSearchQueryChanged( fragment,  viewModel, (java.lang.String)output);
                break;
            default:
            SystemsListFragment.onFilterValueChanged( fragment,  viewModel, (java.lang.String)output);
                break;
        }
    }
}
