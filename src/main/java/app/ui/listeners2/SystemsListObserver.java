/*
 * LiveData observer for a SystemsListFragment that accepts values of any type. Based on mode, it
 * casts each emitted value to the type the chosen fragment handler expects before forwarding it.
 */
package app.ui.listeners2;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.sitelisting.SystemsListFragment;

public final class SystemsListObserver implements Observer<Object> {

    public final SystemsListFragment fragment;
    public final int mode;


    public SystemsListObserver(SystemsListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object output) {
        // Each instance must observe data of the type its mode expects: mode 0 a List, 1 a
        // Boolean, 2 a String, 3 and 4 SystemsListData, and anything else ITKSharedEvents. A
        // different type throws ClassCastException, while null passes the cast and reaches the
        // handler.
        switch (mode) {
            case 0:
            SystemsListFragment.onSystemsListChanged( fragment, (java.util.List)output);
                break;
            case 1:
            SystemsListFragment.onLoadingStateChanged( fragment, (java.lang.Boolean)output);
                break;
            case 2:
            SystemsListFragment.onErrorMessageChanged( fragment, (java.lang.String)output);
                break;
            case 3:
            // Modes 3 and 4 take the same type but go to separate handlers, one for load and one
            // for refresh.
            SystemsListFragment.onSystemsListDataLoaded( fragment, (com.dalvaza.installer.model.data.SystemsListData)output);
                break;
            case 4:
            SystemsListFragment.onSystemsListDataRefreshed( fragment, (com.dalvaza.installer.model.data.SystemsListData)output);
                break;
            default:
            SystemsListFragment.onSharedEventReceived( fragment, (com.dalvaza.installer.view.home.ITKSharedEvents)output);
                break;
        }
    }
}
