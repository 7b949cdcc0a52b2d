/*
 * Forwards checked-state changes of compound buttons in the system-details editor to one of four
 * static fragment handlers. The button and its new checked value are passed on unchanged. The
 * selector, fixed at construction, picks the handler: 0, 1 and 2 map to D, M and z, and anything
 * else maps to i.
 */
package app.ui.systems;

import android.widget.CompoundButton;

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment;

public final class EditSystemDetailsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int selector;
    public final EditSystemDetailsFragment fragment;
    public EditSystemDetailsCheckedListener(EditSystemDetailsFragment editSystemDetailsFragment, int i) {
        this.selector = i;
        this.fragment = editSystemDetailsFragment;
    }
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (selector) {
            case 0:
                EditSystemDetailsFragment.D(fragment, compoundButton, z);
                break;
            case 1:
                EditSystemDetailsFragment.M(fragment, compoundButton, z);
                break;
            case 2:
                EditSystemDetailsFragment.z(fragment, compoundButton, z);
                break;
            default:
                EditSystemDetailsFragment.i(fragment, compoundButton, z);
        }
    }
}
