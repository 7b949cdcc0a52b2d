/*
 * Click listener that sends clicks on the details screen to one of three static handlers on the
 * details fragment, chosen by the mode stored at construction.
 */
package lanvedex;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.nonenphasepvinverter.NonDalvazaLanveDexDetailsFragment;

public final class LanveDexDetailsClickListener implements View.OnClickListener {

    public final NonDalvazaLanveDexDetailsFragment fragment;
    public final int mode;


    public LanveDexDetailsClickListener(NonDalvazaLanveDexDetailsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 deletes, mode 1 navigates back, and every other value opens the edit screen, so
        // an unknown mode leads to editing rather than to an error.
        switch (mode) {
            case 0:
            NonDalvazaLanveDexDetailsFragment.onDeleteButtonClick(fragment, view);
                break;
            case 1:
            NonDalvazaLanveDexDetailsFragment.onNavigationBackClick(fragment, view);
                break;
            default:
            NonDalvazaLanveDexDetailsFragment.openEditScreen(fragment, view);
                break;
        }
    }
}
