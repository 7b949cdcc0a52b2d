/*
 * Observes two LiveData streams for EnchargeOversubscriptionFragment. In mode 0 the value is a
 * Boolean for the oversubscription enabled state; in any other mode it is a kotlin Pair with the
 * breaker size validation result. Each value is cast and passed to a static fragment handler.
 */
package app.listeners2;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.siteconfiguration.pcs.EnchargeOversubscriptionFragment;

import kotlin.Pair;

public final class EnchargeOversubscriptionObserver implements Observer {
    public final EnchargeOversubscriptionFragment fragment;
    public final int mode;

    public EnchargeOversubscriptionObserver(EnchargeOversubscriptionFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object it) {
        switch (mode) {
            case 0:
                EnchargeOversubscriptionFragment.onOversubscriptionEnabledChanged(fragment, (Boolean) it);
                break;
            default:
                // The Pair is raw, so its element types are not checked here, and the handler must
                // read them as the types it expects.
                EnchargeOversubscriptionFragment.onBreakerSizeValidationResult(fragment, (Pair) it);
                break;
        }
    }
}
