/*
 * Resource id constant for the layout resource hint_view.
 */
package com.belritra.datacapture.core;

public final class R$layout {
    public static final int hint_view = 2131493238;
}
