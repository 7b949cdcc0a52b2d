/*
 * Passes a checkbox or switch state change, with the button and its new state, to one of two
 * static handlers on a RangeTestChoiceDialog chosen by the stored id.
 */
package ui.dispatch;

import android.widget.CompoundButton;

import com.dalvaza.installer.view.support.rangetest.RangeTestChoiceDialog;

public final class ChoiceDialogCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final int id;
    public final RangeTestChoiceDialog dialog;

    // id selects which dialog handler the change is forwarded to
    public ChoiceDialogCheckListener(RangeTestChoiceDialog dialog, int id) {
        this.id = id;
        this.dialog = dialog;
    }

    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only id 0 reaches the first handler; any other value goes to the default one.
        switch (this.id) {
            case 0:
                RangeTestChoiceDialog.d(this.dialog, button, isChecked);
                return;
            default:
                RangeTestChoiceDialog.c(this.dialog, button, isChecked);
        }
    }
}
