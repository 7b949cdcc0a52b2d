/*
 * Lets one Firebase Provider class stand in for three suppliers. Each get call reads the fixed
 * kind, casts the stored target to the type that branch needs, and returns whatever that supplier
 * yields.
 */
package app.firebase.factories;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentDiscovery;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallations;

public final class ProviderDispatcher implements Provider {
    // Selects which source supplies the provided value
    public final int kind;
    public final Object target;

    public ProviderDispatcher(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object get() {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                // Kind 0 expects the target to be a String; the cast accepts null and passes it
                // on.
                return ComponentDiscovery.a((String) obj);
            case 1:
                return ComponentRuntime.Builder.a((ComponentRegistrar) obj);
            // Any kind besides 0 and 1 comes here, so a kind of 5 still needs a FirebaseApp
            // target, or the cast throws ClassCastException.
            default:
                return FirebaseInstallations.a((FirebaseApp) obj);
        }
    }
}
