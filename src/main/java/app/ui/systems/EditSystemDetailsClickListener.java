/*
 * Serves clicks for the system-details editing fragment from one listener class. The selector
 * stored at construction picks one of twenty-seven static fragment handlers, and each handler is
 * given the fragment and the clicked view. An instance holds only the selector and the fragment,
 * so it keeps no state between clicks.
 */
package app.ui.systems;

import android.view.View;

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment;

public final class EditSystemDetailsClickListener implements View.OnClickListener {
    public final int selector;
    public final EditSystemDetailsFragment fragment;
    public EditSystemDetailsClickListener(EditSystemDetailsFragment editSystemDetailsFragment, int i) {
        this.selector = i;
        this.fragment = editSystemDetailsFragment;
    }
    public final void onClick(View view) {
        // Cases run from 0 to 25 with no gaps, so 26 selectors have their own handler and every
        // other value falls to c0 at the end.
        switch (selector) {
            case 0:
                EditSystemDetailsFragment.s(fragment, view);
                break;
            case 1:
                EditSystemDetailsFragment.f(fragment, view);
                break;
            case 2:
                EditSystemDetailsFragment.y(fragment, view);
                break;
            case 3:
                EditSystemDetailsFragment.F(fragment, view);
                break;
            case 4:
                EditSystemDetailsFragment.t(fragment, view);
                break;
            case 5:
                EditSystemDetailsFragment.P(fragment, view);
                break;
            case 6:
                EditSystemDetailsFragment.r(fragment, view);
                break;
            case 7:
                EditSystemDetailsFragment.H(fragment, view);
                break;
            case 8:
                EditSystemDetailsFragment.Z(fragment, view);
                break;
            case 9:
                EditSystemDetailsFragment.h(fragment, view);
                break;
            // To add a handler, give it the next free number, 26, so no existing selector changes
            // meaning. Renumbering would send clicks from listeners already built to different
            // handlers.
            case 10:
                EditSystemDetailsFragment.j(fragment, view);
                break;
            case 11:
                EditSystemDetailsFragment.E(fragment, view);
                break;
            case 12:
                EditSystemDetailsFragment.I(fragment, view);
                break;
            case 13:
                EditSystemDetailsFragment.T(fragment, view);
                break;
            case 14:
                EditSystemDetailsFragment.J(fragment, view);
                break;
            case 15:
                EditSystemDetailsFragment.q(fragment, view);
                break;
            case 16:
                EditSystemDetailsFragment.C(fragment, view);
                break;
            case 17:
                EditSystemDetailsFragment.b0(fragment, view);
                break;
            case 18:
                EditSystemDetailsFragment.W(fragment, view);
                break;
            case 19:
                EditSystemDetailsFragment.e(fragment, view);
                break;
            case 20:
                EditSystemDetailsFragment.V(fragment, view);
                break;
            case 21:
                EditSystemDetailsFragment.X(fragment, view);
                break;
            case 22:
                EditSystemDetailsFragment.d(fragment, view);
                break;
            case 23:
                EditSystemDetailsFragment.Y(fragment, view);
                break;
            case 24:
                EditSystemDetailsFragment.w(fragment, view);
                break;
            case 25:
                EditSystemDetailsFragment.B(fragment, view);
                break;
            // Reached by 26 and above, or by any negative selector, for example 30 or -1.
            default:
                EditSystemDetailsFragment.c0(fragment, view);
        }
    }
}
