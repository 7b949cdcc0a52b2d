/*
 * Handles a click on an expandable text by passing the stored context, the full string and the
 * target text view, plus the clicked view, to the expand or collapse handler.
 */
package app.dialog.listeners;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dalvaza.installer.utils.DialogUtils;

public final class DialogTextClickListener implements View.OnClickListener {
    public final int kind;
    public final Context context;
    public final String text;
    public final AppCompatTextView textView;

    public DialogTextClickListener(Context context, String str, AppCompatTextView appCompatTextView, int i) {
        this.kind = i;
        this.context = context;
        this.text = str;
        this.textView = appCompatTextView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        Context context = this.context;
        AppCompatTextView appCompatTextView = this.textView;
        String str = this.text;
        // Kind 0 expands and any other value collapses, so listeners built with kind 1 and with
        // kind 5 behave the same.
        switch (i) {
            case 0:
                DialogUtils.onExpandTextClick(context, str, appCompatTextView, view);
                return;
            default:
                DialogUtils.onCollapseTextClick(context, str, appCompatTextView, view);
                return;
        }
    }
}
