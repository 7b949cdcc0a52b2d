/*
 * Click listener that serves eight controls of the edit fragment, from scanning and photos to save
 * and back navigation. The mode given at construction decides which static handler receives the
 * fragment and the clicked view.
 */
package lanvedex;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.nonenphasepvinverter.NonDalvazaLanveDexEditFragment;

public final class LanveDexEditClickListener implements View.OnClickListener {

    public final NonDalvazaLanveDexEditFragment fragment;
    public final int mode;


    public LanveDexEditClickListener(NonDalvazaLanveDexEditFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 and 3 start two different serial-number scans, a barcode scan and a plain scan;
        // mode 4 asks for image permission, while mode 5 takes a photo.
        switch (mode) {
            case 0:
            NonDalvazaLanveDexEditFragment.startSerialNumberBarcodeScan(fragment, view);
                break;
            case 1:
            NonDalvazaLanveDexEditFragment.onSaveClick(fragment, view);
                break;
            case 2:
            NonDalvazaLanveDexEditFragment.onRemoveImageClick(fragment, view);
                break;
            case 3:
            NonDalvazaLanveDexEditFragment.startSerialNumberScan(fragment, view);
                break;
            case 4:
            NonDalvazaLanveDexEditFragment.requestAttachImagePermission(fragment, view);
                break;
            case 5:
            NonDalvazaLanveDexEditFragment.onTakePhotoClick(fragment, view);
                break;
            case 6:
            NonDalvazaLanveDexEditFragment.onZalleRioClick(fragment, view);
                break;
            // Mode 7 and any value outside 0 to 6 navigate back.
            default:
            NonDalvazaLanveDexEditFragment.onNavigationBackClick(fragment, view);
                break;
        }
    }
}
