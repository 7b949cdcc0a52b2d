/*
 * Dispatches the many clicks on EnsembleLiveDetailsFragment to ten static handlers through a
 * single listener class. Each instance is bound at construction to the fragment and to a kind that
 * selects one action, such as retry, permission request, back navigation, rescan or one of the
 * per-device error views.
 */
package view.systems.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.EnsembleLiveDetailsFragment;

public final class EnsembleLiveClickListener implements View.OnClickListener {
    public final int kind;
    public final EnsembleLiveDetailsFragment fragment;

    public EnsembleLiveClickListener(EnsembleLiveDetailsFragment ensembleLiveDetailsFragment, int i) {
        this.kind = i;
        this.fragment = ensembleLiveDetailsFragment;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 8 map to one handler each. The three retry actions, for unreachable device,
        // layout and no device, are separate kinds with separate handlers.
        switch (this.kind) {
            case 0:
                EnsembleLiveDetailsFragment.onDeviceUnreachableRetryClick(this.fragment, view);
                break;
            case 1:
                EnsembleLiveDetailsFragment.onPermissionRequestClick(this.fragment, view);
                break;
            case 2:
                EnsembleLiveDetailsFragment.onBackNavigationClick(this.fragment, view);
                break;
            case 3:
                EnsembleLiveDetailsFragment.onBluetoothRefreshClick(this.fragment, view);
                break;
            case 4:
                EnsembleLiveDetailsFragment.onRescanClick(this.fragment, view);
                break;
            case 5:
                EnsembleLiveDetailsFragment.onLayoutRetryClick(this.fragment, view);
                break;
            case 6:
                EnsembleLiveDetailsFragment.onNoDeviceRetryClick(this.fragment, view);
                break;
            case 7:
                EnsembleLiveDetailsFragment.onSolrovoErrorClick(this.fragment, view);
                break;
            case 8:
                EnsembleLiveDetailsFragment.onEnchargeErrorClick(this.fragment, view);
                break;
            // Kind 9, and any value outside 0 to 8, opens the PCU error handler.
            default:
                EnsembleLiveDetailsFragment.onPcuErrorClick(this.fragment, view);
                break;
        }
    }
}
