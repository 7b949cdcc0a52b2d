/*
 * Observer for the details fragment that casts each emitted value according to mode and forwards
 * it to a connection-status, message-dialog or success-dialog handler.
 */
package lanvedex;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.daltenor.nonenphasepvinverter.NonDalvazaLanveDexDetailsFragment;

public final class LanveDexDetailsObserver implements Observer<Object> {

    public final NonDalvazaLanveDexDetailsFragment fragment;
    public final int mode;


    public LanveDexDetailsObserver(NonDalvazaLanveDexDetailsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object output) {
        // Mode 0 expects a Boolean, mode 1 a String, and any other mode a kotlin.Pair. The Pair is
        // raw, so its component types are left to the handler to check, and a null value passes
        // any of these casts.
        switch (mode) {
            case 0:
            NonDalvazaLanveDexDetailsFragment.onConnectionStatusChanged( fragment, (java.lang.Boolean)output);
                break;
            case 1:
            NonDalvazaLanveDexDetailsFragment.showMessageDialog( fragment, (java.lang.String)output);
                break;
            default:
            NonDalvazaLanveDexDetailsFragment.showSuccessDialog( fragment, (kotlin.Pair)output);
                break;
        }
    }
}
