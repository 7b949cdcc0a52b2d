/*
 * Feeds androidx.lifecycle Observer updates for a HemsConfigurationFragment into one of five
 * static handlers. Each observer instance is bound to a single stream by its kind. The value
 * arrives untyped and is cast per kind: kinds 0 to 2 take strings, kind 3 an activation config
 * object, and every other kind an auth config object.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.hems.data.model.HemsActivationConfigDataGateway;
import com.dalvaza.installer.hems.data.model.HemsAuthConfigDataGateway;
import com.dalvaza.installer.hems.ui.fragment.HemsConfigurationFragment;

/**
 * Observer for HEMS configuration data; {@code kind} selects the fragment callback.
 */
public final class HemsConfigObserver implements Observer {
    public final int kind;
    public final HemsConfigurationFragment fragment;

    public HemsConfigObserver(HemsConfigurationFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        // A value of the wrong type for the kind fails with ClassCastException. A null value
        // passes the cast and reaches the handler as null.
        switch (kind) {
            case 0: {
                HemsConfigurationFragment.onErrorChanged(fragment, (String) value);
                break;
            }
            case 1: {
                HemsConfigurationFragment.onStatusChanged(fragment, (String) value);
                break;
            }
            case 2: {
                HemsConfigurationFragment.onMessageChanged(fragment, (String) value);
                break;
            }
            case 3: {
                HemsConfigurationFragment.onActivationConfigChanged(fragment, (HemsActivationConfigDataGateway) value);
                break;
            }
            default: {
                HemsConfigurationFragment.onAuthConfigChanged(fragment, (HemsAuthConfigDataGateway) value);
                break;
            }
        }
    }
}
