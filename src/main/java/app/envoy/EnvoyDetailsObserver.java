/*
 * Acts as a single LiveData Observer class that feeds sixteen different observed values into the
 * matching static callbacks on EnvoyDetailsFragment. The integer given at construction decides
 * both which callback runs and what type the untyped onChanged value is cast to. A caller must
 * therefore pair each type with a LiveData of the matching value type. Otherwise the mismatch
 * surfaces only when a value arrives, as a ClassCastException inside onChanged.
 */
package app.envoy;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.EnvoyInfoFromEnlighten;
import com.dalvaza.installer.model.data.envoy.EnvoyStatus;
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment;
import com.dalvaza.installer.view.systems.zallerio.SvmZalleRioResource;

import java.util.List;

import kotlin.Pair;

public final class EnvoyDetailsObserver implements Observer {
    // Selects which fragment callback the observed value is forwarded to
    public final int type;
    public final EnvoyDetailsFragment fragment;

    public EnvoyDetailsObserver(EnvoyDetailsFragment envoyDetailsFragment, int i) {
        this.type = i;
        this.fragment = envoyDetailsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // A null value passes every cast below and reaches the callback as null. Only a non-null
        // value of the wrong class throws.
        int i = this.type;
        EnvoyDetailsFragment envoyDetailsFragment = this.fragment;
        switch (i) {
            case 0:
                // Written fully qualified because a bare Error would resolve to java.lang.Error
                // from java.lang, not the app's own Error model class.
                EnvoyDetailsFragment.onErrorObserved(envoyDetailsFragment, (com.dalvaza.installer.model.data.Error) obj);
                return;
            case 1:
                // Types 1, 4, 5, 6, 7, 9, 14 and the default branch all expect a Boolean, while 11
                // and 12 expect a String. Swapping two of those types compiles and runs without
                // error but sends the value to the wrong handler.
                EnvoyDetailsFragment.handlePlsFlag(envoyDetailsFragment, (Boolean) obj);
                return;
            case 2:
                // The cast is to a raw List, so element types are not checked here; a list holding
                // the wrong elements fails only where the callback reads them.
                EnvoyDetailsFragment.onGridProfilesObserved(envoyDetailsFragment, (List) obj);
                return;
            case 3:
                EnvoyDetailsFragment.handleZalleRioResource(envoyDetailsFragment, (SvmZalleRioResource) obj);
                return;
            case 4:
                EnvoyDetailsFragment.handleScanFlag(envoyDetailsFragment, (Boolean) obj);
                return;
            case 5:
                EnvoyDetailsFragment.onApiFlagObserved40(envoyDetailsFragment, (Boolean) obj);
                return;
            case 6:
                EnvoyDetailsFragment.onPlcEnabledObserved(envoyDetailsFragment, (Boolean) obj);
                return;
            case 7:
                EnvoyDetailsFragment.onApiFlagObserved14(envoyDetailsFragment, (Boolean) obj);
                return;
            case 8:
                EnvoyDetailsFragment.handleEnvoyStatus(envoyDetailsFragment, (EnvoyStatus) obj);
                return;
            case 9:
                EnvoyDetailsFragment.handleBooleanUpdate(envoyDetailsFragment, (Boolean) obj);
                return;
            case 10:
                EnvoyDetailsFragment.handleEnlightenSiteData(envoyDetailsFragment, (EnvoyInfoFromEnlighten) obj);
                return;
            case 11:
                EnvoyDetailsFragment.onStatusTextObserved(envoyDetailsFragment, (String) obj);
                return;
            case 12:
                EnvoyDetailsFragment.handleStringUpdate(envoyDetailsFragment, (String) obj);
                return;
            case 13:
                // Raw Pair cast: neither component's type is checked at this point.
                EnvoyDetailsFragment.handleStatusPair(envoyDetailsFragment, (Pair) obj);
                return;
            case 14:
                EnvoyDetailsFragment.onApiFlagObserved34(envoyDetailsFragment, (Boolean) obj);
                return;
            // Every type outside 0 to 14 ends here; 15 is the intended value, but 16 or -1 would
            // also cast to Boolean and call onPlcScanStatusChanged.
            default:
                EnvoyDetailsFragment.onPlcScanStatusChanged(envoyDetailsFragment, (Boolean) obj);
                return;
        }
    }
}
