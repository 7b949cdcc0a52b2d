/*
 * Routes clicks for many unrelated screens and adapters through one listener class. Each instance
 * holds an untyped target and a kind, and a click casts the target to the class that kind names,
 * then calls that class's static handler with the target and the clicked view. The kind and the
 * target's type must therefore be chosen together where the listener is built; nothing checks them
 * before the cast.
 */
package app.view.listeners2;

import android.view.View;

import com.dalvaza.installer.view.systems.microvalidation.MicroInverterValidationListFragment;
import com.dalvaza.installer.view.systems.provision.EnvoyControlCableInfoFragment;
import com.dalvaza.installer.view.systems.provision.MIDetailsDialogFragment;
import com.dalvaza.installer.view.systems.provision.PdfViewerProvisionFlow;
import com.dalvaza.installer.view.systems.provision.ProvisioningWiringImageFragment;
import com.dalvaza.installer.view.systems.qrelayvalidation.TorriLiaPhaseSelectionFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.SiteConfigurationItemsAdapter;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.BottomLoadControlModeFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenBaseDetailFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenConfigurationAdapter;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.LoadSheddingDetailFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.PvSheddingDetailFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.UnlockObteRenHandler;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.EnchargeOversubscriptionFragment;
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusAdapter;

public final class ViewClickDispatcher implements View.OnClickListener {
    // Selects the target type and the click handler that is called
    public final int kind;
    /**
     * Must be an instance of the class the kind selects; for example, kind 6 needs a
     * site-configuration view holder and kind 12 an Encharge oversubscription fragment.
     */
    public final Object target;

    public ViewClickDispatcher(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        // The target's type is only checked by the cast in the chosen branch, so a fragment built
        // with the kind of a different fragment throws ClassCastException on the first click, not
        // at construction.
        switch (this.kind) {
            case 0:
                MicroInverterValidationListFragment.onButtonClick((MicroInverterValidationListFragment) this.target, view);
                return;
            case 1:
                EnvoyControlCableInfoFragment.onButtonClick((EnvoyControlCableInfoFragment) this.target, view);
                return;
            case 2:
                MIDetailsDialogFragment.onButtonClick((MIDetailsDialogFragment) this.target, view);
                return;
            case 3:
                PdfViewerProvisionFlow.onButtonClick((PdfViewerProvisionFlow) this.target, view);
                return;
            case 4:
                ProvisioningWiringImageFragment.onButtonClick((ProvisioningWiringImageFragment) this.target, view);
                return;
            case 5:
                TorriLiaPhaseSelectionFragment.onButtonClick((TorriLiaPhaseSelectionFragment) this.target, view);
                return;
            case 6:
                // Kinds 6 and 13 point at adapter view holders rather than fragments, so clicks on
                // list rows also pass through here.
                SiteConfigurationItemsAdapter.SiteConfigurationViewHolder.onItemClick((SiteConfigurationItemsAdapter.SiteConfigurationViewHolder) this.target, view);
                return;
            case 7:
                BottomLoadControlModeFragment.onButtonClick((BottomLoadControlModeFragment) this.target, view);
                return;
            case 8:
                ObteRenBaseDetailFragment.onButtonClick((ObteRenBaseDetailFragment) this.target, view);
                return;
            case 9:
                // The target here is cast to UnlockObteRenHandler, not to the holder class
                // whose method is called.
                ObteRenConfigurationAdapter.ObteRenConfigurationHolder.onUnlockClick((UnlockObteRenHandler) this.target, view);
                return;
            case 10:
                LoadSheddingDetailFragment.onButtonClick((LoadSheddingDetailFragment) this.target, view);
                return;
            case 11:
                PvSheddingDetailFragment.onButtonClick((PvSheddingDetailFragment) this.target, view);
                return;
            case 12:
                EnchargeOversubscriptionFragment.onButtonClick((EnchargeOversubscriptionFragment) this.target, view);
                return;
            // Kind 13 and any kind outside 0 to 12 reach this branch, so an unlisted kind such as
            // 20 casts the target to a system-status device holder and throws unless it is one.
            default:
                SystemStatusAdapter.DeviceViewHolder.onItemClick((SystemStatusAdapter.DeviceViewHolder) this.target, view);
                return;
        }
    }
}
