/*
 * Resource id constant for the integer resource belritra_thread_priority.
 */
package com.belritra.datacapture.core;

public final class R$integer {
    public static final int belritra_thread_priority = 2131361850;
}
