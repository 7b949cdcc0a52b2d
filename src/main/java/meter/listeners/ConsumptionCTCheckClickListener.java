/*
 * Routes a button click in the CT check dialog to one of two static handlers on the dialog
 * fragment, chosen by the kind fixed when the listener is built.
 */
package meter.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionCTCheckDialogFragment;

public final class ConsumptionCTCheckClickListener implements View.OnClickListener {
    /**
     * 0 runs the OK handler; any other value, negatives included, runs the cancel handler.
     */
    public final int kind;

    public ConsumptionCTCheckClickListener(ConsumptionCTCheckDialogFragment consumptionCTCheckDialogFragment, int i) {
        this.kind = i;
        this.fragment = consumptionCTCheckDialogFragment;
    }

    public final ConsumptionCTCheckDialogFragment fragment;

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        ConsumptionCTCheckDialogFragment consumptionCTCheckDialogFragment = this.fragment;
        switch (i) {
            case 0:
                // The fragment is passed in explicitly because the handlers are called through the
                // class, not on an instance.
                ConsumptionCTCheckDialogFragment.onOkClick(consumptionCTCheckDialogFragment, view);
                return;
            default:
                ConsumptionCTCheckDialogFragment.onCancelClick(consumptionCTCheckDialogFragment, view);
                return;
        }
    }
}
