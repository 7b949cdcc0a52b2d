/*
 * Lets one ComponentFactory class stand in for three factory routines. The constructor fixes a
 * target and a kind, and each create call passes the target and the container to the routine the
 * kind picks, returning its result as is.
 */
package app.firebase.factories;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.crashlytics.CrashlyticsRegistrar;

public final class ComponentFactoryDispatcher implements ComponentFactory {
    // Selects which factory is used to create the component
    public final int kind;
    /**
     * Read only inside create and passed on untouched, so its type must match what the chosen
     * branch expects.
     */
    public final Object target;

    public ComponentFactoryDispatcher(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                return Component.a(obj, componentContainer);
            case 1:
                return Component.b(obj, componentContainer);
            // Every kind other than 0 or 1, negatives included, lands here; with kind 2 or 7 alike
            // the target must be a CrashlyticsRegistrar, or the cast throws ClassCastException.
            default:
                return CrashlyticsRegistrar.a((CrashlyticsRegistrar) obj, componentContainer);
        }
    }
}
