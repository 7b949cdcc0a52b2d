/*
 * Routes a View click to one of nineteen static handlers on AddDeviceSerialNumbersFragment, chosen
 * by the kind value given at construction, so one listener class can serve many buttons of that
 * fragment. Each handler receives the fragment and the clicked view. kind is final, so a given
 * listener instance always triggers the same handler.
 */
package app.view.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment;

public final class AddDeviceClickListener implements View.OnClickListener {
    /**
     * The fragment passed back to every handler as its first argument. The listener keeps a
     * reference to it as long as the listener itself is referenced.
     */
    public final AddDeviceSerialNumbersFragment fragment;
    /**
     * Selects the handler. Values 0 to 17 map, in order, to the first through eighteenth handlers.
     * Any other value, 18 or above or negative, maps to the nineteenth.
     */
    public final int kind;

    public AddDeviceClickListener(AddDeviceSerialNumbersFragment addDeviceSerialNumbersFragment, int n) {
        this.kind = n;
        this.fragment = addDeviceSerialNumbersFragment;
    }

    @Override
    public final void onClick(View view) {
        // The handler's ordinal is kind plus one. For example, kind 5 runs onSixthButtonClick,
        // while kind -1 and kind 18 both fall into the default branch and run
        // onNineteenthButtonClick.
        switch (this.kind) {
            default: {
                AddDeviceSerialNumbersFragment.onNineteenthButtonClick(this.fragment, view);
                return;
            }
            case 17: {
                AddDeviceSerialNumbersFragment.onEighteenthButtonClick(this.fragment, view);
                return;
            }
            case 16: {
                AddDeviceSerialNumbersFragment.onSeventeenthButtonClick(this.fragment, view);
                return;
            }
            case 15: {
                AddDeviceSerialNumbersFragment.onSixteenthButtonClick(this.fragment, view);
                return;
            }
            case 14: {
                AddDeviceSerialNumbersFragment.onFifteenthButtonClick(this.fragment, view);
                return;
            }
            case 13: {
                AddDeviceSerialNumbersFragment.onFourteenthButtonClick(this.fragment, view);
                return;
            }
            case 12: {
                AddDeviceSerialNumbersFragment.onThirteenthButtonClick(this.fragment, view);
                return;
            }
            case 11: {
                AddDeviceSerialNumbersFragment.onTwelfthButtonClick(this.fragment, view);
                return;
            }
            case 10: {
                AddDeviceSerialNumbersFragment.onEleventhButtonClick(this.fragment, view);
                return;
            }
            case 9: {
                AddDeviceSerialNumbersFragment.onTenthButtonClick(this.fragment, view);
                return;
            }
            case 8: {
                AddDeviceSerialNumbersFragment.onNinthButtonClick(this.fragment, view);
                return;
            }
            case 7: {
                AddDeviceSerialNumbersFragment.onEighthButtonClick(this.fragment, view);
                return;
            }
            case 6: {
                AddDeviceSerialNumbersFragment.onSeventhButtonClick(this.fragment, view);
                return;
            }
            case 5: {
                AddDeviceSerialNumbersFragment.onSixthButtonClick(this.fragment, view);
                return;
            }
            case 4: {
                AddDeviceSerialNumbersFragment.onFifthButtonClick(this.fragment, view);
                return;
            }
            case 3: {
                AddDeviceSerialNumbersFragment.onFourthButtonClick(this.fragment, view);
                return;
            }
            case 2: {
                AddDeviceSerialNumbersFragment.onThirdButtonClick(this.fragment, view);
                return;
            }
            case 1: {
                AddDeviceSerialNumbersFragment.onSecondButtonClick(this.fragment, view);
                return;
            }
            case 0: 
        }
        // Reached only when kind is 0: its case label has no body and leaves the switch, and every
        // other branch returns earlier.
        AddDeviceSerialNumbersFragment.onFirstButtonClick(this.fragment, view);
    }
}
