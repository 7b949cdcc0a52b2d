/*
 * Sends clicks from the serial-number entry screen to the stored fragment's submit handler for
 * kind 0 or its clear-error handler for any other kind, passing along the clicked view.
 */
package app.view.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberFragment;

public final class SerialNumberFragmentClickListener implements View.OnClickListener {
    public final int kind;
    public final SerialNumberFragment fragment;

    /**
     * Both fields are final, so a listener built for submit can never later act as clear-error; a
     * separate instance is needed for each role.
     */
    public SerialNumberFragmentClickListener(SerialNumberFragment serialNumberFragment, int i) {
        this.kind = i;
        this.fragment = serialNumberFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        SerialNumberFragment serialNumberFragment = this.fragment;
        switch (i) {
            case 0:
                SerialNumberFragment.onSubmitClick(serialNumberFragment, view);
                return;
            default:
                SerialNumberFragment.clearErrorOnClick(serialNumberFragment, view);
                return;
        }
    }
}
