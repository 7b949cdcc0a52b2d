/*
 * Routes values from many LiveData sources on the detail screen to the matching handler of its
 * fragment. The fragment makes one observer per source with a kind from 0 to 16, and each change
 * casts the value to the type that source emits, such as an ApiState, a DERDetails, a Loading, an
 * error or a Pair, before the handler is called. Three kinds share the DERDetails type but reach
 * different handlers, and two share Boolean, so the kind, not the value's type, decides the route.
 * Handlers run on whatever thread LiveData delivers on, normally the main thread.
 */
package app.solrovo.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.ClientDevice;
import com.dalvaza.installer.core.data.envoy.DERDetails;
import com.dalvaza.installer.core.data.envoy.ZbState;
import com.dalvaza.installer.model.ESUBInfo;
import com.dalvaza.installer.model.data.EnsembleDevice;
import com.dalvaza.installer.model.data.EnsembleStatusResponse;
import com.dalvaza.installer.model.data.Loading;
import com.dalvaza.installer.model.data.envoy.EnsembleInventory;
import com.dalvaza.installer.utils.ApiState;
import com.dalvaza.installer.view.systems.EnsembleRepo;
import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment;

import kotlin.Pair;

public final class SolrovoDetailObserver implements Observer {
    // Selects which handler of the fragment receives the value
    public final int kind;
    /**
     * The fragment whose handlers receive every change this observer sees.
     */
    public final SolrovoDetailFragment fragment;

    public SolrovoDetailObserver(SolrovoDetailFragment solrovoDetailFragment, int kind) {
        this.kind = kind;
        this.fragment = solrovoDetailFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int kind = this.kind;
        SolrovoDetailFragment solrovoDetailFragment = this.fragment;
        // Casting depends only on the kind: if a source emits a type other than the one its kind
        // expects, the cast throws ClassCastException, while null passes every cast and reaches
        // the handler as null.
        switch (kind) {
            case 0:
                SolrovoDetailFragment.onApiStateChanged(solrovoDetailFragment, (ApiState) obj);
                return;
            case 1:
                SolrovoDetailFragment.onFirstDerDetailsChanged(solrovoDetailFragment, (DERDetails) obj);
                return;
            case 2:
                SolrovoDetailFragment.onSecondDerDetailsChanged(solrovoDetailFragment, (DERDetails) obj);
                return;
            case 3:
                SolrovoDetailFragment.onMessageChanged(solrovoDetailFragment, (String) obj);
                return;
            case 4:
                SolrovoDetailFragment.onEnsembleDeviceStatusChanged(solrovoDetailFragment, (EnsembleRepo.EnsembleDeviceStatus) obj);
                return;
            case 5:
                SolrovoDetailFragment.onThirdDerDetailsChanged(solrovoDetailFragment, (DERDetails) obj);
                return;
            case 6:
                SolrovoDetailFragment.onEsubInfoChanged(solrovoDetailFragment, (ESUBInfo) obj);
                return;
            case 7:
                SolrovoDetailFragment.onEnsembleStatusChanged(solrovoDetailFragment, (EnsembleStatusResponse) obj);
                return;
            case 8:
                SolrovoDetailFragment.onLoadingChanged(solrovoDetailFragment, (Loading) obj);
                return;
            case 9:
                // Written with its full package name, because a bare Error would name
                // java.lang.Error.
                SolrovoDetailFragment.onErrorChanged(solrovoDetailFragment, (com.dalvaza.installer.model.data.Error) obj);
                return;
            case 10:
                // Kinds 10 and 11 both take Booleans but reach separate handlers, so swapping them
                // would feed each handler the other source's value.
                SolrovoDetailFragment.onFirstStateChanged(solrovoDetailFragment, (Boolean) obj);
                return;
            case 11:
                SolrovoDetailFragment.onSecondStateChanged(solrovoDetailFragment, (Boolean) obj);
                return;
            case 12:
                SolrovoDetailFragment.onInventoryDeviceChanged(solrovoDetailFragment, (EnsembleInventory.Device) obj);
                return;
            case 13:
                SolrovoDetailFragment.onEnsembleDeviceChanged(solrovoDetailFragment, (EnsembleDevice) obj);
                return;
            case 14:
                SolrovoDetailFragment.onZbStateChanged(solrovoDetailFragment, (ZbState) obj);
                return;
            case 15:
                SolrovoDetailFragment.onClientDeviceChanged(solrovoDetailFragment, (ClientDevice) obj);
                return;
            // Kind 16 and any unlisted kind land here. The value is cast to the raw Pair type, so
            // the types of its two elements are not checked until the handler uses them.
            default:
                SolrovoDetailFragment.onPairChanged(solrovoDetailFragment, (Pair) obj);
                return;
        }
    }
}
