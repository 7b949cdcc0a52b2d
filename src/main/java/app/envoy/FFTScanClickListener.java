/*
 * Forwards a view click to one of two static FFTScanFragment callbacks, picked by the integer
 * stored in the constructor.
 */
package app.envoy;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.envoy.FFTScanFragment;

public final class FFTScanClickListener implements View.OnClickListener {
    // Selects which fragment callback the click is forwarded to
    public final int type;
    public final FFTScanFragment fragment;

    public FFTScanClickListener(FFTScanFragment fragment, int i) {
        this.type = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        FFTScanFragment fragment = this.fragment;
        switch (i) {
            case 0:
                FFTScanFragment.onFftPrimaryClick(fragment, view);
                return;
            // Only type 0 selects the primary handler; any other value takes the secondary one.
            default:
                FFTScanFragment.onFftSecondaryClick(fragment, view);
                return;
        }
    }
}
