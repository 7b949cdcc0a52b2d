/*
 * Forwards clicks from views of an ExpertModeMeterErrorDialog to one of its static button
 * handlers, chosen by the selector fixed at construction. The listener keeps a strong reference to
 * the dialog for as long as a view holds it.
 */
package app.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.ExpertModeMeterErrorDialog;

public final class ExpertModeMeterErrorClickListener implements View.OnClickListener {
    public final ExpertModeMeterErrorDialog dialog;
    /**
     * 0 reaches the primary button handler and 1 the secondary one. Every other value goes to the
     * dismiss handler.
     */
    public final int selector;

    public ExpertModeMeterErrorClickListener(ExpertModeMeterErrorDialog expertModeMeterErrorDialog, int i) {
        this.selector = i;
        this.dialog = expertModeMeterErrorDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.selector;
        ExpertModeMeterErrorDialog expertModeMeterErrorDialog = this.dialog;
        switch (i) {
            case 0:
                ExpertModeMeterErrorDialog.onPrimaryButtonClick(expertModeMeterErrorDialog, view);
                return;
            case 1:
                ExpertModeMeterErrorDialog.onSecondaryButtonClick(expertModeMeterErrorDialog, view);
                return;
            default:
                ExpertModeMeterErrorDialog.onDismissClick(expertModeMeterErrorDialog, view);
                return;
        }
    }
}
