/*
 * Sends a click to one of two static SuccessDialogWithNote handlers, picked by the integer fixed
 * at construction, with the stored dialog and the clicked view.
 */
package n0;

import android.view.View;

import com.dalvaza.installer.view.custom.SuccessDialogWithNote;

public final class SuccessNoteClickListener implements View.OnClickListener {

    // selects which handler receives the click
    public final int id;
    public final SuccessDialogWithNote dialog;

    public SuccessNoteClickListener(SuccessDialogWithNote successDialogWithNote, int id) {
        this.id = id;
        this.dialog = successDialogWithNote;
    }

    @Override
    public final void onClick(View view) {
        // Id 0 picks the first handler; 1 and any other value pick the second.
        switch (this.id) {
            case 0:
                SuccessDialogWithNote.onFirstClick(this.dialog, view);
                return;
            default:
                SuccessDialogWithNote.onSecondClick(this.dialog, view);
                return;
        }
    }
}
