/*
 * Implements a Firebase ComponentFactory that stores a kind, library name and source at
 * construction and, on create, hands the name, the source cast to the type its branch expects, and
 * the container to one of two static helpers chosen by kind.
 */
package app.components.factories;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.tracing.ComponentMonitor;

/**
 * This class is responsible for switching between Firebase component factories
 */
public final class SwitchingComponentFactory implements ComponentFactory {

    public final int kind;
    
    public final String libraryName;

    public final Object source;

    public SwitchingComponentFactory(int kind, String libraryName, Object source) {
        this.kind = kind;
        this.libraryName = libraryName;
        this.source = source;
    }

    @Override
    public final Object create(ComponentContainer container) {
        switch (kind) {
            case 0:
                return LibraryVersionComponent.a(libraryName, (LibraryVersionComponent.VersionExtractor) source, container);
            default:
                // Any kind other than 0 lands here, so source must then be a Component or the cast
                // fails.
                return ComponentMonitor.a(libraryName, (Component) source, container);
        }
    }
}
