/*
 * Feeds observed LiveData values into one of five static FFTScanFragment callbacks. The
 * constructor integer decides both the callback and the cast applied to the untyped value. A value
 * of the wrong class throws ClassCastException when it arrives, while null passes through.
 */
package app.envoy;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.ChartConfig;
import com.dalvaza.installer.view.systems.daltenor.envoy.FFTScanFragment;

import kotlin.Pair;

public final class FFTScanObserver implements Observer {
    // Selects which fragment callback the observed value is forwarded to
    public final int type;
    public final FFTScanFragment fragment;

    public FFTScanObserver(FFTScanFragment fragment, int i) {
        this.type = i;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.type;
        FFTScanFragment fragment = this.fragment;
        switch (i) {
            case 0:
                FFTScanFragment.onFftEnabledChanged(fragment, (Boolean) obj);
                return;
            case 1:
                FFTScanFragment.onFftMessageChanged(fragment, (String) obj);
                return;
            case 2:
                FFTScanFragment.onFftStatusChanged(fragment, (String) obj);
                return;
            case 3:
                // ChartConfig comes from the core data package rather than the view layer.
                FFTScanFragment.onFftChartConfigChanged(fragment, (ChartConfig) obj);
                return;
            // Any type from 4 upward, or negative, casts the value to a raw Pair and calls
            // onFftPairChanged.
            default:
                FFTScanFragment.onFftPairChanged(fragment, (Pair) obj);
                return;
        }
    }
}
