/*
 * Passes radio-group selection changes in the system-details editor to one of three static
 * fragment handlers, along with the group and the id of the newly checked button. Selector 0 picks
 * U, 1 picks u and any other value picks x.
 */
package app.ui.systems;

import android.widget.RadioGroup;

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment;

public final class EditSystemDetailsRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int selector;
    public final EditSystemDetailsFragment fragment;
    public EditSystemDetailsRadioListener(EditSystemDetailsFragment editSystemDetailsFragment, int i) {
        this.selector = i;
        this.fragment = editSystemDetailsFragment;
    }
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (selector) {
            case 0:
                EditSystemDetailsFragment.U(fragment, radioGroup, i);
                break;
            case 1:
                EditSystemDetailsFragment.u(fragment, radioGroup, i);
                break;
            default:
                EditSystemDetailsFragment.x(fragment, radioGroup, i);
        }
    }
}
