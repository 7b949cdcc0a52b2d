/*
 * Handles dialog button presses for a QuaviLioDetailFragment. It carries a Bundle captured when
 * the listener was built, so the handler receives that state along with the dialog and the pressed
 * button index.
 */
package quavilio;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dalvaza.installer.view.systems.daltenor.quavilio.QuaviLioDetailFragment;

public final class QuaviLioDetailDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final QuaviLioDetailFragment fragment;
    public final Bundle bundle;

    public QuaviLioDetailDialogListener(QuaviLioDetailFragment fragment, Bundle bundle, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.bundle = bundle;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kind 0 goes to the positive handler and any other kind to the negative one. The button
        // index i is passed through unchanged, so handlers can still tell which button fired.
        switch (this.kind) {
            case 0:
                QuaviLioDetailFragment.onDialogPositiveClicked(this.fragment, this.bundle, dialogInterface, i);
                break;
            default:
                QuaviLioDetailFragment.onDialogNegativeClicked(this.fragment, this.bundle, dialogInterface, i);
                break;
        }
    }

}
