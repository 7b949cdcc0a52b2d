/*
 * Routes a view click to one of six actions on a ReplaceEnsembleDeviceFragment, the action fixed
 * by the selector passed to the constructor.
 */
package app.braledex.listeners;

import android.view.View;

import com.dalvaza.installer.view.support.braledex.ReplaceEnsembleDeviceFragment;

public final class ReplaceEnsembleDeviceClickListener
        implements View.OnClickListener
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final ReplaceEnsembleDeviceFragment fragment;

    // Initialization
    public ReplaceEnsembleDeviceClickListener(ReplaceEnsembleDeviceFragment fragment, int selector) {
        this.$$selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        switch ($$selector) {
        // Selector 0 goes back through the host activity, and the null check skips the call when
        // the fragment has no activity. Values 1 to 4 call the matching fragment handler, and any
        // other value clears the serial.
        case 0: if (fragment.getActivity() != null) fragment.getActivity().onBackPressed(); break;
        case 1: fragment.onDeviceTypeClick(); break;
        case 2: fragment.onOldDeviceClick(); break;
        case 3: fragment.onNewDeviceClick(); break;
        case 4: fragment.onNewDeviceScanClick(); break;
        default: fragment.onClearSerialClick(); break;
        }
    }
}
