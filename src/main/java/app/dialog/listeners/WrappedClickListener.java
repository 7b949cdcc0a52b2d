/*
 * Click listener that wraps another View.OnClickListener. On click it passes that listener and the
 * view to one of seven DialogUtils forwarding handlers chosen by kind.
 */
package app.dialog.listeners;

import android.view.View;

import com.dalvaza.installer.utils.DialogUtils;

/**
 * Click listener that forwards to the handler selected by {@code kind}, passing the wrapped listener.
 */
public final class WrappedClickListener implements View.OnClickListener {
    public final int kind;
    public final View.OnClickListener listener;

    /**
     * Here kind comes before the wrapped listener, unlike most listeners in this package, which
     * take kind last.
     */
    public WrappedClickListener(int i, View.OnClickListener onClickListener) {
        this.kind = i;
        this.listener = onClickListener;
    }

    @Override
    public final void onClick(View view) {
        // 0 to 5 select positive, negative, neutral, close, confirm and retry forwarding; 6 and
        // any other value select forwardContinueClick. The wrapped listener is passed as stored,
        // even when it is null.
        switch (this.kind) {
            case 0:
                DialogUtils.forwardPositiveClick(this.listener, view);
                return;
            case 1:
                DialogUtils.forwardNegativeClick(this.listener, view);
                return;
            case 2:
                DialogUtils.forwardNeutralClick(this.listener, view);
                return;
            case 3:
                DialogUtils.forwardCloseClick(this.listener, view);
                return;
            case 4:
                DialogUtils.forwardConfirmClick(this.listener, view);
                return;
            case 5:
                DialogUtils.forwardRetryClick(this.listener, view);
                return;
            default:
                DialogUtils.forwardContinueClick(this.listener, view);
                return;
        }
    }
}
