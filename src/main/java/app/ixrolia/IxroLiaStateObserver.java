/*
 * Observes login and switch state for IxroLiaFragment. Each callback receives both the fragment
 * and an IxroLiaViewModel captured at construction, plus the value cast by the selecting integer.
 * Type 0 expects a LoginResponse, and the rest expect a Boolean.
 */
package app.ixrolia;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.LoginResponse;
import com.dalvaza.installer.view.systems.ixrolia.IxroLiaFragment;
import com.dalvaza.installer.view.systems.ixrolia.IxroLiaViewModel;

public final class IxroLiaStateObserver implements Observer {
    // Selects which fragment callback the observed value is forwarded to
    public final int type;
    public final IxroLiaFragment fragment;
    public final IxroLiaViewModel viewModel;

    public IxroLiaStateObserver(IxroLiaFragment ixroLiaFragment, IxroLiaViewModel ixroLiaViewModel, int i) {
        this.type = i;
        this.fragment = ixroLiaFragment;
        this.viewModel = ixroLiaViewModel;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.type;
        IxroLiaFragment ixroLiaFragment = this.fragment;
        IxroLiaViewModel ixroLiaViewModel = this.viewModel;
        switch (i) {
            case 0:
                IxroLiaFragment.onLoginResponseChanged(ixroLiaFragment, ixroLiaViewModel, (LoginResponse) obj);
                return;
            case 1:
                IxroLiaFragment.onSwitchStateChanged(ixroLiaFragment, ixroLiaViewModel, (Boolean) obj);
                return;
            // Any type other than 0 or 1 also casts to Boolean and reaches onSecondFlagChanged.
            default:
                IxroLiaFragment.onSecondFlagChanged(ixroLiaFragment, ixroLiaViewModel, (Boolean) obj);
                return;
        }
    }
}
