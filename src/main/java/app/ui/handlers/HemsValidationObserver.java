/*
 * Feeds androidx.lifecycle Observer updates into HemsValidationFragment, one observer per stream,
 * chosen by kind. Values are cast per kind. Kinds 0, 3 and the default take strings, kind 1 takes
 * a Boolean and kind 2 takes an Integer.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.hems.ui.fragment.HemsValidationFragment;

/**
 * Observer for HEMS validation data; {@code kind} selects the fragment callback.
 */
public final class HemsValidationObserver implements Observer {
    public final int kind;
    public final HemsValidationFragment fragment;

    public HemsValidationObserver(HemsValidationFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0: {
                HemsValidationFragment.onErrorChanged(fragment, (String) value);
                break;
            }
            case 1: {
                // Casting to the Boolean or Integer wrapper keeps a null value as null; any
                // unboxing happens only inside the handler.
                HemsValidationFragment.onLoadingChanged(fragment, (Boolean) value);
                break;
            }
            case 2: {
                HemsValidationFragment.onProgressChanged(fragment, (Integer) value);
                break;
            }
            case 3: {
                HemsValidationFragment.onStatusChanged(fragment, (String) value);
                break;
            }
            default: {
                HemsValidationFragment.onMessageChanged(fragment, (String) value);
                break;
            }
        }
    }
}
