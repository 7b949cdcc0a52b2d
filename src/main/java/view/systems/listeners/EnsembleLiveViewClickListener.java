/*
 * Handles clicks on the microinverter columns of EnsembleLiveDetailsFragment. It passes the
 * fragment, a view captured at construction and the clicked view to one of four static column
 * handlers.
 */
package view.systems.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.EnsembleLiveDetailsFragment;

public final class EnsembleLiveViewClickListener implements View.OnClickListener {
    public final int kind;
    public final EnsembleLiveDetailsFragment fragment;
    /**
     * The captured view is kept separately from the view passed to onClick, and both go to the
     * handler.
     */
    public final View view;

    public EnsembleLiveViewClickListener(EnsembleLiveDetailsFragment ensembleLiveDetailsFragment, View view2, int i) {
        this.kind = i;
        this.fragment = ensembleLiveDetailsFragment;
        this.view = view2;
    }

    @Override
    public final void onClick(View view2) {
        // The mapping is not in column order. Kind 0 selects column 4, kinds 1 and 2 select
        // columns 1 and 2, and kind 3 or any other value selects column 3.
        switch (this.kind) {
            case 0:
                EnsembleLiveDetailsFragment.onMicroinverterColumn4Click(this.fragment, this.view, view2);
                return;
            case 1:
                EnsembleLiveDetailsFragment.onMicroinverterColumn1Click(this.fragment, this.view, view2);
                return;
            case 2:
                EnsembleLiveDetailsFragment.onMicroinverterColumn2Click(this.fragment, this.view, view2);
                return;
            default:
                EnsembleLiveDetailsFragment.onMicroinverterColumn3Click(this.fragment, this.view, view2);
                return;
        }
    }
}
