/*
 * Sends clicks from the phase selection screen to one of five static SelectPhaseFragment handlers,
 * chosen by the selector stored at construction.
 */
package app.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.SelectPhaseFragment;

public final class SelectPhaseClickListener implements View.OnClickListener {
    public final SelectPhaseFragment fragment;
    public final int selector;

    public SelectPhaseClickListener(SelectPhaseFragment selectPhaseFragment, int i) {
        this.selector = i;
        this.fragment = selectPhaseFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.selector;
        SelectPhaseFragment selectPhaseFragment = this.fragment;
        // 0 handles phases, 1 next, 2 the troubleshooter and 3 help. Any other value confirms the
        // phase, so a new selector must be added before the default case or it will confirm
        // instead.
        switch (i) {
            case 0:
                SelectPhaseFragment.onPhasesClicked(selectPhaseFragment, view);
                return;
            case 1:
                SelectPhaseFragment.onNextClicked(selectPhaseFragment, view);
                return;
            case 2:
                SelectPhaseFragment.onTroubleShooterClicked(selectPhaseFragment, view);
                return;
            case 3:
                SelectPhaseFragment.onHelpClicked(selectPhaseFragment, view);
                return;
            default:
                SelectPhaseFragment.onConfirmPhaseClicked(selectPhaseFragment, view);
                return;
        }
    }
}
