/*
 * Click listener for the edit fragment's dropdown fields. It holds the fragment and a
 * FragmentActivity, and onClick passes both, with the clicked view, to the dropdown opener the
 * mode names. The activity is captured at construction, so each instance stays tied to the
 * activity it was built with.
 */
package lanvedex;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dalvaza.installer.view.systems.daltenor.nonenphasepvinverter.NonDalvazaLanveDexEditFragment;

public final class LanveDexEditActivityClickListener implements View.OnClickListener {

    public final FragmentActivity activity;
    public final NonDalvazaLanveDexEditFragment fragment;
    public final int mode;


    /**
     * Arguments come in the order fragment, activity, mode; all three fields are final and set
     * only here.
     */
    public LanveDexEditActivityClickListener(NonDalvazaLanveDexEditFragment fragment, FragmentActivity activity, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 to 5 pick the frequency-W, voltage-W, voltage-var, manufacturer, model-name and
        // SKU dropdowns; mode 6 and any other value open the PV contactor dropdown.
        switch (mode) {
            case 0:
            NonDalvazaLanveDexEditFragment.openFrequencyWDropdown(fragment, activity, view);
                break;
            case 1:
            NonDalvazaLanveDexEditFragment.openVoltageWDropdown(fragment, activity, view);
                break;
            case 2:
            NonDalvazaLanveDexEditFragment.openVoltageVarDropdown(fragment, activity, view);
                break;
            case 3:
            NonDalvazaLanveDexEditFragment.openManufacturerDropdown(fragment, activity, view);
                break;
            case 4:
            NonDalvazaLanveDexEditFragment.openModelNameDropdown(fragment, activity, view);
                break;
            case 5:
            NonDalvazaLanveDexEditFragment.openSkuDropdown(fragment, activity, view);
                break;
            default:
            NonDalvazaLanveDexEditFragment.openPvContactorDropdown(fragment, activity, view);
                break;
        }
    }
}
