/*
 * Observer for ConnectToEnvoyActivity. When kind is 0 it passes a String to onTextChanged; for any
 * other kind it casts the value to the Error model type and passes it to onErrorChanged.
 */
package ui.connecttoenvoy;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.support.connecttoenvoy.ConnectToEnvoyActivity;

public final class EnvoyConnectionObserver implements Observer {
    public final ConnectToEnvoyActivity activity;
    public final int kind;

    public EnvoyConnectionObserver(ConnectToEnvoyActivity connectToEnvoyActivity, int n) {
        this.kind = n;
        this.activity = connectToEnvoyActivity;
    }

    @Override
    public final void onChanged(Object object) {
        // A value of the wrong type for the kind throws ClassCastException at the cast, while null
        // passes through to the handler.
        switch (this.kind) {
            default: {
                ConnectToEnvoyActivity.onErrorChanged(this.activity, (com.dalvaza.installer.model.data.Error)object);
                return;
            }
            case 0: 
        }
        ConnectToEnvoyActivity.onTextChanged(this.activity, (String)object);
    }
}
