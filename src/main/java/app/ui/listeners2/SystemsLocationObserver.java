/*
 * Observer that passes emitted lists to a SystemsLocationSearchFragment and chooses by mode
 * whether they are handled as search results or as recent places.
 */
package app.ui.listeners2;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.sitelisting.SystemsLocationSearchFragment;

public final class SystemsLocationObserver implements Observer<Object> {

    public final SystemsLocationSearchFragment fragment;
    public final int mode;


    public SystemsLocationObserver(SystemsLocationSearchFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object output) {
        // The cast is to a raw List, so element types are not checked here; mode 0 means places
        // and any other mode means recent places.
        switch (mode) {
            case 0:
            SystemsLocationSearchFragment.onPlacesLoaded( fragment, (java.util.List)output);
                break;
            default:
            SystemsLocationSearchFragment.onRecentPlacesLoaded( fragment, (java.util.List)output);
                break;
        }
    }
}
