/*
 * Forwards a view click, with a stored context and string, to one of four handlers chosen by kind:
 * two DialogUtils actions that open a link or copy the value, and two certificate link or details
 * actions.
 */
package app.dialog.listeners;

import android.content.Context;
import android.view.View;

import com.dalvaza.installer.utils.DialogUtils;
import com.dalvaza.installer.utils.EnsembleCertificateVerification;

public final class DialogStringClickListener implements View.OnClickListener {
    public final int kind;
    public final Context context;
    public final String text;

    /**
     * The two constructors differ only in argument order, context then string here and string then
     * context below, and both store the same three fields.
     */
    public DialogStringClickListener(Context context, String str, int i) {
        this.kind = i;
        this.context = context;
        this.text = str;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        Context context = this.context;
        String str = this.text;
        switch (i) {
            case 0:
                DialogUtils.onOpenLinkClick(context, str, view);
                return;
            case 1:
                DialogUtils.onCopyValueClick(context, str, view);
                return;
            case 2:
                EnsembleCertificateVerification.onCertificateLinkClick(context, str, view);
                return;
            default:
                EnsembleCertificateVerification.onCertificateDetailsClick(context, str, view);
                return;
        }
    }

    public DialogStringClickListener(String str, Context context, int i) {
        this.kind = i;
        this.text = str;
        this.context = context;
    }
}
