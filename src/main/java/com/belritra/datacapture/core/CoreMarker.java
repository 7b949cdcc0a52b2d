package com.belritra.datacapture.core;

/**
 * INTERNAL USE ONLY. Marker interface.
 */
public interface CoreMarker {
}
