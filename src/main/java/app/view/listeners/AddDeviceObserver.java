/*
 * Receives change notifications as an androidx.lifecycle Observer and routes each new value to one
 * of fifteen static handlers on AddDeviceSerialNumbersFragment, chosen by kind. The value is cast
 * to the type that handler takes. kind is fixed at construction, so each observer instance serves
 * exactly one stream and one handler. Each handler receives the fragment first and the cast value
 * second.
 */
package app.view.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.DCSwitchOnOffEvents;
import com.dalvaza.installer.view.systems.daltenor.WiringInfoEvent;
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment;
import com.dalvaza.installer.view.systems.zallerio.SvmZalleRioResource;

import java.util.List;

public final class AddDeviceObserver implements Observer {
    public final AddDeviceSerialNumbersFragment fragment;
    /**
     * Flag kinds 4, 6, 7 and 11 go to the first through fourth flag handlers. Text kinds 5, 8, 9,
     * 10, 12 and 13 go to the first through sixth text handlers.
     */
    public final int kind;

    public AddDeviceObserver(AddDeviceSerialNumbersFragment addDeviceSerialNumbersFragment, int n) {
        this.kind = n;
        this.fragment = addDeviceSerialNumbersFragment;
    }

    @Override
    public final void onChanged(Object object) {
        // Index 0 expects DCSwitchOnOffEvents, 1 WiringInfoEvent, 2 SvmZalleRioResource and 3 a
        // List. Indexes 4, 6, 7 and 11 expect Boolean, and 5, 8, 9, 10, 12 and 13 expect String.
        // Any index above 13 expects an Error.
        switch (this.kind) {
            // Any kind outside 0 to 13, including negatives, lands here, so 14 and -1 both send an
            // Error to onErrorChanged. A null value passes every cast and reaches its handler as
            // null, while a value of the wrong type throws ClassCastException.
            default: {
                AddDeviceSerialNumbersFragment.onErrorChanged(this.fragment, (com.dalvaza.installer.model.data.Error)object);
                return;
            }
            case 13: {
                AddDeviceSerialNumbersFragment.onSixthTextChanged(this.fragment, (String)object);
                return;
            }
            case 12: {
                AddDeviceSerialNumbersFragment.onFifthTextChanged(this.fragment, (String)object);
                return;
            }
            case 11: {
                AddDeviceSerialNumbersFragment.onFourthFlagChanged(this.fragment, (Boolean)object);
                return;
            }
            case 10: {
                AddDeviceSerialNumbersFragment.onFourthTextChanged(this.fragment, (String)object);
                return;
            }
            case 9: {
                AddDeviceSerialNumbersFragment.onThirdTextChanged(this.fragment, (String)object);
                return;
            }
            case 8: {
                AddDeviceSerialNumbersFragment.onSecondTextChanged(this.fragment, (String)object);
                return;
            }
            case 7: {
                AddDeviceSerialNumbersFragment.onThirdFlagChanged(this.fragment, (Boolean)object);
                return;
            }
            case 6: {
                AddDeviceSerialNumbersFragment.onSecondFlagChanged(this.fragment, (Boolean)object);
                return;
            }
            case 5: {
                AddDeviceSerialNumbersFragment.onFirstTextChanged(this.fragment, (String)object);
                return;
            }
            case 4: {
                AddDeviceSerialNumbersFragment.onFirstFlagChanged(this.fragment, (Boolean)object);
                return;
            }
            case 3: {
                // The List cast is raw, so element types are not checked here.
                AddDeviceSerialNumbersFragment.onListChanged(this.fragment, (List)object);
                return;
            }
            case 2: {
                AddDeviceSerialNumbersFragment.onZalleRioResource(this.fragment, (SvmZalleRioResource)object);
                return;
            }
            case 1: {
                AddDeviceSerialNumbersFragment.onWiringInfoEvent(this.fragment, (WiringInfoEvent)object);
                return;
            }
            case 0: 
        }
        // Reached only for kind 0, whose case label has no body and leaves the switch.
        AddDeviceSerialNumbersFragment.onDcSwitchEvent(this.fragment, (DCSwitchOnOffEvents)object);
    }
}
