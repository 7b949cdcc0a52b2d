package systems;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.dalvaza.installer.view.systems.daltenor.evse.ui.SelreRoListFragment;

/**
 * Receives two fragment results for SelreRoListFragment, keyed by kind rather than by the
 * request key s.
 */
public final class SelreRoResultListener implements FragmentResultListener {
    // selects which fragment handler receives the result
    public final int kind;
    public final SelreRoListFragment fragment;

    public SelreRoResultListener(final SelreRoListFragment o, final int kind) {
        this.kind = kind;
        this.fragment = o;
    }

    @Override
    public final void onFragmentResult(final String s, final Bundle bundle) {
        // The request key is not checked here; kind 0 always treats the result as a charger being
        // added, any other kind as a cache update.
        switch (kind) {
            case 0:
                SelreRoListFragment.onSelreRoAddedRequested(fragment, s, bundle);
                break;
            default:
                SelreRoListFragment.onCacheUpdateRequested(fragment, s, bundle);
                break;
        }
    }
}
