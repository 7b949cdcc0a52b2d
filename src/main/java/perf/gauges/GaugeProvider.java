/*
 * Supplies an instance on demand through Firebase's Provider interface, with the factory chosen by
 * the int given at construction. This class does not cache, so each get call invokes the static
 * method again.
 */
package perf.gauges;

import com.google.firebase.inject.Provider;
import com.google.firebase.perf.session.gauges.GaugeManager;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

public final class GaugeProvider
implements Provider {
    // Selects which instance is provided.
    public final int type;

    public GaugeProvider(int n) {
        this.type = n;
    }

    @Override
    public final Object get() {
        // Code 0 leaves the switch to GaugeManager.b, code 1 returns GaugeManager.e and code 2
        // returns GaugeManager.d. Any other value returns RemoteConfigComponent.a.
        switch (this.type) {
            default: {
                return RemoteConfigComponent.a();
            }
            case 2: {
                return GaugeManager.d();
            }
            case 1: {
                return GaugeManager.e();
            }
            case 0: 
        }
        return GaugeManager.b();
    }
}
