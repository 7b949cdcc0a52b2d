/*
 * Gathers the click handling of a service fragment in one listener class. Each instance keeps a
 * selector: 0 to 3 pick f, e, i and d, and any other value picks g. The listener forwards the
 * fragment and the clicked view to the matching static method.
 */
package app.ui.support;

import android.view.View;

import com.dalvaza.installer.view.support.ServiceFragment;

public final class ServiceClickListener implements View.OnClickListener {
    public final int selector;
    public final ServiceFragment fragment;
    public ServiceClickListener(ServiceFragment serviceFragment, int i) {
        this.selector = i;
        this.fragment = serviceFragment;
    }
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                ServiceFragment.f(fragment, view);
                break;
            case 1:
                ServiceFragment.e(fragment, view);
                break;
            case 2:
                ServiceFragment.i(fragment, view);
                break;
            case 3:
                ServiceFragment.d(fragment, view);
                break;
            default:
                ServiceFragment.g(fragment, view);
        }
    }
}
