/*
 * Observer for the edit fragment that forwards emitted values to an error, API-error or API-result
 * handler, casting each value to the type that handler takes.
 */
package lanvedex;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.daltenor.nonenphasepvinverter.NonDalvazaLanveDexEditFragment;

public final class LanveDexEditObserver implements Observer<Object> {

    public final NonDalvazaLanveDexEditFragment fragment;
    public final int mode;


    public LanveDexEditObserver(NonDalvazaLanveDexEditFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object output) {
        // Modes 0 and 1 both expect a String but reach different handlers. Any other mode expects
        // a raw kotlin.Pair and throws ClassCastException for any other non-null value.
        switch (mode) {
            case 0:
            NonDalvazaLanveDexEditFragment.showErrorMessage( fragment, (java.lang.String)output);
                break;
            case 1:
            NonDalvazaLanveDexEditFragment.showApiError( fragment, (java.lang.String)output);
                break;
            default:
            NonDalvazaLanveDexEditFragment.onApiResult( fragment, (kotlin.Pair)output);
                break;
        }
    }
}
