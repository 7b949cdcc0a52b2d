/*
 * Forwards a dialog button press to one of three static ArrayBuilderActivity handlers, chosen by
 * the integer fixed at construction. One listener class serves several dialogs: the creator passes
 * the activity and a kind, and onClick passes the dialog and the pressed-button index through
 * unchanged.
 */
package arraybuilder;

import android.content.DialogInterface;

import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderActivity;

public final class ArrayBuilderClickListener implements DialogInterface.OnClickListener {
    // Selects which activity callback this listener forwards to
    public final int kind;
    public final ArrayBuilderActivity activity;

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        // Kinds 0 and 1 go to the back-exit confirm and cancel handlers. Any other value,
        // including 2 or a negative, falls to the default branch that calls launchCameraPreview,
        // so a mistyped kind is not rejected.
        int kind = this.kind;
        ArrayBuilderActivity arrayBuilderActivity = this.activity;
        switch (kind) {
            case 0:
                ArrayBuilderActivity.onBackExitConfirmed(arrayBuilderActivity, dialogInterface, i);
                return;
            case 1:
                ArrayBuilderActivity.onBackExitCancelled(arrayBuilderActivity, dialogInterface, i);
                return;
            default:
                ArrayBuilderActivity.JavaScriptInterface.launchCameraPreview(arrayBuilderActivity, dialogInterface, i);
                return;
        }
    }

    /**
     * The activity comes first, then the kind. Both fields are final, so the mapping cannot change
     * once the listener is attached.
     */
    public ArrayBuilderClickListener(ArrayBuilderActivity arrayBuilderActivity, int i) {
        this.kind = i;
        this.activity = arrayBuilderActivity;
    }
}
