/*
 * Observer bound to one DalvazaWebActivity that passes each emitted value to one of three static
 * activity handlers. It casts the value to Boolean, Error or LoginResponse according to kind.
 */
package app.dialog.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.LoginResponse;
import com.dalvaza.installer.utils.DalvazaWebActivity;

/**
 * Observer that forwards values to the web activity handler selected by {@code kind}.
 */
public final class WebActivityObserver implements Observer {
    public final int kind;
    public final DalvazaWebActivity activity;

    public WebActivityObserver(DalvazaWebActivity dalvazaWebActivity, int i) {
        this.kind = i;
        this.activity = dalvazaWebActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        // Kind 0 expects a Boolean, kind 1 the model Error class, and any other kind a
        // LoginResponse. An emission of any other type throws ClassCastException at the cast.
        switch (this.kind) {
            case 0:
                DalvazaWebActivity.onAccessCheckChanged(this.activity, (Boolean) obj);
                return;
            case 1:
                // Written fully qualified because the unqualified name Error would resolve to
                // java.lang.Error, which has no import here to override it.
                DalvazaWebActivity.onErrorReceived(this.activity, (com.dalvaza.installer.model.data.Error) obj);
                return;
            default:
                DalvazaWebActivity.onLoginResponseReceived(this.activity, (LoginResponse) obj);
                return;
        }
    }
}
