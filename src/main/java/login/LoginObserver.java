/*
 * Dispatches LiveData values to one of eight LoginActivity callbacks. Each instance is registered
 * for one stream, and its kind picks both the callback and the cast applied to the incoming value.
 * Kinds 0, 3, 5 and 6 expect a Boolean, while 1, 2, 4 and the default expect a String.
 */
package login;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.login.LoginActivity;

public final class LoginObserver implements Observer {
    // selects which LoginActivity handler receives the value
    public final int kind;
    public final LoginActivity activity;

    public LoginObserver(final LoginActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(final Object o) {
        // A value of the wrong type for the kind throws ClassCastException. A null value passes
        // the cast itself, since Java allows casting null to any reference type.
        switch (kind) {
            case 0:
                LoginActivity activity1 = this.activity;
                activity1.onLoadingChanged((Boolean) o);
                break;
            case 1:
                LoginActivity activity2 = this.activity;
                activity2.onItkAccessError((String) o);
                break;
            case 2:
                LoginActivity activity3 = this.activity;
                activity3.onLoginFailed((String) o);
                break;
            case 3:
                LoginActivity activity4 = this.activity;
                activity4.onLoginSuccess((Boolean) o);
                break;
            case 4:
                LoginActivity activity5 = this.activity;
                activity5.onServerError((String) o);
                break;
            case 5:
                LoginActivity activity6 = this.activity;
                activity6.onPasswordExpired((Boolean) o);
                break;
            case 6:
                LoginActivity activity7 = this.activity;
                activity7.onHomeOwnerDetected((Boolean) o);
                break;
            // Any kind from 7 up, or any negative kind, routes to the toast handler.
            default:
                LoginActivity activity8 = this.activity;
                activity8.onToastMessage((String) o);
                break;
        }
    }
}
