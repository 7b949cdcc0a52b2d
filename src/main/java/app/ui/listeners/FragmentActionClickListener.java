/*
 * Routes a click to one of six static handlers spread over several fragment and adapter classes,
 * chosen by kind. Unlike the other listeners it holds no fragment, so each handler receives only
 * the clicked view. Kinds 0 to 4 map to the listed cases in order, and any other value goes to
 * EnvoySummaryFragment.onViewClick.
 */
package app.ui.listeners;

import android.view.View;

import com.dalvaza.installer.view.support.systemrecovery.StartBlackstartFragment;
import com.dalvaza.installer.view.systems.microvalidation.MicroInverterValidationListFragment;
import com.dalvaza.installer.view.systems.ixrolia.IxroLiaFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenConfigurationAdapter;
import com.dalvaza.installer.view.systems.summary.EnvoySummaryFragment;

public final class FragmentActionClickListener implements View.OnClickListener {

    /**
     * The only state; any int is accepted, and values outside 0 to 4 take the default branch.
     */
    public final int kind;

    public FragmentActionClickListener(int kind) {
        this.kind = kind;
    }

    public final void onClick(View view) {
        switch (kind) {
            case 0:
                StartBlackstartFragment.ignoreClick(view);
                break;
            case 1:
                MicroInverterValidationListFragment.onNoOpClick(view);
                break;
            case 2:
                IxroLiaFragment.onViewClick(view);
                break;
            case 3:
                ObteRenConfigurationAdapter.ObteRenConfigurationHolder.onClickNoAction(view);
                break;
            case 4:
                ObteRenConfigurationAdapter.ObteRenConfigurationHolder.onClickIgnored(view);
                break;
            default:
                EnvoySummaryFragment.onViewClick(view);
                break;
        }
    }
}
