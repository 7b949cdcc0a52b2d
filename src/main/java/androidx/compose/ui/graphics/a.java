/*
 * Wraps two platform calls: setting a RenderNode's ambient shadow color, and opting a View out of
 * force dark.
 */
package androidx.compose.ui.graphics;

import android.graphics.RenderNode;
import android.view.View;

public final class a {
    public static void i(RenderNode renderNode, int color) {
        renderNode.setAmbientShadowColor(color);
    }

    public static void j(View view) {
        view.setForceDarkAllowed(false);
    }
}
