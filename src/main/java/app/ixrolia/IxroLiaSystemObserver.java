/*
 * Observes EnSystem values and hands each, with the stored view model, to a static IxroLiaFragment
 * method. No fragment instance is held, so the callbacks receive only the view model and the
 * system.
 */
package app.ixrolia;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.EnSystem;
import com.dalvaza.installer.view.systems.ixrolia.IxroLiaFragment;
import com.dalvaza.installer.view.systems.ixrolia.IxroLiaViewModel;

public final class IxroLiaSystemObserver implements Observer {
    // Selects which fragment callback the observed value is forwarded to
    public final int type;
    public final IxroLiaViewModel viewModel;

    public IxroLiaSystemObserver(IxroLiaViewModel ixroLiaViewModel, int i) {
        this.type = i;
        this.viewModel = ixroLiaViewModel;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.type;
        IxroLiaViewModel ixroLiaViewModel = this.viewModel;
        switch (i) {
            case 0:
                IxroLiaFragment.onSystemLoaded(ixroLiaViewModel, (EnSystem) obj);
                return;
            // Both branches cast to EnSystem; the type only decides between load and update, and
            // any nonzero value means update.
            default:
                IxroLiaFragment.onSystemUpdated(ixroLiaViewModel, (EnSystem) obj);
                return;
        }
    }
}
