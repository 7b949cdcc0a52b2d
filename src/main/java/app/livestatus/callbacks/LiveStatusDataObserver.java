/*
 * Receives LiveData values for LiveStatusFragment and forwards each new value to one of twenty-one
 * static handlers chosen by kind, first casting it to the type that handler expects. Each instance
 * carries one fixed kind, so the kind must match the value type of the stream it observes. For
 * example, an observer with kind 3 attached to a Boolean stream would throw ClassCastException on
 * its first emission. Observer is used raw, so the compiler does not check these pairings.
 */
package app.livestatus.callbacks;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.GridRelayResponse;
import com.dalvaza.installer.core.data.envoy.LiveStatusResponse;
import com.dalvaza.installer.utils.ApiState;
import com.dalvaza.installer.utils.DeviceUtils;
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil;
import com.dalvaza.installer.utils.livestatus.PreConditionResponse;
import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment;

public final class LiveStatusDataObserver implements Observer {
    // selects which callback onChanged() dispatches to
    public final int kind;
    public final LiveStatusFragment fragment;

    public LiveStatusDataObserver(LiveStatusFragment liveStatusFragment, int i) {
        this.kind = i;
        this.fragment = liveStatusFragment;
    }

    /**
     * The Object parameter comes from the raw Observer interface. A null value passes every cast
     * here and reaches the handler as null.
     */
    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        LiveStatusFragment liveStatusFragment = this.fragment;
        // Kinds group by value type: 0, 1, 7, 8, 18 and 19 take a Boolean; 2 takes an Error; 3 a
        // String; 4 an ApiState; 5 a progress state; 6 and 13 to 17 a PreConditionResponse; 9 and
        // 10 a GridRelayResponse; 11 a RelayState; and 12 a LiveStatusResponse.
        switch (i) {
            case 0:
                LiveStatusFragment.onLoadingChanged(liveStatusFragment, (Boolean) obj);
                return;
            case 1:
                LiveStatusFragment.onRefreshChanged(liveStatusFragment, (Boolean) obj);
                return;
            case 2:
                LiveStatusFragment.onErrorReceived(liveStatusFragment, (com.dalvaza.installer.model.data.Error) obj);
                return;
            case 3:
                LiveStatusFragment.onMessageReceived(liveStatusFragment, (String) obj);
                return;
            case 4:
                LiveStatusFragment.onApiStateChanged(liveStatusFragment, (ApiState) obj);
                return;
            case 5:
                LiveStatusFragment.onProgressStateChanged(liveStatusFragment, (LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE) obj);
                return;
            case 6:
                LiveStatusFragment.onPreConditionLoaded(liveStatusFragment, (PreConditionResponse) obj);
                return;
            case 7:
                LiveStatusFragment.onPollCompleted(liveStatusFragment, (Boolean) obj);
                return;
            case 8:
                LiveStatusFragment.onDeviceStatusChanged(liveStatusFragment, (Boolean) obj);
                return;
            case 9:
                LiveStatusFragment.onGridRelayLoaded(liveStatusFragment, (GridRelayResponse) obj);
                return;
            case 10:
                LiveStatusFragment.onGridRelayUpdated(liveStatusFragment, (GridRelayResponse) obj);
                return;
            case 11:
                LiveStatusFragment.onRelayStateReceived(liveStatusFragment, (DeviceUtils.RelayState) obj);
                return;
            case 12:
                LiveStatusFragment.onLiveStatusLoaded(liveStatusFragment, (LiveStatusResponse) obj);
                return;
            case 13:
                // Kinds 6 and 13 to 17 all take a PreConditionResponse but reach separate
                // handlers, so each check needs its own observer instance with its own kind.
                LiveStatusFragment.onSystemCheckLoaded(liveStatusFragment, (PreConditionResponse) obj);
                return;
            case 14:
                LiveStatusFragment.onNetworkCheckLoaded(liveStatusFragment, (PreConditionResponse) obj);
                return;
            case 15:
                LiveStatusFragment.onFirmwareCheckLoaded(liveStatusFragment, (PreConditionResponse) obj);
                return;
            case 16:
                LiveStatusFragment.onMeterCheckLoaded(liveStatusFragment, (PreConditionResponse) obj);
                return;
            case 17:
                LiveStatusFragment.onInverterCheckLoaded(liveStatusFragment, (PreConditionResponse) obj);
                return;
            case 18:
                LiveStatusFragment.onUpdateStatusChanged(liveStatusFragment, (Boolean) obj);
                return;
            case 19:
                LiveStatusFragment.onSettingsChanged(liveStatusFragment, (Boolean) obj);
                return;
            // Any kind of 20 or above, or below 0, lands here and casts to Boolean, so such an
            // observer must only be attached to a Boolean stream.
            default:
                LiveStatusFragment.onCompletionChanged(liveStatusFragment, (Boolean) obj);
                return;
        }
    }
}
