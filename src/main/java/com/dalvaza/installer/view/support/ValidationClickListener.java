/*
 * Groups five dialog callbacks: yes, no, reload, PV disconnect and dismissal.
 */
package com.dalvaza.installer.view.support;

public interface ValidationClickListener {
    void onYesClickListener();

    void onNoClickListener();

    void onReloadClickListener();

    void onDisconnectPvClickListener();

    void onDialogDismissedListener();
}
