/*
 * Implements the Firebase components ComponentFactory so that one class can stand in for eight
 * different factories. The id stored at construction picks which registrar's static method builds
 * the component from the given ComponentContainer, and create returns that result unchanged.
 */
package app.firebase.registrars;

import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.google.firebase.perf.FirebasePerfRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

public final class ComponentFactoryDispatcher implements ComponentFactory {
    public final int id;

    public ComponentFactoryDispatcher(int id) {
        this.id = id;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Ids 0 to 6 select the first seven registrars in order; id 2 is the only one that goes
        // through a method named b, DefaultHeartBeatController.b. Every other id, including 7 and
        // negatives, builds through RemoteConfigRegistrar.a.
        switch (this.id) {
            case 0:
                return AbtRegistrar.a(componentContainer);
            case 1:
                return TransportRegistrar.a(componentContainer);
            case 2:
                return DefaultHeartBeatController.b(componentContainer);
            case 3:
                return FirebaseInstallationsRegistrar.a(componentContainer);
            case 4:
                return FirebaseMessagingRegistrar.a(componentContainer);
            case 5:
                return FirebasePerfRegistrar.a(componentContainer);
            case 6:
                return DefaultUserAgentPublisher.a(componentContainer);
            default:
                return RemoteConfigRegistrar.a(componentContainer);
        }
    }
}
