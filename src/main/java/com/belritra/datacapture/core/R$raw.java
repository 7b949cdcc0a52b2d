/*
 * Resource id constant for the raw resource beep.
 */
package com.belritra.datacapture.core;

public final class R$raw {
    public static final int beep = 2131755010;
}
