/*
 * Routes clicks on the system-details screen to one of three static fragment handlers, passing the
 * fragment and the clicked view.
 */
package app.ui.systems;

import android.view.View;

import com.dalvaza.installer.view.systems.systemdetails.SystemDetailsFragment;

public final class SystemDetailsClickListener implements View.OnClickListener {
    public final int selector;
    public final SystemDetailsFragment fragment;
    public SystemDetailsClickListener(SystemDetailsFragment systemDetailsFragment, int i) {
        this.selector = i;
        this.fragment = systemDetailsFragment;
    }
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                SystemDetailsFragment.a(fragment, view);
                break;
            case 1:
                SystemDetailsFragment.c(fragment, view);
                break;
            // Selector 1 goes to c, and every value other than 0 and 1 goes to b, so the handler
            // letters do not follow selector order.
            default:
                SystemDetailsFragment.b(fragment, view);
        }
    }
}
