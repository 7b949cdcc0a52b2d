/*
 * Observer that forwards each new value to a ConnectToEnvoyFragment handler chosen by kind. The
 * value is cast to String for kinds 0, 2 and 3, and to Boolean for kind 1 and every kind not
 * listed in the switch.
 */
package ui.connecttoenvoy;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.support.connecttoenvoy.ConnectToEnvoyFragment;

public final class ConnectToEnvoyObserver implements Observer {
    public final ConnectToEnvoyFragment fragment;
    public final int kind;

    public ConnectToEnvoyObserver(ConnectToEnvoyFragment connectToEnvoyFragment, int n) {
        this.kind = n;
        this.fragment = connectToEnvoyFragment;
    }

    @Override
    public final void onChanged(Object object) {
        // Kinds 0, 2 and 3 reach the first, second and third text handlers, and kind 1 reaches the
        // first flag handler. Any other kind, such as 4 or -1, reaches the second flag handler. A
        // null value passes the cast and reaches the handler as null, while a value of the wrong
        // type throws ClassCastException.
        switch (this.kind) {
            default: {
                ConnectToEnvoyFragment.onSecondFlagChanged(this.fragment, (Boolean)object);
                return;
            }
            case 3: {
                ConnectToEnvoyFragment.onThirdTextChanged(this.fragment, (String)object);
                return;
            }
            case 2: {
                ConnectToEnvoyFragment.onSecondTextChanged(this.fragment, (String)object);
                return;
            }
            case 1: {
                ConnectToEnvoyFragment.onFirstFlagChanged(this.fragment, (Boolean)object);
                return;
            }
            case 0: 
        }
        ConnectToEnvoyFragment.onFirstTextChanged(this.fragment, (String)object);
    }
}
