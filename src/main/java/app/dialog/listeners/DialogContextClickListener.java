/*
 * Turns a view click into one of five link or support actions, handing the stored context and the
 * clicked view to the DialogUtils handler that the construction-time kind selects.
 */
package app.dialog.listeners;

import android.content.Context;
import android.view.View;

import com.dalvaza.installer.utils.DialogUtils;

public final class DialogContextClickListener implements View.OnClickListener {
    public final int kind;
    public final Context context;

    public DialogContextClickListener(Context context, int i) {
        this.kind = i;
        this.context = context;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        Context context = this.context;
        // Kinds 0 to 3 each pick one handler; kind 4 and any other value, negatives included, fall
        // through to contact support.
        switch (i) {
            case 0:
                DialogUtils.onContextLinkClick(context, view);
                return;
            case 1:
                DialogUtils.onSupportLinkClick(context, view);
                return;
            case 2:
                DialogUtils.onHelpLinkClick(context, view);
                return;
            case 3:
                DialogUtils.onLearnMoreClick(context, view);
                return;
            default:
                DialogUtils.onContactSupportClick(context, view);
                return;
        }
    }
}
