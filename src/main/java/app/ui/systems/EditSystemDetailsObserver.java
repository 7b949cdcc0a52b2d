/*
 * Feeds changed observed values into the system-details editing fragment, using one static handler
 * for each selector from 0 to 6 plus a default. Each branch casts the value to its own type:
 * Boolean for 0, 6 and the default, String for 1 to 3, a List for 4 and an Owner for 5. A source
 * of any other type makes the cast throw.
 */
package app.ui.systems;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.system.Owner;
import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment;

import java.util.List;

public final class EditSystemDetailsObserver implements Observer {
    public final int selector;
    public final EditSystemDetailsFragment fragment;
    public EditSystemDetailsObserver(EditSystemDetailsFragment editSystemDetailsFragment, int i) {
        this.selector = i;
        this.fragment = editSystemDetailsFragment;
    }
    public final void onChanged(Object obj) {
        switch (selector) {
            case 0:
                EditSystemDetailsFragment.o(fragment, (Boolean) obj);
                break;
            case 1:
                EditSystemDetailsFragment.O(fragment, (String) obj);
                break;
            case 2:
                EditSystemDetailsFragment.R(fragment, (String) obj);
                break;
            case 3:
                EditSystemDetailsFragment.L(fragment, (String) obj);
                break;
            case 4:
                // The value is cast to a raw List, so its element type is not checked here.
                EditSystemDetailsFragment.N(fragment, (List) obj);
                break;
            case 5:
                EditSystemDetailsFragment.n(fragment, (Owner) obj);
                break;
            case 6:
                EditSystemDetailsFragment.l(fragment, (Boolean) obj);
                break;
            // Also catches selectors above 6, such as 7.
            default:
                EditSystemDetailsFragment.m(fragment, (Boolean) obj);
        }
    }
}
