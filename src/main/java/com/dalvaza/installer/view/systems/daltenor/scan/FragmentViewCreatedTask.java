/*
 * Runnable that passes its stored fragment to one of three tooltip-hiding handlers, chosen by
 * actionId, when it runs.
 */
package com.dalvaza.installer.view.systems.daltenor.scan;

import com.dalvaza.installer.view.base.BaseFragment;

public final class FragmentViewCreatedTask implements Runnable {
    // Selects which fragment's handler runs
    public final int actionId;
    public final BaseFragment fragment;

    public FragmentViewCreatedTask(BaseFragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int actionId = this.actionId;
        BaseFragment fragment = this.fragment;
        switch(actionId) {
            case 0:
                // The cast must match the id: 0 needs an AddDeviceSerialNumbersFragment and 1
                // needs an EnterSerialNumberAndScanFragment. A fragment of the wrong type throws
                // ClassCastException.
                AddDeviceSerialNumbersFragment$onViewCreated$3.hideToolTip((AddDeviceSerialNumbersFragment)fragment);
                break;
            case 1:
                EnterSerialNumberAndScanFragment$onViewCreated$1.hideToolTipAndClearHandler((EnterSerialNumberAndScanFragment)fragment);
                break;
            // Any other id, for example 2 or -1, goes to the SerialNumberScanFragment handler.
            default:
                SerialNumberScanFragment$onViewCreated$1.onTooltipTimeout((SerialNumberScanFragment)fragment);
        }

    }
}
