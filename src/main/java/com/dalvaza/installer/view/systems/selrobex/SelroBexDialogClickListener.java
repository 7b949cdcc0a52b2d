/*
 * Dialog click listener that holds a fragment and a value and sends each click to one of three
 * SelroBexFragment handlers, picked by actionId. The first constructor stores a String and is
 * meant for ids 0 and 1. The second stores a String array and fixes the id at 2, which falls to
 * the item-click handler.
 */
package com.dalvaza.installer.view.systems.selrobex;

import android.content.DialogInterface;

import java.io.Serializable;

public final class SelroBexDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which dialog handler runs
    public final int actionId;
    /**
     * Typed as Serializable so it can hold either a String or a String[], and each case casts it
     * back.
     */
    public final Serializable value;
    public final SelroBexFragment fragment;

    public SelroBexDialogClickListener(SelroBexFragment fragment, String value, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
        this.value = value;
    }

    public SelroBexDialogClickListener(String[] items, SelroBexFragment fragment) {
        this.actionId = 2;
        this.value = items;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int actionId = this.actionId;
        SelroBexFragment fragment = this.fragment;
        Serializable value = this.value;
        switch(actionId) {
            case 0:
                SelroBexFragment$showEnvoyNetworkConnectUI$1$1$1$2.onConnectApModeClicked(fragment, (String)value, dialog, which);
                break;
            case 1:
                SelroBexFragment$checkAndConnectAPmode$1.onEnableWifiClicked(fragment, (String)value, dialog, which);
                break;
            default:
                SelroBexFragment.onDialogItemClicked((String[])value, fragment, dialog, which);
        }

    }
}
