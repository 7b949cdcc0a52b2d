/*
 * A single click-listener class whose target object changes type with kind. The target is a Kotlin
 * Function0 for 0, an AlertDialog for 1, another View.OnClickListener for 2, a
 * SerialNumberActivity for 3, and a SerialNumberAlphaNumericFragment for any other value. onClick
 * casts the target accordingly and calls the matching static method, passing the clicked view.
 */
package app.view.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment;
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberActivity;
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberAlphaNumericFragment;

import kotlin.jvm.functions.Function0;

public final class ScanClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Typed as Object so one field can hold any of the five target types. A target that does not
     * match kind throws ClassCastException on the first click, not at construction.
     */
    public final Object target;

    public ScanClickListener(Object object, int n) {
        this.kind = n;
        this.target = object;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            default: {
                SerialNumberAlphaNumericFragment.onButtonClick((SerialNumberAlphaNumericFragment)this.target, view);
                return;
            }
            case 3: {
                SerialNumberActivity.onButtonClick((SerialNumberActivity)this.target, view);
                return;
            }
            case 2: {
                AddDeviceSerialNumbersFragment.forwardClick((View.OnClickListener)this.target, view);
                return;
            }
            case 1: {
                AddDeviceSerialNumbersFragment.onAlertDialogViewClick((AlertDialog)this.target, view);
                return;
            }
            case 0: 
        }
        AddDeviceSerialNumbersFragment.invokeOnClick((Function0)this.target, view);
    }
}
