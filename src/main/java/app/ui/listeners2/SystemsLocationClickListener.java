/*
 * Click listener for a SystemsLocationSearchFragment that forwards each click, with its view, to
 * one of four static handlers picked by the mode given at construction.
 */
package app.ui.listeners2;

import android.view.View;

import com.dalvaza.installer.view.sitelisting.SystemsLocationSearchFragment;

public final class SystemsLocationClickListener implements View.OnClickListener {

    public final SystemsLocationSearchFragment fragment;
    public final int mode;


    public SystemsLocationClickListener(SystemsLocationSearchFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0, 1 and 2 select the place-item, back and clear-and-show-recent handlers; mode 3
        // and any other value select the address-row handler.
        switch (mode) {
            case 0:
            SystemsLocationSearchFragment.onPlaceItemClick(fragment, view);
                break;
            case 1:
            SystemsLocationSearchFragment.onBackClick(fragment, view);
                break;
            case 2:
            SystemsLocationSearchFragment.clearSearchAndShowRecent(fragment, view);
                break;
            default:
            SystemsLocationSearchFragment.onAddressRowClick(fragment, view);
                break;
        }
    }
}
