/*
 * An IOException subtype that adds no fields or constructors.
 */
package com.belritra.datacapture.core;

import java.io.IOException;

public final class BelritraIoException extends IOException {
}
