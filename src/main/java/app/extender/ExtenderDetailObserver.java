/*
 * Forwards LiveData emissions to typed handlers on ExtenderDetailFragment, with one class serving
 * seven observed streams. The id set at construction picks the handler, and the untyped value is
 * cast to the type that handler expects. Each instance must therefore observe a stream whose
 * values match its id.
 */
package app.extender;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.ClientDevice;
import com.dalvaza.installer.model.data.Loading;
import com.dalvaza.installer.utils.ApiState;
import com.dalvaza.installer.view.systems.daltenor.extender.ExtenderDetailFragment;

public final class ExtenderDetailObserver implements Observer {
    /**
     * Index into the handlers: 0 api state, 1 loading, 2 error, 3 do-not-connect text, 4 done text
     * and 5 flag. 6 or any other value selects the client device handler.
     */
    public final int classId;
    public final ExtenderDetailFragment fragment;

    public ExtenderDetailObserver(ExtenderDetailFragment extenderDetailFragment, int i) {
        this.classId = i;
        this.fragment = extenderDetailFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.classId;
        ExtenderDetailFragment extenderDetailFragment = this.fragment;
        // The casts are checked only at run time. For example, an observer built with id 3 that
        // receives a Boolean throws ClassCastException at the String cast. A null value passes
        // every cast and reaches the handler as null.
        switch (i) {
            case 0:
                ExtenderDetailFragment.onApiStateChanged(extenderDetailFragment, (ApiState) obj);
                return;
            case 1:
                ExtenderDetailFragment.onLoadingChanged(extenderDetailFragment, (Loading) obj);
                return;
            case 2:
                ExtenderDetailFragment.onErrorObserved(extenderDetailFragment, (com.dalvaza.installer.model.data.Error) obj);
                return;
            case 3:
                ExtenderDetailFragment.onDoNotConnectTextChanged(extenderDetailFragment, (String) obj);
                return;
            case 4:
                ExtenderDetailFragment.onDoneTextChanged(extenderDetailFragment, (String) obj);
                return;
            case 5:
                ExtenderDetailFragment.onFlagChanged(extenderDetailFragment, (Boolean) obj);
                return;
            default:
                ExtenderDetailFragment.onClientDeviceChanged(extenderDetailFragment, (ClientDevice) obj);
                return;
        }
    }
}
