/*
 * One click-listener class serves eleven controls of a SystemsListFragment. Each instance stores
 * the fragment and a mode, and onClick forwards the fragment and the clicked view to the static
 * handler that mode names. Building one instance per control, each with its own mode, lets this
 * class take the place of eleven separate listeners.
 */
package app.ui.listeners2;

import android.view.View;

import com.dalvaza.installer.view.sitelisting.SystemsListFragment;

public final class SystemsListClickListener implements View.OnClickListener {

    public final SystemsListFragment fragment;
    public final int mode;


    public SystemsListClickListener(SystemsListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 to 9 map one-to-one to handlers. Mode 10 and any out-of-range value fall through
        // to the notification handler, so a mistyped mode still runs that handler rather than
        // failing.
        switch (mode) {
            case 0:
            SystemsListFragment.onSearchClick(fragment, view);
                break;
            case 1:
            SystemsListFragment.onFilterClick(fragment, view);
                break;
            case 2:
            SystemsListFragment.onSortClick(fragment, view);
                break;
            case 3:
            SystemsListFragment.onMapToggleClick(fragment, view);
                break;
            case 4:
            SystemsListFragment.onAddSystemClick(fragment, view);
                break;
            case 5:
            // Clearing the search and cancelling it are separate modes, 5 and 6, with separate
            // handlers.
            SystemsListFragment.onClearSearchClick(fragment, view);
                break;
            case 6:
            SystemsListFragment.onCancelSearchClick(fragment, view);
                break;
            case 7:
            SystemsListFragment.onLocationClick(fragment, view);
                break;
            case 8:
            SystemsListFragment.onRetryClick(fragment, view);
                break;
            case 9:
            SystemsListFragment.onScanClick(fragment, view);
                break;
            default:
            SystemsListFragment.onNotificationClick(fragment, view);
                break;
        }
    }
}
