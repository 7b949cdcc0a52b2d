/*
 * Sets a StaticLayout.Builder's justification mode through one static call.
 */
package androidx.compose.ui.graphics;

import android.text.StaticLayout;

public final class b {
    public static void m(StaticLayout.Builder builder, int justificationMode) {
        builder.setJustificationMode(justificationMode);
    }
}
