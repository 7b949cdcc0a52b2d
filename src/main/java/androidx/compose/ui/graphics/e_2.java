/*
 * Reads an ImageBitmap's pixels into an int buffer, filling omitted arguments with defaults chosen
 * by a bit mask before calling readPixels once.
 */
package androidx.compose.ui.graphics;

public final class e_2 {
    static {
        ImageBitmap.Companion companion = ImageBitmap.Companion;
    }

    // Each set bit of mask makes the matching argument take its default value.
    public static void a(ImageBitmap imageBitmap, int[] buffer, int startX, int startY, int width, int height, int bufferOffset, int stride, int mask, Object superCall) {
        if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: readPixels");
        }
        int defaultBufferOffset = 0;
        int x = (mask & 2) != 0 ? 0 : startX;
        int y = (mask & 4) != 0 ? 0 : startY;
        // Width is resolved before the call, so a defaulted stride takes the resolved width; with
        // mask 0x48 on a 100-pixel-wide image, both width and stride become 100.
        if ((mask & 8) != 0) {
            width = imageBitmap.getWidth();
        }
        imageBitmap.readPixels(buffer, x, y, width, (mask & 0x10) != 0 ? imageBitmap.getHeight() : height, (mask & 0x20) == 0 ? bufferOffset : defaultBufferOffset,
                (mask & 0x40) != 0 ? width : stride);
    }
}
