/*
 * Forwards LiveData updates to a DerConfigurationFragment, with one instance per observed value
 * and the constructor's kind choosing the handler. Each branch casts the untyped value to the type
 * its handler takes, so an instance must be attached only to a source that emits that type. A
 * mismatched value throws ClassCastException at the cast.
 */
package brivelin;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.siteconfiguration.der.DerConfigurationFragment;

public final class DerConfigurationObserver implements Observer {
    public final int kind;
    public final DerConfigurationFragment fragment;

    public DerConfigurationObserver(DerConfigurationFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // Kinds 0, 1 and 3 carry a String, kinds 2 and 5 a Boolean, and kind 4 an Error. Any kind
        // above 5 treats the value as a Boolean for onConfigurationSaved. A null value passes
        // every cast and reaches the handler as null.
        switch (this.kind) {
            case 0:
                DerConfigurationFragment.onMessageChanged(this.fragment, (String)obj);
                break;
            case 1:
                DerConfigurationFragment.onDialogMessageChanged(this.fragment, (String)obj);
                break;
            case 2:
                DerConfigurationFragment.onLoadingChanged(this.fragment, (Boolean)obj);
                break;
            case 3:
                DerConfigurationFragment.onToastMessageChanged(this.fragment, (String)obj);
                break;
            case 4:
                DerConfigurationFragment.onErrorResponse(this.fragment, (com.dalvaza.installer.model.data.Error)obj);
                break;
            case 5:
                DerConfigurationFragment.onConnectionChanged(this.fragment, (Boolean)obj);
                break;
            default:
                DerConfigurationFragment.onConfigurationSaved(this.fragment, (Boolean)obj);
                break;
        }
    }

}
