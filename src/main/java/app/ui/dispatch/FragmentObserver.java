/*
 * Serves as the androidx.lifecycle Observer for the system status screen, forwarding each observed
 * value to one of 27 SystemStatusFragment handlers chosen by the int given at construction.
 * Because Observer is used as a raw type, onChanged receives a plain Object, and each branch casts
 * it to the type its handler takes: Boolean, String, EnSystem, Error, Pair or ArrayList. The type
 * code must therefore match the stream the observer is registered on. If the stream emits another
 * class, the cast throws ClassCastException before the handler runs.
 */
package app.ui.dispatch;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.EnSystem;
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment;

import java.util.ArrayList;

import kotlin.Pair;

public final class FragmentObserver
implements Observer {
    // Selects which fragment handler receives the observed value.
    public final int type;
    public final SystemStatusFragment fragment;

    public FragmentObserver(SystemStatusFragment systemStatusFragment, int n) {
        this.type = n;
        this.fragment = systemStatusFragment;
    }

    @Override
    public final void onChanged(Object object) {
        // Codes 1 to 25 each have their own case. Code 0 leaves the switch through its empty case
        // and reaches onLoadingChanged below.
        switch (this.type) {
            default: {
                // Default catches every code above 25 as well as negatives. A null value passes
                // any of these reference casts, so null arrives at the handler unchanged.
                SystemStatusFragment.onSessionExpired(this.fragment, (Boolean)object);
                return;
            }
            case 25: {
                SystemStatusFragment.onError(this.fragment, (com.dalvaza.installer.model.data.Error)object);
                return;
            }
            case 24: {
                SystemStatusFragment.onErrorMessage(this.fragment, (String)object);
                return;
            }
            case 23: {
                SystemStatusFragment.onToastMessage(this.fragment, (String)object);
                return;
            }
            case 22: {
                // The Pair cast is raw, so the types of its two elements are not checked here. A
                // mismatch only surfaces inside the handler, when it reads first or second.
                SystemStatusFragment.onDeviceCountChanged(this.fragment, (Pair)object);
                return;
            }
            case 21: {
                SystemStatusFragment.onSyncResult(this.fragment, (Pair)object);
                return;
            }
            case 20: {
                SystemStatusFragment.onDialogVisibleChanged(this.fragment, (Boolean)object);
                return;
            }
            case 19: {
                SystemStatusFragment.onUpdateAvailableChanged(this.fragment, (Boolean)object);
                return;
            }
            case 18: {
                SystemStatusFragment.onSystemChanged(this.fragment, (EnSystem)object);
                return;
            }
            case 17: {
                SystemStatusFragment.onLastSyncChanged(this.fragment, (String)object);
                return;
            }
            case 16: {
                SystemStatusFragment.onTitleChanged(this.fragment, (String)object);
                return;
            }
            case 15: {
                SystemStatusFragment.onPermissionChanged(this.fragment, (Boolean)object);
                return;
            }
            case 14: {
                SystemStatusFragment.onSyncFailed(this.fragment, (Boolean)object);
                return;
            }
            case 13: {
                SystemStatusFragment.onSyncCompleted(this.fragment, (Boolean)object);
                return;
            }
            case 12: {
                SystemStatusFragment.onCommissionedChanged(this.fragment, (Boolean)object);
                return;
            }
            case 11: {
                // The ArrayList is also cast raw, so the element type is not checked until the
                // handler reads an element.
                SystemStatusFragment.onServicesChanged(this.fragment, (ArrayList)object);
                return;
            }
            case 10: {
                SystemStatusFragment.onZalleRioChanged(this.fragment, (Boolean)object);
                return;
            }
            case 9: {
                SystemStatusFragment.onGatewayReachableChanged(this.fragment, (Boolean)object);
                return;
            }
            case 8: {
                SystemStatusFragment.onOnlineChanged(this.fragment, (Boolean)object);
                return;
            }
            case 7: {
                SystemStatusFragment.onProgressChanged(this.fragment, (Pair)object);
                return;
            }
            case 6: {
                SystemStatusFragment.onRecoveryAvailableChanged(this.fragment, (Boolean)object);
                return;
            }
            case 5: {
                SystemStatusFragment.onSubscriptionChanged(this.fragment, (Boolean)object);
                return;
            }
            case 4: {
                SystemStatusFragment.onRefreshingChanged(this.fragment, (Boolean)object);
                return;
            }
            case 3: {
                SystemStatusFragment.onStatusTextChanged(this.fragment, (String)object);
                return;
            }
            case 2: {
                SystemStatusFragment.onConnectedChanged(this.fragment, (Boolean)object);
                return;
            }
            case 1: {
                SystemStatusFragment.onSyncingChanged(this.fragment, (Boolean)object);
                return;
            }
            case 0: 
        }
        // This call is reached only through case 0, since every other branch returns inside the
        // switch.
        SystemStatusFragment.onLoadingChanged(this.fragment, (Boolean)object);
    }
}
