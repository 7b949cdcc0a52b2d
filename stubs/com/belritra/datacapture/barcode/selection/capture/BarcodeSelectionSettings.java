// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// What barcode selection reads: the symbologies, the duplicate filter and the selection type.
package com.belritra.datacapture.barcode.selection.capture;

import com.belritra.datacapture.barcode.capture.SymbologySettings;
import com.belritra.datacapture.barcode.data.Symbology;
import com.belritra.datacapture.core.time.TimeInterval;

import java.util.EnumMap;
import java.util.Map;

public final class BarcodeSelectionSettings {
    private final Map<Symbology, SymbologySettings> symbologies = new EnumMap<>(Symbology.class);
    private TimeInterval codeDuplicateFilter = TimeInterval.millis(0);
    private BarcodeSelectionType selectionType = new BarcodeSelectionAimerSelection();

    public SymbologySettings getSymbologySettings(Symbology symbology) {
        SymbologySettings settings = symbologies.get(symbology);
        if (settings == null) {
            settings = new SymbologySettings(symbology);
            symbologies.put(symbology, settings);
        }
        return settings;
    }

    public TimeInterval getCodeDuplicateFilter() {
        return codeDuplicateFilter;
    }

    public void setCodeDuplicateFilter(TimeInterval filter) {
        codeDuplicateFilter = filter;
    }

    public BarcodeSelectionType getSelectionType() {
        return selectionType;
    }

    public void setSelectionType(BarcodeSelectionType type) {
        selectionType = type;
    }
}
