// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// The states of a frame source.
package com.belritra.datacapture.core.source;

public enum FrameSourceState {
    OFF,
    ON,
    STARTING,
    STOPPING,
    STANDBY,
    BOOTING_UP,
    WAKING_UP,
    GOING_TO_SLEEP,
    SHUTTING_DOWN
}
