// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// What barcode capture reads: the symbologies, the duplicate filter and the area.
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.barcode.data.Symbology;
import com.belritra.datacapture.core.area.LocationSelection;
import com.belritra.datacapture.core.time.TimeInterval;

import java.util.EnumMap;
import java.util.Map;

public final class BarcodeCaptureSettings {
    private final Map<Symbology, SymbologySettings> symbologies = new EnumMap<>(Symbology.class);
    private TimeInterval codeDuplicateFilter = TimeInterval.millis(0);
    private LocationSelection locationSelection;

    public SymbologySettings getSymbologySettings(Symbology symbology) {
        SymbologySettings settings = symbologies.get(symbology);
        if (settings == null) {
            settings = new SymbologySettings(symbology);
            symbologies.put(symbology, settings);
        }
        return settings;
    }

    public void enableSymbology(Symbology symbology, boolean enabled) {
        getSymbologySettings(symbology).setEnabled(enabled);
    }

    public TimeInterval getCodeDuplicateFilter() {
        return codeDuplicateFilter;
    }

    public void setCodeDuplicateFilter(TimeInterval filter) {
        codeDuplicateFilter = filter;
    }

    public LocationSelection getLocationSelection() {
        return locationSelection;
    }

    public void setLocationSelection(LocationSelection selection) {
        locationSelection = selection;
    }
}
