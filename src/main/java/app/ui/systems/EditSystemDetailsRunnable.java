/*
 * Wraps one of three static system-details fragment methods as a Runnable so it can be posted or
 * run later. The selector picks Q for 0, G for 1 and p for any other value, and the fragment is
 * the only argument.
 */
package app.ui.systems;

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment;

public final class EditSystemDetailsRunnable implements Runnable {
    public final int selector;
    public final EditSystemDetailsFragment fragment;
    public EditSystemDetailsRunnable(EditSystemDetailsFragment editSystemDetailsFragment, int i) {
        this.selector = i;
        this.fragment = editSystemDetailsFragment;
    }
    public final void run() {
        switch (selector) {
            case 0:
                EditSystemDetailsFragment.Q(fragment);
                break;
            case 1:
                EditSystemDetailsFragment.G(fragment);
                break;
            default:
                EditSystemDetailsFragment.p(fragment);
        }
    }
}
